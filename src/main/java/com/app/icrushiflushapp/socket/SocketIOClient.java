/*
 * Wraps one Socket.IO connection and sends its events to a single Handler. connect() builds a
 * fresh socket, registers listeners for connect, disconnect, the three error events and the listed
 * server events, then starts connecting. Every server event reaches Handler.on with its arguments
 * packed into a JSONArray. disconnect() removes all listeners before closing, and emit() unpacks a
 * JSONArray back into separate event arguments. mSocket is shared by all three methods and is null
 * before connect() and after disconnect().
 */
package com.app.icrushiflushapp.socket;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * Socket.IO client for the chat server, on top of io.socket:socket.io-client. connect() returns
 * at once; the Handler hears the outcome later, on the library's event thread. It never
 * reconnects by itself: SocketIO does that on onDisconnect/onError.
 */
public class SocketIOClient {

	public interface Handler {
		public void onConnect();

		public void on(String event, JSONArray arguments);

		public void onMessage(String message);

		public void onJSON(JSONObject json);

		public void onDisconnect(int code, String reason);

		public void onError(Exception error);
	}

	/**
	 * Server events passed to Handler.on.
	 */
	private static final String[] EVENTS = { "chatmessage", "typing", "lastseen", "statechange", "message" };

	private final URI mURI;
	private final Handler mHandler;
	private Socket mSocket;

	public SocketIOClient(URI uri, Handler handler) {
		mURI = uri;
		mHandler = handler;
	}

	/**
	 * @param query
	 *            sent with the handshake, e.g. "userid=..&token=.."
	 */
	public void connect(String query) {
		IO.Options options = new IO.Options();
		options.query = query;
		// forceNew gives each connect() its own manager instead of reusing a cached one for the
		// same URI; reconnection false leaves any retry to the caller.
		options.forceNew = true;
		options.reconnection = false;
		mSocket = IO.socket(mURI, options);

		mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				mHandler.onConnect();
			}
		});
		mSocket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				// The library supplies no numeric code, so 0 is always passed; the first argument,
				// if there is one, becomes the reason text.
				mHandler.onDisconnect(0, args.length > 0 ? String.valueOf(args[0]) : null);
			}
		});
		Emitter.Listener errorListener = new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				// Payloads that are not Exceptions, and a missing payload, are wrapped so the
				// Handler always gets an Exception; with no argument, for example, the message is
				// "null".
				Object error = args.length > 0 ? args[0] : null;
				if (error instanceof Exception) {
					mHandler.onError((Exception) error);
				} else {
					mHandler.onError(new Exception(String.valueOf(error)));
				}
			}
		};
		mSocket.on(Socket.EVENT_CONNECT_ERROR, errorListener);
		mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, errorListener);
		mSocket.on(Socket.EVENT_ERROR, errorListener);

		for (final String event : EVENTS) {
			mSocket.on(event, new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					// Each callback argument, such as a JSONObject payload, becomes one array
					// element, in order.
					JSONArray arguments = new JSONArray();
					for (Object arg : args) {
						arguments.put(arg);
					}
					mHandler.on(event, arguments);
				}
			});
		}

		// Called only after every listener is attached, so no early event arrives unheard.
		mSocket.connect();
	}

	/**
	 * Stops listening first, so a disconnect asked for here is not reported to the Handler.
	 */
	public void disconnect() {
		if (mSocket != null) {
			mSocket.off();
			mSocket.disconnect();
			mSocket = null;
		}
	}

	/**
	 * Each element of arguments is sent as one argument of the event.
	 */
	public void emit(String event, JSONArray arguments) throws JSONException {
		// For example, ["hi", {"to":"u1"}] is sent as two arguments: a String and a JSONObject.
		Object[] args = new Object[arguments.length()];
		for (int i = 0; i < args.length; i++) {
			args[i] = arguments.get(i);
		}
		// Needs a prior connect(): mSocket is null before it and again after disconnect().
		mSocket.emit(event, args);
	}
}
