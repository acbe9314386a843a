package com.app.icrushiflushapp.socket;

import android.util.Log;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Exposed interface, which takes data and relays back to user application. It uses callback registered by user application. It also
 * handles SocketEvent types
 * 
 *
 */
public class SocketIO implements SocketReconnect {

	private static final String TAG					= "SOCKETIO";

	/**
	 * Singleton implementation for SocketIO connection
	 */
	private static SocketIO		mSocketIO			= null;

	public static int			CONNECTED			= 1;
	public static int			DISCONNECTED		= 2;
	/**
	 * Callback variable, only one callback be available
	 */
	private DataCallBack		mCallBack			= null;

	/**
	 * Data reciever which collates the data from socket channel and sends back to callback
	 */
	private SocketCallBackImpl	mDataReciever		= null;

	/**
	 * Connect URL
	 */
	private String				connURL				= null;

	/**
	 * Token user parameter sent along with URL
	 */
	private String				token_user			= null;

	/**
	 * Connection status
	 */
	private boolean				is_connected		= false;

	/**
	 * Variable to stop the execution of thread
	 */
	private boolean				on_stop				= false;

	/**
	 * Indicator for reconnection status
	 */
	private boolean				isReconnecting		= false;

	/**
	 * Client object for performing the connection attempt
	 */
	private SocketIOClient		mClient				= null;

	/**
	 * ThreadPool variable to create thread pool and add runnables to the pool
	 */
	private ThreadPoolManager	mManager			= null;

	/**
	 * SingleTon implementation for SocketIO Access
	 */
	private SocketIO () {
		mDataReciever = new SocketCallBackImpl(this);
		mManager = new ThreadPoolManager();
		mManager.init();
	}

	/**
	 * Get Singleton instance of SocketIO Singleton implementation
	 * 
	 * 
	 * @return Obtain Singleton instance of SocketIO client for communicating to server
	 */
	public static synchronized SocketIO getSingleton () {
		if (mSocketIO == null) {
			mSocketIO = new SocketIO();
		}
		return mSocketIO;
	}

	/**
	 * Starts the connectivity attempt using UR
	 * 
	 * @param connectURL
	 * @param token_user
	 * @return true if a connection attempt was scheduled
	 */
	public boolean start (String connectURL, String token_user) {
		connURL = connectURL;
		this.token_user = token_user;

		if (mClient == null) {
			// Validation happens only when no client exists. If a client already exists, this
			// returns false without scheduling, yet the URL and token above have already been
			// replaced.
			if (connURL == null || connURL.length() < 1 || token_user == null || token_user.length() < 1) {
				Log.d(TAG, "Error while initializing connection as the provided parameter is empty or null");
				return false;
			}
			mClient = new SocketIOClient(URI.create(connURL), mDataReciever);
			// The worker sleeps 6 s before connecting.
			mManager.addRunnable(mRunnable, "SOCKET_THREAD");
			return true;
		}
		return false;
	}

	/**
	 * Sets User Callback for receiving data
	 * 
	 * @param callback
	 *            User callback implementation
	 */
	public void setCallBack (DataCallBack callback) {
		mCallBack = callback;
		if (mDataReciever != null) {
			mDataReciever.setDataCallBack(callback);
		}

	}

	/**
	 * Disconnects the socket
	 */
	public void stop () {
		try {
			Log.d(TAG, "Forced Disconnecting");
			// Set before disconnecting, so a reConnect triggered by the resulting disconnect does
			// nothing.
			on_stop = true;

			if (mClient != null) {
				mClient.disconnect();
			}

			mClient = null;
			mManager.shutDown();
			mManager = null;
			// Clearing the singleton makes the next getSingleton build a new instance with a new
			// pool.
			mSocketIO = null;

		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "Forced Disconnecting error");
		}

	}

	/**
	 * Connection status of socket channel
	 * 
	 * @return true if connected
	 */
	public boolean isConnected () {
		return is_connected;
	}

	/**
	 * Typically reconnecting the socket channel when any error happens
	 */
	@Override
	public void reConnect () {
		try {
			if (!on_stop) {
				Log.d(TAG, "Disconnection successfull now reconnecting");
				// Teardown failures are ignored so a new client is always built. shutDown can
				// block this caller for up to 120 s, two 60 s waits.
				is_connected = false;
				try{
					mClient.disconnect();
					mClient = null;
					mManager.shutDown();
				}catch(Exception e){
					Log.d(TAG, "Error while resetting now reconnecting");
				}
				
				mManager.init();
						
				mClient = new SocketIOClient(URI.create(connURL), mDataReciever);
				// Must be set before scheduling so the worker sleeps 15 s instead of 6 s.
				isReconnecting = true;
				mManager.addRunnable(mRunnable, "SOCKET_THREAD");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends data using emit channel
	 * 
	 * @param eventType
	 *            type of event
	 * @param message
	 *            Message string
	 * @return true if data sent successfully else false
	 */
	public boolean sendData (String eventType, String message) {
		try {
			// Only sends after CONNECTED has been seen and before a reconnect clears the flag. The
			// message is wrapped as a one-element array, so the receiver gets a single argument.
			if (is_connected) {
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(message);
				try {
					mClient.emit(eventType, jsonArray);
					return true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {

		}
		return false;

	}
	
	public boolean sendChatMessage(String eventType, JSONArray jsonArray){
		try{
			if (is_connected) {
					try {
						// The array is sent as given; each element is a separate argument.
						mClient.emit(eventType, jsonArray);
						return true;
					} catch (JSONException e) {
						e.printStackTrace();
					}

				
			}
		}catch(Exception e){
			
		}
		return false;
	}
	/*********************************************************************************
	 * 
	 * Worker Thread
	 */
	Runnable	mRunnable	= new Runnable() {

								@Override
								public void run () {

									try {
										android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
										if (isReconnecting) {
											Log.d("isReconnecting", "reconnecting");
											isReconnecting = false;
											Thread.sleep(15000);
										} else {
											Log.d("isReconnecting", "coonecting");
											Thread.sleep(6000);
										}
										// Checked again after the sleep, so a stop during the
										// delay prevents connecting.
										if (on_stop == false) {
											mClient.connect(token_user);
										}

									} catch (Exception e1) {
										if (mCallBack != null) {
											Log.d(TAG, "Disconnected with error while connecting");
										}
									}
								}
							};

	/*****************************************************************************************************
	 * OVERRIDINGS
	 */
	@Override
	public void onData (String event, String value) {

	}

	@Override
	public void onStatusChange (int status) {
		// Only CONNECTED changes the flag here; reConnect is what clears it.
		if (status == CONNECTED) {
			Log.d(TAG, "Connection successfull");
			is_connected = true;
		}
	}

}
