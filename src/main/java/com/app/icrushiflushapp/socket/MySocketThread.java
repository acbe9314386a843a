/*
 * Runnable that logs and then tells the shared ChatManager instance to connect, on whichever
 * thread runs it.
 */
package com.app.icrushiflushapp.socket;

import android.util.Log;

public class MySocketThread implements Runnable{
	@Override
	public void run() {

		Log.d("Server", "Intiated Connection");
		ChatManager.getInstance().connect();

	}
}
