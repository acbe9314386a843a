/*
 * Callbacks for a socket connection: connect, text or binary messages, disconnect with a code and
 * reason, and errors.
 */
package com.app.icrushiflushapp.socket;

public interface Listener {
	public abstract void onConnect();

	public abstract void onMessage(String message);

	public abstract void onMessage(byte[] data);

	public abstract void onDisconnect(int code, String reason);

	public abstract void onError(Exception error);
}
