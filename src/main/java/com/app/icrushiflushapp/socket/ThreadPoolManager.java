package com.app.icrushiflushapp.socket;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Class which handles the creation of thread pool and managess the execution of runnable objects
 * 
 *
 */
public class ThreadPoolManager {
	
	/**
	 * ExecuterService mananges the thread life cycle 
	 */
	private ExecutorService	mExecuter	= null;
	
	/**
	 * Initializes the thread pool executer
	 */
	public void init(){
		// Two threads. Calling init again replaces the executor reference.
		mExecuter = Executors.newFixedThreadPool(2);
	}

	/**
	 * Adds runnable for execution
	 * 
	 * @param runnable Runnable object 
	 * @param threadName When getting thread info names will be map to that name 
	 * @return true if added successfully else false
	 */
	public boolean addRunnable (Runnable runnable,String threadName) {
		if (mExecuter != null && !mExecuter.isShutdown()) {
			// The name is set on this wrapper Thread, which the pool only uses as a Runnable. The
			// pool thread that runs it keeps its own name.
			Thread thread = new Thread(runnable);
			thread.setName(threadName);
			try{
				mExecuter.execute(thread);
			}catch(Exception e){
				
			}
			// True means the executor was live, not that execute accepted the task.
			return true;
		}
		return false;
	}
	/**
	 * Shut down the executer
	 * @return always false
	 */
	public boolean shutDown(){
		
		// Needs init to have run first. It waits up to 60 s for running tasks, then interrupts
		// them and waits up to 60 s more. If interrupted, it forces shutdown and restores the
		// interrupt flag.
		if(!mExecuter.isShutdown()){
			mExecuter.shutdown();
			try {
				 if (!mExecuter.awaitTermination(60, TimeUnit.SECONDS)) {
				       mExecuter.shutdownNow(); // Cancel currently executing tasks
				       // Wait a while for tasks to respond to being cancelled
				       if (!mExecuter.awaitTermination(60, TimeUnit.SECONDS))
				           System.err.println("Pool did not terminate");
				     }
			} catch (InterruptedException ie) {
				mExecuter.shutdownNow();
				// Preserve interrupt status
				    Thread.currentThread().interrupt();
				}
			return false;
		}
		return false;
	}
}
