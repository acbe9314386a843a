package com.app.icrushiflushapp.socket;

/**
 * Interface which extends data callback implemented to reconnect in case of failures
 * 
 *
 */
public interface SocketReconnect extends DataCallBack{
	
	/**
	 * Reconnects and restarts the service 
	 */
	public void reConnect();

}
