package com.app.icrushiflushapp.socket;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which takes data and send it to registered callback as well as to reconnector
 * 
 *
 */
public class SocketCallBackImpl implements SocketIOClient.Handler {
	private static final String TAG = "SOCKETIO";

	/**
	 * This is to pass the data to Exposed Interface
	 */
	private DataCallBack		mCallBack	= null;

	/**
	 * This is the interface to intimate if any disconnect happens
	 */
	private SocketReconnect		mReconnect	= null;

	/**
	 * Status indication of Socket Connection
	 */
	private int					CONNECTED	= 1;
	/**
	 * Values match SocketIO.CONNECTED and DISCONNECTED (1 and 2), which SocketIO.onStatusChange
	 * compares against.
	 */
	private int					DISCONNECTED	= 2;

	/**
	 * Cons which sets reconnect interface
	 * 
	 * @param reconnect
	 */
	public SocketCallBackImpl (SocketReconnect reconnect){
		mReconnect = reconnect;
	}

	/**
	 * Set Datacallback
	 * 
	 * @param callback
	 */
	public void setDataCallBack (DataCallBack callback) {
		mCallBack = callback;
	}

	@Override
	public void onConnect () {
		Log.d(TAG, "Connection to server successfull");
		// Both listeners hear CONNECTED; the reconnector is what sets SocketIO's connected flag.
		if (mCallBack != null)
			mCallBack.onStatusChange(CONNECTED);

		if (mReconnect != null)
			mReconnect.onStatusChange(CONNECTED);

	}

	@Override
	public void onMessage (String message) {
	}

	@Override
	public void on (String event, JSONArray arguments) {
		// Each array element becomes its own onData call with the same event name. An empty array
		// delivers nothing. An element that cannot be read is logged and skipped, and later
		// elements are still delivered.
		int count = arguments.length();
		if (count > 0) {
			for (int i = 0 ; i < count ; i++) {
				try {
					Log.d(TAG, "Data recieved for event " + event);
					if (mCallBack != null){
							Log.d(TAG, "mCallback is not null");
						String data = arguments.getString(i);
						mCallBack.onData(event, data);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.d(TAG, "Error in reading data from array ");

				}
			}
		}

	}

	@Override
	public void onJSON (JSONObject json) {
	}

	@Override
	public void onDisconnect (int code, String error) {

		Log.d(TAG, "On Disconnect called ");
		// The reconnector runs before the user callback hears DISCONNECTED. DISCONNECTED goes only
		// to the user callback, never to the reconnector.
		if (mReconnect != null) {
			mReconnect.reConnect();
		}

		if (mCallBack != null)
			mCallBack.onStatusChange(DISCONNECTED);

	}

	@Override
	public void onError (Exception error) {
		Log.d(TAG, "On Error calledin socket implementation " + error.getMessage());

		// Errors take the same path as a disconnect.
		if (mReconnect != null) {
			mReconnect.reConnect();
		}
		if (mCallBack != null)
			mCallBack.onStatusChange(DISCONNECTED);

	}

}
