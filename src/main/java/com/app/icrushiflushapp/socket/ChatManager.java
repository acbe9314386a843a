/*
 * Keeps one shared socket connection for chat and a local ORMLite message store per user in step,
 * and fans socket events out to registered listeners. Outgoing text, gift, image and seen-receipt
 * packets are serialised with Gson and emitted on the "chatmessage" channel. They are also written
 * to history through insertInHistory. Incoming JSON arrives in onJSON, which either updates a seen
 * flag, reports online status or stores the message, notifies listeners and raises an in-app
 * broadcast or a system notification. Most database methods call getDatabase first so that
 * mDatabaseHelper points at the current user's database. The mark-seen, delete and clear methods
 * rely on an earlier call having set it.
 */
package com.app.icrushiflushapp.socket;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.localdata.DBHelper;
import com.app.icrushiflushapp.models.ChatListModel;
import com.app.icrushiflushapp.models.ChatModel;
import com.app.icrushiflushapp.models.ChatPacket;
import com.app.icrushiflushapp.models.GiftChatModel;
import com.app.icrushiflushapp.models.PayLoad;
import com.app.icrushiflushapp.tasks.ChatLoadTask;
import logging.core.AppLogger;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.GcmHelper;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.net.URI;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton chat hub that also acts as the socket callback target. Build it through getInstance,
 * which hands out the single instance until release nulls it after a disconnect.
 */
public class ChatManager implements SocketIOClient.Handler {

	private static ChatManager instance;

	/**
	 * Callbacks are made from socket callback threads and from AsyncTask background threads, so
	 * implementations cannot assume they run on the main thread.
	 */
	public interface ChatMessageListener {
		public void onChatMessage(ChatModel chatModel);

		public void onChatMessage(ChatListModel chatListModel);

		public void updateTypingStatus(String userId);

		public void onLastSeen(String status);

		public void updateMessageStatus(ChatModel chatModel, String userId);
	}

	/**
	 * Shared by every dispatch loop; a non-empty list is also the signal that onDisconnect and
	 * onError use to decide whether to reconnect.
	 */
	private List<ChatMessageListener> messageListeners = new ArrayList<ChatMessageListener>();
	private String uid, token;
	/**
	 * Status values passed to sendStatus, which sends them as strings ("1" or "0").
	 */
	public static int STATUS_ONLINE = 1;
	public static int STATUS_OFFLINE = 0;
	/**
	 * Message type codes stored in PayLoad and branched on by convertToChatModel and the
	 * notification text; the send methods pass the same literals 0, 1 and 3.
	 */
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_GIFT = 1;
	public static final int TYPE_IMAGE = 3;
	private static SQLiteDatabase db;
	/**
	 * Guards against overlapping connect attempts. connect sets it, and onConnect, onDisconnect,
	 * onError and the missing-credentials path clear it.
	 */
	private boolean isSocketConnected;
	private SocketIOClient mSocket;
	/**
	 * Resolved lazily by getDatabase and replaced when the signed-in user changes; null again
	 * after closeAndExitDB.
	 */
	DBHelper mDatabaseHelper;

	private boolean isSocketConnecting;
	ICrushIFlushApp app = ICrushIFlushApp.getInstance();

	private ChatManager() {
		// The client is given this object as its handler, so all connection events come back into
		// the Handler methods below.
		mSocket = new SocketIOClient(URI.create("http://chat.example:7072"), this);
	}

	public SocketIO getSocket() {
		Log.d("Socket", "Connecting");
		return SocketIO.getSingleton();
	}

	/**
	 * Connection state is read from the SocketIO singleton, the same object the send methods emit
	 * through, rather than from mSocket.
	 */
	public boolean isSocketConnected() {

		return SocketIO.getSingleton().isConnected();
	}

	public void removeMessageListener(ChatMessageListener listener) {
		messageListeners.remove(listener);
	}

	public void addMessageListener(ChatMessageListener listener) {
		// Duplicates are detected with equals, so registering the same listener twice leaves one
		// entry and it is called once per event.
		for (ChatMessageListener added : messageListeners) {
			if (added.equals(listener)) {
				Log.d("Listener", "Already added");
				return;
			}
		}
		messageListeners.add(listener);
	}

	/**
	 * Replaces the list reference itself, so later add and remove calls change the caller's list.
	 */
	public void setMessageListeners(List<ChatMessageListener> listeners) {
		messageListeners = listeners;
	}

	public void connect() {

		// Skips the attempt when already connected or while an earlier attempt is still pending,
		// so repeated calls from reconnect paths do not open parallel connections.
		if (!isSocketConnected() && !isSocketConnecting) {
			Log.d("before ", "connecting......");
			isSocketConnecting = true;
			uid = PrefsStore.getString("userId");
			token = PrefsStore.getString("TOKEN");
			// Both stored values must be present; otherwise the pending flag is reset so a later
			// call can try again.
			if (uid != null && token != null) {
				long userIdValue = Long.valueOf(uid);
				long absoluteToken = Long.valueOf(token);
				// The value sent as token is the absolute difference of the two stored numbers,
				// e.g. userId 100 and stored token 250 give token=150 in the query string.
				absoluteToken = Math.abs(userIdValue - absoluteToken);
				token = String.valueOf(absoluteToken);
				Log.d("Server", "Connecting");
				mSocket.connect("userid=" + uid + "&token=" + token);
			} else {
				isSocketConnecting = false;
			}
			Log.e("socket id", "userid=" + uid + "&token=" + token);
		} else {
			Log.d("Server", "Return NOt connected");
		}
	}

	public static synchronized ChatManager getInstance() {
		if (instance == null) {
			instance = new ChatManager();
		}
		return instance;
	}

	/**
	 * Wraps {"status":"1"} as a JSON string inside a one-element array and emits it as
	 * "statechange"; nothing is queued when disconnected.
	 */
	public void sendStatus(int status) {

		JSONObject obj = new JSONObject();
		try {
			obj.put("status", String.valueOf(status));
			JSONArray array = new JSONArray();
			array.put(obj.toString());
			if (isSocketConnected()) {
				getSocket().sendChatMessage("statechange", array);

			} else {

				showErrorInConnection();
				Log.d("Socket", "Socket not connected");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Emits {"to": id} on "typing"; the peer's typing notice comes back through onJson, which
	 * reads its "from" field.
	 */
	public void sendTyping(String toUserId) {

		JSONObject obj = new JSONObject();
		try {
			obj.put("to", toUserId);
			JSONArray array = new JSONArray();
			array.put(obj.toString());
			if (isSocketConnected()) {
				Log.d("Typing", "emitting");
				getSocket().sendChatMessage("typing", array);
			} else {

				showErrorInConnection();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks the server for another user's last-seen state; the reply is handled by the "isonline"
	 * branch of onJSON.
	 */
	public void sendLastSeen(String fromUserId) {

		JSONObject obj = new JSONObject();
		try {
			obj.put("ofuserid", fromUserId);
			JSONArray array = new JSONArray();
			array.put(obj.toString());

			if (isSocketConnected()) {
				getSocket().sendChatMessage("lastseen", array);
			} else {

				showErrorInConnection();
				Log.d("Socket", "Socket not connected");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// Handler methods

	@Override
	public void onConnect() {
		// Clearing the pending flag lets a later connect run again once this connection drops.
		isSocketConnecting = false;

		Log.e("Server - ", "" + isSocketConnected());
		Log.i("Server", "Connected");

	}

	@Override
	public void on(String event, JSONArray args) {
		// Generic events are only logged; chat traffic is handled in onJSON and onJson.
		if (args != null) {
			Log.i("EVENT " + event, args.length() + " JSON");
		}
	}

	@Override
	public void onDisconnect(int code, String reason) {

		// The flag is cleared first, otherwise connect would see a pending attempt and return
		// without reconnecting.
		isSocketConnecting = false;

		// Reconnects only while some screen is listening, so a disconnect with no listeners leaves
		// the socket closed.
		if (messageListeners != null && messageListeners.size() > 0) {
			Log.i("Server", "re-connecting");
			connect();
		}
	}

	/**
	 * Treats any event that reaches it as a typing notice: the sender id is read from "from" and
	 * passed to every listener, and a missing field is only logged.
	 */
	public void onJson(String event, JSONObject data) {
		try {
			String fromUserId = data.getString("from");
			Log.d("Typing", "Typing - " + event);
			for (ChatMessageListener listener : messageListeners) {
				listener.updateTypingStatus(fromUserId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onJSON(JSONObject json) {
		// Stays empty unless the "isonline" branch fills it, so listeners receive "" when neither
		// field can be read.
		String status = "";
		ChatPacket packet;
		try {
			// A payload Gson cannot map to ChatPacket is dropped here before any branch runs.
			packet = new Gson().fromJson(json.toString(), ChatPacket.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Packets whose from and to both differ from the signed-in user are ignored unless they
		// carry "isonline", which presence replies include.
		if (!json.has("isonline") && (packet == null || !packet.getFrom().equals(PrefsStore.getString("userId")))
				&& !packet.getTo().equals(PrefsStore.getString("userId"))) {
			Log.d("Log", "not my message");
		} else if ("MESSAGE_SEEN".equals(packet.getService())) {
			try {
				// A seen receipt resets insertedToken to "0" for that message id, the value
				// getLatestMessage treats as read.
				UpdateBuilder<PayLoad, Integer> updateBuilder = mDatabaseHelper.getPayloadDAO().updateBuilder();
				updateBuilder.updateColumnValue("insertedToken", String.valueOf(0));
				updateBuilder.where().eq("messageId", packet.getMessageid());
				updateBuilder.update();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else if (json.has("isonline")) {
			try {
				Log.d("Socket Chat", "lastseen - " + json.get("lastseen"));
				// isonline 1 yields status "1"; any other value yields the lastseen string, e.g.
				// isonline 0 with lastseen "1700" passes "1700" to onLastSeen.
				if (Long.parseLong(json.getString("isonline")) == 1) {
					status = json.getString("isonline");
				} else if (json.get("lastseen") != null) {
					status = json.getString("lastseen");
				}
				for (ChatMessageListener listener : messageListeners) {
					listener.onLastSeen(status);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (packet != null && packet.getPayload() != null
				&& !TextUtils.isEmpty(packet.getPayload().getMessage())) {
			// The message is stored before listeners hear of it; each listener gets both the
			// inbox-row form and the conversation form of the packet.
			insertInHistory(packet);
			for (ChatMessageListener listener : messageListeners) {
				listener.onChatMessage(convertToChatListModel(packet));
				listener.onChatMessage(convertToChatModel(packet));
			}
			// Foreground means at least one running task exists and the top activity of the first
			// task belongs to this package.
			ActivityManager activityManager = (ActivityManager) ICrushIFlushApp.getInstance()
					.getSystemService("activity");
			// with no running task the app is not in front
			boolean isAppInForeground = !activityManager.getRunningTasks(1).isEmpty()
					&& ((ActivityManager) ICrushIFlushApp.getInstance().getSystemService("activity"))
					.getRunningTasks(Integer.MAX_VALUE).get(0).topActivity.getPackageName()
					.equalsIgnoreCase(ICrushIFlushApp.getInstance().getPackageName());

			String notificationMessage;
			// Gift messages get a gift wording only when a sender name and message are present;
			// without a sender name a generic text is used.
			if (packet.getPayload() != null && packet.getPayload().getFromUserName() != null) {
				if (packet.getPayload().getMessage() != null) {
					if (packet.getPayload().getMessageType() == TYPE_GIFT) {
						notificationMessage = packet.getPayload().getFromUserName() + " sent you a gift!";
					} else {
						notificationMessage = "You have a new message from " + packet.getPayload().getFromUserName();
					}
				} else {
					notificationMessage = "You have a new message from " + packet.getPayload().getFromUserName();
				}
			} else {
				notificationMessage = "You have received a new message!";
			}

			if (isAppInForeground) {
				Log.d("Socket", "You saw me");
				// Only the topmost task is inspected, so the check applies to whatever screen the
				// user is looking at now.
				Iterator<ActivityManager.RunningTaskInfo> iterator = activityManager.getRunningTasks(1).iterator();
				if (iterator.hasNext()) {
					ActivityManager.RunningTaskInfo taskInfo = iterator.next();
					// Only broadcast when no chat screen is on top
					if (!taskInfo.topActivity.getClassName()
							.equalsIgnoreCase("com.app.icrushiflushapp.activities.ChatActivity")
							&& !taskInfo.topActivity.getClassName()
									.equalsIgnoreCase("com.app.icrushiflushapp.activities.PersonalChatActivity")) {
						// Counts one unread chat and broadcasts UPDATE_CHAT limited to this
						// package via setPackage, so only this app's receivers get the text.
						ICrushIFlushApp.getInstance().unreadChatCount = ICrushIFlushApp.getInstance().unreadChatCount
								+ 1;
						Intent intent = new Intent("UPDATE_CHAT");
						intent.putExtra("CHAT_MSG", notificationMessage);
						intent.putExtra("SHOW_MSG", true);
						intent.setPackage(ICrushIFlushApp.getInstance().getPackageName());
						ICrushIFlushApp.getInstance().sendBroadcast(intent);
					}
				}
			} else {
				// In the background the unread counter is still raised and a local notification
				// with code 104 carries the sender id, so tapping it can open that chat.
				ICrushIFlushApp.getInstance().unreadChatCount = ICrushIFlushApp.getInstance().unreadChatCount + 1;
				Log.d("Socket", "You cant see me");
				AppLogger.log("GcmBroadcastReceiver", "Local notification" + notificationMessage);
				Intent intent = new Intent();
				intent.putExtra("message", notificationMessage);
				intent.putExtra("parameters", 104);
				intent.putExtra("userid", packet.getFrom());
				GcmHelper.showNotification(ICrushIFlushApp.getInstance(), notificationMessage, 104, intent);
			}
		} else {
			Log.d("Socket Chat", "Message is blank");
		}
	}

	/**
	 * True when the chat-list table has at least one row; a query error returns false.
	 */
	public boolean ifInboxHasData() {
		boolean hasData = false;
		getDatabase();
		try {
			if (mDatabaseHelper.getChatListDAO().countOf() > 0) {
				hasData = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return hasData;
	}

	/**
	 * Returns every stored inbox row, or an empty list when a query fails, never null.
	 */
	public List<ChatListModel> getInboxList() {
		ArrayList<ChatListModel> models = new ArrayList<ChatListModel>();
		getDatabase();
		try {
			models.addAll(mDatabaseHelper.getChatListDAO().queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return models;
	}

	public List<ChatListModel> getInboxForUser(String userId) {
		ArrayList<ChatListModel> models = new ArrayList<ChatListModel>();
		getDatabase();
		try {
			// SelectArg binds the id as a parameter instead of placing it in the SQL text.
			models.addAll(mDatabaseHelper.getChatListDAO().queryForEq("userId2", new SelectArg(userId)));
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return models;
	}

	/**
	 * Deletes the inbox row for one other user, but only while connected. When offline it starts a
	 * MySocketThread and retries itself after 10 seconds, repeating until the socket is up.
	 */
	public void removeFromInbox(final String mutualId) {
		getDatabase();
		try {
			if (isSocketConnected()) {
				// get(0) on an empty result throws; the catch below absorbs it, so an unknown id
				// deletes nothing.
				ChatListModel model = mDatabaseHelper.getChatListDAO().queryBuilder().where().eq("userId2", mutualId)
						.query().get(0);
				if (model != null) {
					mDatabaseHelper.getChatListDAO().delete(model);
					Log.d("Chat", "Success");
				} else {
					Log.d("Chat", "Error");
				}
			} else {
				new Thread(new MySocketThread()).start();
				// The Handler binds to the calling thread's looper, so this method must be called
				// from a thread that has one, such as the main thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						removeFromInbox(mutualId);
					}
				}, 10000);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows are ordered by sortId descending, so index 0 is the newest message in either direction
	 * with this user; "" means no messages or a query error.
	 */
	public String getLatestMessageTime(String userId) {
		getDatabase();
		try {
			List<ChatPacket> packets = mDatabaseHelper.getMessageDAO().queryBuilder().orderBy("sortId", false).where()
					.eq("toUser", userId).or().eq("frm", userId).query();
			if (packets != null && packets.size() > 0) {
				return packets.get(0).getTimestamp();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Fills in last message, time and unread count for one inbox row and returns the same object.
	 * Flushed rows get a fixed text, zero unread and the current time without touching the
	 * database.
	 */
	public ChatListModel getLatestMessage(ChatListModel model) {
		int unreadCount = 0;
		if (model.isFlushed()) {
			Log.d("Flushed", "I am flushed");
			model.setLastMessage("This user has flushed you.");
			model.setUnreadMessagesCount(0);
			model.setLastMessageTime("" + System.currentTimeMillis());
		} else {
			getDatabase();
			try {
				List<ChatPacket> packets = mDatabaseHelper.getMessageDAO().queryBuilder().orderBy("sortId", false)
						.where().eq("toUser", model.getUserId2()).or().eq("frm", model.getUserId2()).query();
				// Walks newest first and stops at the first packet without a message id, so older
				// packets after it are not counted.
				for (ChatPacket packet : packets) {
					if (TextUtils.isEmpty(packet.getMessageid())) {
						break;
					}
					List<PayLoad> load = mDatabaseHelper.getPayloadDAO().queryBuilder().where()
							.eq("messageId", packet.getMessageid()).query();
					if (load != null && load.size() > 0) {
						for (PayLoad p : load) {
							// A non-zero token on an incoming message means it is unread
							if (!TextUtils.isEmpty(p.getInsertedToken()) && Long.parseLong(p.getInsertedToken()) != 0
									&& packet.getFrom().equals(model.getUserId2())) {
								unreadCount++;
							}
						}
					}
				}
				if (packets != null && packets.size() > 0) {
					ChatPacket latest = packets.get(0);
					List<PayLoad> load = mDatabaseHelper.getPayloadDAO().queryBuilder().where()
							.eq("messageId", latest.getMessageid()).query();
					// The model is updated only when the newest packet has a payload; otherwise it
					// comes back unchanged.
					if (load != null && load.size() > 0) {
						latest.setPayload(load.get(0));
						String lastMessage;
						if (latest.getPayload() == null) {
							lastMessage = "";
						} else if (latest.getPayload().getMessageType() == TYPE_GIFT) {
							if (latest.getFrom() != null
									&& latest.getFrom().equalsIgnoreCase(PrefsStore.getString("userId"))) {
								lastMessage = "You have sent a gift!";
							} else {
								lastMessage = "You have received a gift!";
							}
						} else {
							lastMessage = latest.getPayload().getMessage();
						}
						model.setLastMessage(lastMessage);
						model.setLastMessageTime(latest.getTimestamp());
						model.setUnreadMessagesCount(unreadCount);
						return model;
					}
				}
				return model;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return model;
	}

	/**
	 * Returns the preview text of the newest message with this user: a gift wording for gifts, the
	 * raw text otherwise, and null when there is no message, no payload or a query error.
	 */
	public String getLatestMessage(String userId) {
		getDatabase();
		try {
			List<ChatPacket> packets = mDatabaseHelper.getMessageDAO().queryBuilder().orderBy("sortId", false).where()
					.eq("toUser", userId).or().eq("frm", userId).query();
			if (packets != null && packets.size() > 0) {
				ChatPacket latest = packets.get(0);
				List<PayLoad> load = mDatabaseHelper.getPayloadDAO().queryBuilder().where()
						.eq("messageId", latest.getMessageid()).query();
				if (load != null && load.size() > 0) {
					latest.setPayload(load.get(0));
					if (latest.getPayload() != null) {
						if (latest.getPayload().getMessageType() == TYPE_GIFT) {
							if (latest.getFrom().equalsIgnoreCase(PrefsStore.getString("userId"))) {
								return "You have sent a gift!";
							}
							return "You have received a gift!";
						}
						return latest.getPayload().getMessage();
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Flushed rows are deleted instead of stored, so flushed users disappear from the local inbox.
	 */
	public void insertInboxList(ChatListModel model) {
		getDatabase();
		try {
			Dao<ChatListModel, Integer> chatListDao = mDatabaseHelper.getChatListDAO();
			if (model.isFlushed()) {
				chatListDao.delete(model);
			} else {
				chatListDao.createOrUpdate(model);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same rule as the single-row version, applied row by row. A SQL error stops the loop, so rows
	 * after the failing one are not written.
	 */
	public void insertInboxList(List<ChatListModel> models) {
		getDatabase();
		try {
			for (ChatListModel model : models) {
				if (model.isFlushed()) {
					mDatabaseHelper.getChatListDAO().delete(model);
					continue;
				}
				mDatabaseHelper.getChatListDAO().createOrUpdate(model);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts messages in this conversation that are unread and were not sent by the signed-in
	 * user; it loads the whole history through getMessages.
	 */
	public int getUnreadCount(String userId) {
		String myUserId = PrefsStore.getString("userId");
		int count = 0;
		for (ChatModel model : getMessages(userId)) {
			if (!model.isMessageRead() && !model.getFromUserId().equals(myUserId)) {
				count++;
			}
		}
		return count;
	}

	@Override
	public void onMessage(String message) {
		Log.e("message received", "" + message);

	}

	@Override
	public void onError(Exception error) {
		// Reconnection is attempted only while listeners are registered, on a new MySocketThread
		// rather than inline.
		error.printStackTrace();

		Log.i("Server", "error " + error.getMessage());
		isSocketConnecting = false;

		if (messageListeners != null && messageListeners.size() > 0) {
			Log.i("Server", "re-connecting");
			new Thread(new MySocketThread()).start();
		}
		Log.i("server error", error + " ERROR");
	}

	// ==============Handler methods end

	public void release() {
		// The singleton is cleared only when the socket is connected and disconnect succeeds;
		// otherwise the same instance keeps being returned.
		if (instance != null) {
			if (instance.mSocket != null) {
				if (isSocketConnected()) {

					try {
						instance.mSocket.disconnect();
						instance = null;
						Log.d("Server", "Disconnected");
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * A seen receipt has no payload and no sender field; it is emitted without checking connection
	 * state and is not stored locally.
	 */
	public void sendSeenReceipt(String messageId, String toUserId) {

		ChatPacket packet = new ChatPacket();
		packet.setTo(toUserId);
		packet.setService("MESSAGE_SEEN");
		packet.setPayload(null);
		packet.setMessageid(messageId);

		JSONArray array = new JSONArray();
		array.put(new Gson().toJson(packet));

		getSocket().sendChatMessage("chatmessage", array);
	}

	public void sendTextChat(String chatMessageId, String mesg, String toId, String fromName, String profileImage,
			String timeStamp, boolean isMessageRead) {

		// The sender is always the signed-in user from preferences, regardless of the fromName
		// passed in.
		ChatPacket packet = new ChatPacket();
		packet.setFrom(PrefsStore.getString("userId"));
		packet.setTo(toId);
		packet.setMessageid(chatMessageId);

		packet.setService("MESSAGE");
		packet.setTimestamp(timeStamp);
		// Payload can have either text or gift
		PayLoad load = new PayLoad(mesg, "", fromName, profileImage, 0, isMessageRead);
		packet.setPayload(load);
		JSONArray array = new JSONArray();
		array.put(new Gson().toJson(packet));

		// The packet is emitted first and then stored, so the message reaches history even when
		// the socket is down.
		if (isSocketConnected()) {
			getSocket().sendChatMessage("chatmessage", array);
			Log.d("Socket", "Sent");
		} else {

			showErrorInConnection();
			Log.d("Socket", "Socket not connected");
		}
		insertInHistory(packet);

	}

	public void sendGiftChat(String chatMessageId, String mesg, String toId, String fromName, String profileImage,
			String timeStamp, boolean isMessageRead) {

		ChatPacket packet = new ChatPacket();
		packet.setFrom(PrefsStore.getString("userId"));
		packet.setTo(toId);
		packet.setMessageid(chatMessageId);

		packet.setService("MESSAGE");
		packet.setTimestamp(timeStamp);
		// Payload can have either text or gift
		PayLoad load = new PayLoad("", mesg, fromName, profileImage, 1, isMessageRead);
		packet.setPayload(load);
		JSONArray array = new JSONArray();
		array.put(new Gson().toJson(packet));

		/**
		 * Add chat into to history first and then try to send a network call
		 **/
		insertInHistory(packet);
		if (isSocketConnected()) {
			getSocket().sendChatMessage("chatmessage", array);
			Log.d("Socket", "Gift Sent");
		} else {
			showErrorInConnection();
			Log.d("Socket", "Socket not connected");
		}

	}

	/**
	 * Unlike the text and gift senders, the caller supplies the sender id here.
	 */
	public void sendImageChat(String chatId, String mesg, String toId, String fromId, String fromName, String timeStamp,
			boolean isMessageRead) {

		ChatPacket packet = new ChatPacket();
		packet.setFrom(fromId);
		packet.setTo(toId);
		packet.setMessageid(chatId);
		packet.setService("MESSAGE");
		packet.setTimestamp(timeStamp);
		PayLoad load = new PayLoad(mesg, "", fromId, fromName, 3, isMessageRead);
		packet.setPayload(load);
		JSONArray array = new JSONArray();
		array.put(new Gson().toJson(packet));

		/**
		 * Add chat into to history first and then try to send a network call
		 **/
		insertInHistory(packet);
		if (isSocketConnected()) {
			getSocket().sendChatMessage("chatmessage", array);
			Log.d("Socket", "Sent");
		} else {
			showErrorInConnection();
			Log.d("Socket", "Socket not connected");
		}

	}

	public void disconnectServer() {
	}

	private void showErrorInConnection() {

	}

	/**
	 * Wall-clock milliseconds, so two calls in the same millisecond return the same value.
	 */
	public static long getUniqueId() {
		return System.currentTimeMillis();
	}

	@SuppressLint("NewApi")
	private void getDatabase() {
		try {
			if (mDatabaseHelper == null) {
				mDatabaseHelper = OpenHelperManager.getHelper(ICrushIFlushApp.getInstance(), DBHelper.class);
			}
			if (mDatabaseHelper != null) {
				if (!mDatabaseHelper.getDatabaseName().contains(PrefsStore.getString("userId"))) {
					mDatabaseHelper = null;
					mDatabaseHelper = DBHelper.getHelper(ICrushIFlushApp.getInstance());
				}
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Runs the inserts off the main thread. The packet row is written first, then the payload with
	 * a back-reference to it, so payload lookups by message id can find their packet.
	 */
	public void insertInHistory(ChatPacket chat) {
		getDatabase();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {

					mDatabaseHelper.getMessageDAO().create(chat);
					if (chat.getPayload() != null) {
						// The payload is linked to its packet before it is created, so the stored
						// row carries that reference.
						chat.getPayload().setChat(chat);
						mDatabaseHelper.getPayloadDAO().create(chat.getPayload());
						updateLastMessageTime(chat);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return null;

			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The last-message time is refreshed again after the inserts, and ChatLoadTask is
				// started with the sender's id once the rows exist.
				updateLastMessageTime(chat);
				new ChatLoadTask().execute(chat.getFrom());
			}
		}.execute();

	}

	/**
	 * After this, the next method that calls getDatabase reopens a helper for the current user.
	 */
	public void closeAndExitDB() {
		getDatabase();
		mDatabaseHelper.close();
		mDatabaseHelper = null;
	}

	/**
	 * Builds the full conversation with one user in query order. Packets without a stored payload
	 * are skipped, and the result is null when the packet query fails.
	 */
	public List<ChatModel> getMessages(String userId) {
		getDatabase();
		try {
			List<ChatPacket> packets = mDatabaseHelper.getMessageDAO().queryBuilder().where().eq("toUser", userId).or()
					.eq("frm", userId).query();
			List<ChatModel> models = new ArrayList<ChatModel>();
			for (ChatPacket p : packets) {
				try {

					List<PayLoad> load = mDatabaseHelper.getPayloadDAO().queryBuilder().where()
							.eq("messageId", p.getMessageid()).query();
					if (load != null && load.size() > 0) {
						p.setPayload(load.get(0));
						// Writes the loaded payload back as it is, so the stored row is unchanged
						// by this step.
						mDatabaseHelper.getPayloadDAO().update(p.getPayload());
						models.add(convertToChatModel(p));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			return models;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Pages through a conversation in blocks of 50 counted from the end. Example with 120
	 * messages: the first call returns rows 70-119. lastIndex 50 leaves 70 remaining and returns
	 * rows 20-69. lastIndex 100 leaves 20 and returns rows 0-19. lastIndex 120 or more returns
	 * null.
	 */
	public List<ChatModel> getLimitedMessages(String userId, boolean isFirst, long lastIndex) {
		getDatabase();
		try {
			List<ChatPacket> allMessages = mDatabaseHelper.getMessageDAO().queryBuilder().where().eq("toUser", userId)
					.or().eq("frm", userId).query();

			if (allMessages == null) {
				return new ArrayList<ChatModel>();
			}
			List<ChatPacket> packets = null;
			if (lastIndex >= allMessages.size()) {
				return null;
			} else {
				// A first load of 50 or fewer messages falls through to the else branch; with
				// lastIndex 0 it takes all of them, e.g. 30 messages give rows 0-29.
				if (isFirst && allMessages.size() > 50) {
					Log.d("Messages", "first time - " + allMessages.size());
					packets = mDatabaseHelper.getMessageDAO().queryBuilder()
							.offset((long) allMessages.size() - 50).limit((long) 50).where().eq("toUser", userId)
							.or().eq("frm", userId).query();
				} else {// for second time
					long remaining = allMessages.size() - lastIndex;
					Log.d("Messages", "second time - " + lastIndex + " -- " + allMessages.size() + " remaining "
							+ remaining);
					if (remaining < 50) {
						packets = mDatabaseHelper.getMessageDAO().queryBuilder().limit(remaining).where()
								.eq("toUser", userId).or().eq("frm", userId).query();
						Log.d("Messages", "less remainig messages " + packets.size());
					} else {
						Log.d("Messages", "more remainig messages");
						packets = mDatabaseHelper.getMessageDAO().queryBuilder().offset(remaining - 50)
								.limit((long) 50).where().eq("toUser", userId).or().eq("frm", userId).query();
					}
				}

			}

			List<ChatModel> models = new ArrayList<ChatModel>();
			for (ChatPacket p : packets) {
				try {

					List<PayLoad> load = mDatabaseHelper.getPayloadDAO().queryBuilder().where()
							.eq("messageId", p.getMessageid()).query();
					if (load != null && load.size() > 0) {
						p.setPayload(load.get(0));
						mDatabaseHelper.getPayloadDAO().update(p.getPayload());
						models.add(convertToChatModel(p));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			return models;
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<ChatModel>();
		}
	}

	/**
	 * Builds one inbox row per conversation from local history, newest first. It returns an empty
	 * list when a query fails.
	 */
	public List<ChatListModel> getConversations() {
		getDatabase();
		try {
			String myUserId = String.valueOf(PrefsStore.getString("userId"));
			// The inner selects keep the newest timestamp per recipient and per sender, each
			// excluding the signed-in user; the outer select returns every packet carrying one of
			// those timestamps.
			String query = "SELECT * FROM " + ChatPacket.class.getSimpleName() + " WHERE timestamp IN ("
					+ " SELECT timestamp FROM " + ChatPacket.class.getSimpleName() + " WHERE toUser NOT IN (?)"
					+ " GROUP BY toUser" + " HAVING timestamp = \tMAX(timestamp) " + " UNION ALL"
					+ " SELECT timestamp FROM " + ChatPacket.class.getSimpleName() + " WHERE frm NOT IN (?)"
					+ " GROUP BY frm" + " HAVING timestamp = \tMAX(timestamp))" + " ORDER BY timestamp desc";
			List<ChatPacket> packets = mDatabaseHelper.getMessageDAO()
					.queryRaw(query, mDatabaseHelper.getMessageDAO().getRawRowMapper(), myUserId, myUserId)
					.getResults();
			Log.e("latest msg size", packets.size() + "....");

			// Orders by numeric timestamp, newest first; equal times compare as 1 and unparsable
			// times as 0.
			Collections.sort(packets, new Comparator<ChatPacket>() {

				@Override
				public int compare(ChatPacket lhs, ChatPacket rhs) {
					int value = 0;
					try {
						if (Long.valueOf((lhs.getTimestamp())) > Long.valueOf(rhs.getTimestamp())) {
							value = -1;
						} else {
							value = 1;
						}
					} catch (NumberFormatException e) {

					}
					return value;
				}
			});

			List<ChatPacket> newPackets = new ArrayList<>();
			boolean find = true;

			// Keep only the latest packet of each conversation, in either direction
			for (ChatPacket all : packets) {
				find = true;
				for (ChatPacket found : newPackets) {
					if ((found.getFrom().equals(all.getFrom()) && found.getTo().equals(all.getTo()))
							|| (found.getTo().equals(all.getFrom()) && found.getFrom().equals(all.getTo()))) {
						find = false;
					}
				}
				if (find) {
					try {

						List<PayLoad> load = mDatabaseHelper.getPayloadDAO().queryBuilder().where()
								.eq("messageId", all.getMessageid()).query();
						// A packet without a stored payload throws on get(0) and is left out of
						// the inbox.
						all.setPayload(load.get(0));
						newPackets.add(all);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}

			List<ChatListModel> models = new ArrayList<ChatListModel>();
			for (ChatPacket packet : newPackets) {
				models.add(convertToChatListModel(packet));
			}
			Log.d("Inbox", "Size - " + models.size());
			return models;
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<ChatListModel>();
		}
	}

	/**
	 * Stamps the packet's timestamp on every chat-list row whose userId2 is either the sender or
	 * the recipient, so both sides' rows stay current.
	 */
	public void updateLastMessageTime(ChatPacket chatPacket) {
		getDatabase();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					UpdateBuilder<ChatListModel, Integer> updateBuilder = mDatabaseHelper.getChatListDAO()
							.updateBuilder();
					updateBuilder.updateColumnValue("lastMessageTime", chatPacket.getTimestamp()).where()
							.eq("userId2", chatPacket.getFrom()).or().eq("userId2", chatPacket.getTo());
					updateBuilder.update();
				} catch (SQLException e) {

					e.printStackTrace();
				}
				return null;

			}
		}.execute();

	}

	/**
	 * userId1 is always the packet sender and userId2 the recipient. The packet must have a
	 * payload, or this throws.
	 */
	public static ChatListModel convertToChatListModel(ChatPacket packet) {
		ChatListModel model = new ChatListModel();
		model.setLastMessage(packet.getPayload().getMessage());
		model.setLastMessageTime(packet.getTimestamp());
		model.setMessageType(packet.getPayload().getMessageType());
		model.setUserId1(packet.getFrom());
		model.setUserId2(packet.getTo());
		return model;
	}

	/**
	 * insertedToken is parsed with Long.valueOf into both the token and the read status, so an
	 * empty or non-numeric token throws. The message id is copied for all three kinds.
	 */
	public static ChatModel convertToChatModel(ChatPacket packet) {
		ChatModel model;

		if (packet.getPayload().getMessageType() == TYPE_IMAGE) {
			model = new ChatModel();
			model.setFromUserId(packet.getFrom());
			model.setInsertedTime(packet.getTimestamp());
			model.setInsertedToken(Long.valueOf(packet.getPayload().getInsertedToken()));
			model.setMessage(packet.getPayload().getMessage());
			model.setReadStatus(Long.valueOf(packet.getPayload().getInsertedToken()));
			model.setMessageType(packet.getPayload().getMessageType());

		} else if (packet.getPayload().getMessageType() == TYPE_GIFT) {

			model = new GiftChatModel();
			model.setFromUserId(packet.getFrom());
			model.setInsertedTime(packet.getTimestamp());
			model.setInsertedToken(Long.valueOf(packet.getPayload().getInsertedToken()));
			model.setSent(true);
			model.setMessage(packet.getPayload().getMessage());
			model.setReadStatus(Long.valueOf(packet.getPayload().getInsertedToken()));
			model.setMessageType(packet.getPayload().getMessageType());
			((GiftChatModel) model).setGiftId(packet.getPayload().getImageId());
			// The gift URL is set only when AppUtils gives a non-empty thumbnail URL for the image
			// id.
			if (!TextUtils.isEmpty(AppUtils.getGiftThumbUrl(packet.getPayload().getImageId()))) {
				((GiftChatModel) model).setGiftUrl(AppUtils.getGiftThumbUrl(packet.getPayload().getImageId()));

			}

		} else {

			model = new ChatModel();
			model.setFromUserId(packet.getFrom());
			model.setInsertedTime(packet.getTimestamp());
			model.setInsertedToken(Long.valueOf(packet.getPayload().getInsertedToken()));
			model.setMessage(packet.getPayload().getMessage());
			model.setReadStatus(Long.valueOf(packet.getPayload().getInsertedToken()));
			model.setMessageType(packet.getPayload().getMessageType());

		}
		model.setMessageId(packet.getMessageid());
		return model;
	}

	/**
	 * Fills the given inbox rows in place with last message, time and unread count from local
	 * history, then sorts them newest first. Nothing is returned.
	 */
	public void updateInbox(List<ChatListModel> models) {
		List<ChatListModel> chatListModels = getConversations();

		if (chatListModels == null || chatListModels.size() == 0) {

			Log.d("Inbox 1", "no result found");
		} else {
			Log.d("Inbox 1", "" + chatListModels.size());

		}

		for (ChatListModel model : models) {
			// Missing times become "0" so the comparator below can parse every row and such rows
			// sort last.
			if (TextUtils.isEmpty(model.getLastMessageTime())) {
				model.setLastMessageTime("" + 0);
			}
		}
		for (ChatListModel chatListModel : models) {
			for (ChatListModel conversation : chatListModels) {
				// A row matches a conversation when its userId2 equals either party of the
				// conversation's newest packet. Only the first match is used.
				if (chatListModel.getUserId2().equals(conversation.getUserId2())
						|| chatListModel.getUserId2().equals(conversation.getUserId1())) {
					chatListModel.setLastMessage(conversation.getLastMessage());
					chatListModel.setLastMessageTime(conversation.getLastMessageTime());
					// Goes through the static singleton field, so the instance must still exist
					// (release not yet run).
					chatListModel.setUnreadMessagesCount(instance.getUnreadCount(chatListModel.getUserId2()));
					break;
				}
			}
		}

		Collections.sort(models, new Comparator<ChatListModel>() {

			@Override
			public int compare(ChatListModel lhs, ChatListModel rhs) {
				int value = 0;
				try {
					// Equal times compare as 0; otherwise the larger time goes first. A parse
					// error also yields 0 and is only logged.
					if (Long.valueOf(lhs.getLastMessageTime()).longValue() == Long.valueOf(rhs.getLastMessageTime())
							.longValue()) {
					} else {
						if (Long.valueOf((lhs.getLastMessageTime())) > Long.valueOf(rhs.getLastMessageTime())) {
							value = -1;
						} else {
							value = 1;
						}

					}

				} catch (NumberFormatException e) {
					Log.d("Inbox", e.getMessage() + "nfe");
				} catch (Exception e) {
					Log.d("Inbox", e.getMessage() + "erro");
				}
				return value;
			}
		});

	}

	/**
	 * Returns whichever of the two ids is not the signed-in user, comparing without case.
	 */
	private static String getFromUserId(String fromUserId, String toUserId) {

		if (!PrefsStore.getString("userId").equalsIgnoreCase(fromUserId)) {
			return fromUserId;
		}
		return toUserId;
	}

	/**
	 * For each unread message from another user, the local token is reset to "0" first and a seen
	 * receipt is then emitted. The local change is kept even when the socket is down and the
	 * receipt is not sent.
	 */
	public void markMessageSeen(List<ChatModel> messages) {
		for (ChatModel message : messages) {
			String userId = PrefsStore.getString("userId");
			if (!message.isMessageRead() && !message.getFromUserId().equals(userId)) {

				ChatPacket packet = new ChatPacket();

				packet.setService("MESSAGE_SEEN");
				packet.setFrom(userId);
				packet.setTo(message.getFromUserId());
				packet.setMessageid(message.getMessageId());
				packet.setTimestamp("" + System.currentTimeMillis());
				packet.setPayload(null);

				try {
					// mDatabaseHelper is used without getDatabase here, so an earlier database
					// call must already have set it.
					UpdateBuilder<PayLoad, Integer> updateBuilder = mDatabaseHelper.getPayloadDAO().updateBuilder();
					updateBuilder.updateColumnValue("insertedToken", String.valueOf(0)).where()
							.eq("messageId", message.getMessageId());
					updateBuilder.update();
				} catch (SQLException e) {

					e.printStackTrace();
				}
				JSONArray array = new JSONArray();
				array.put(new Gson().toJson(packet));
				if (isSocketConnected()) {
					getSocket().sendChatMessage("chatmessage", array);
				} else {

					showErrorInConnection();
					Log.d("Socket", "Socket not connected");
				}
			}
		}

	}

	/**
	 * Single-message form of the list version, with the same rule: the read flag is written
	 * locally before any network send.
	 */
	public void markMessageSeen(ChatModel message) {
		String userId = PrefsStore.getString("userId");
		if (!message.isMessageRead() && !message.getFromUserId().equals(userId)) {

			ChatPacket packet = new ChatPacket();

			packet.setService("MESSAGE_SEEN");
			packet.setFrom(userId);
			packet.setTo(message.getFromUserId());
			packet.setMessageid(message.getMessageId());
			packet.setTimestamp("" + System.currentTimeMillis());
			packet.setPayload(null);
			try {
				UpdateBuilder<PayLoad, Integer> updateBuilder = mDatabaseHelper.getPayloadDAO().updateBuilder();
				updateBuilder.updateColumnValue("insertedToken", String.valueOf(0)).where()
						.eq("messageId", message.getMessageId());
				updateBuilder.update();
			} catch (SQLException e) {

				e.printStackTrace();
			}
			JSONArray array = new JSONArray();

			array.put(new Gson().toJson(packet));
			if (isSocketConnected()) {
				Log.d("Socket", "Marking as sent");
				getSocket().sendChatMessage("chatmessage", array);
			} else {

				showErrorInConnection();
				Log.d("Socket", "Socket not connected");
			}
		}

	}

	/**
	 * Looks up every packet first, then deletes by message id. Only ChatPacket rows are removed;
	 * clearConversation also removes PayLoad rows.
	 */
	public int deleteMsgs(List<ChatModel> messages) {

		// The counter starts at -1, so n successful deletes return n - 1, and an empty list
		// returns -1.
		int count = -1;
		List<ChatPacket> packets = new ArrayList<ChatPacket>();

		for (ChatModel message : messages) {
			try {
				List<ChatPacket> chat = mDatabaseHelper.getMessageDAO().queryBuilder().where()
						.eq("messageid", message.getMessageId()).query();
				// get(0) on an empty result throws IndexOutOfBoundsException, which the
				// SQLException catch does not cover, so one unknown id ends the whole call.
				ChatPacket packet = chat.get(0);
				if (packet != null) {
					packets.add(packet);

				}

			} catch (SQLException e) {

				e.printStackTrace();
			}

		}
		for (ChatPacket packet : packets) {

			try {
				DeleteBuilder<ChatPacket, Integer> deleteBuilder = mDatabaseHelper.getMessageDAO().deleteBuilder();
				Where<ChatPacket, Integer> where = deleteBuilder.where();
				where.eq("messageid", packet.getMessageid());
				deleteBuilder.delete();

				count++;
				Log.d("Delete ted", packet.getMessageid());
			} catch (SQLException e) {

				e.printStackTrace();
			}

		}

		return count;
	}

	/**
	 * Payload rows are removed per packet before the packets themselves. The result is the number
	 * of packet rows deleted, or -1 when any step fails.
	 */
	public int clearConversation(String userId) {

		int count = -1;

		try {
			List<ChatPacket> packets = mDatabaseHelper.getMessageDAO().queryBuilder().where().eq("frm", userId).or()
					.eq("toUser", userId).query();
			for (ChatPacket packet : packets) {

				DeleteBuilder<PayLoad, Integer> deleteBuilder = mDatabaseHelper.getPayloadDAO().deleteBuilder();
				Where<PayLoad, Integer> where = deleteBuilder.where();
				where.eq("messageId", packet.getMessageid());
				deleteBuilder.delete();
			}

			DeleteBuilder<ChatPacket, Integer> deleteBuilder = mDatabaseHelper.getMessageDAO().deleteBuilder();
			Where<ChatPacket, Integer> where = deleteBuilder.where();
			where.eq("frm", userId).or().eq("toUser", userId);
			count = deleteBuilder.delete();

		} catch (SQLException e) {

			e.printStackTrace();
		}

		return count;
	}

	/**
	 * Collects messages whose payload is not yet marked sent, pairs each with its packet and keeps
	 * only those the signed-in user sent. The result is null on a query failure.
	 */
	public List<ChatPacket> getOfflineQueue() {
		getDatabase();
		try {

			Dao<ChatPacket, Integer> dao = mDatabaseHelper.getMessageDAO();

			List<PayLoad> load = mDatabaseHelper.getPayloadDAO().queryBuilder().where().eq("sent", false).query();

			List<ChatPacket> pendingPackets = new ArrayList<>();
			for (PayLoad p : load) {
				try {

					List<ChatPacket> packetChat = dao.queryBuilder().where().eq("messageid", p.getMessageId()).query();

					if (packetChat != null && packetChat.size() > 0) {
						ChatPacket chatPacket = packetChat.get(0);
						// Incoming messages also have unsent payload rows locally; this check
						// keeps them out of the resend queue.
						if (chatPacket.getFrom().equals(PrefsStore.getString("userId"))) {

							chatPacket.setPayload(p);
							pendingPackets.add(chatPacket);
						}

					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			return pendingPackets;
		} catch (SQLException e) {

			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Marks the payload sent and sets its token to "1", then tells every listener about the
	 * updated message. The calls come from the AsyncTask background thread.
	 */
	public void markAsSent(final PayLoad payLoad, final ChatPacket packet) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					UpdateBuilder<PayLoad, Integer> updateBuilder = mDatabaseHelper.getPayloadDAO().updateBuilder();
					updateBuilder.updateColumnValue("sent", true).where().eq("messageId", payLoad.getMessageId());
					updateBuilder.updateColumnValue("insertedToken", String.valueOf(1)).where()
							.eq("messageId", payLoad.getMessageId());
					updateBuilder.update();

					ChatModel model = convertToChatModel(packet);
					Log.d("Chat", "Size - " + messageListeners.size());
					for (ChatMessageListener listener : messageListeners) {
						Log.d("Chat", "Sent" + model.getMessage());
						listener.updateMessageStatus(model, packet.getTo());
					}

				} catch (SQLException e) {
					Log.d("Chat", "Sent - Error ");

					e.printStackTrace();
				}
				return null;

			}
		}.execute();

	}

	/**
	 * Replays the offline queue on a background thread. Packets are emitted and marked sent only
	 * while connected, so unsent ones stay queued for the next call.
	 */
	public void sendPendingMessages() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				List<ChatPacket> packets = getOfflineQueue();
				Log.e("Server size", "" + packets);
				if (packets != null && packets.size() > 0) {
					Log.e("Server size", "" + packets.size());

					for (ChatPacket packetOffline : packets) {
						ChatModel model = convertToChatModel(packetOffline);

						// Gift resends also copy sortId from the stored packet; text and image
						// resends leave it unset.
						if (model instanceof GiftChatModel) {
							ChatPacket packet = new ChatPacket();
							packet.setFrom(PrefsStore.getString("userId"));
							packet.setSortId(packetOffline.getSortId());
							packet.setTo(packetOffline.getTo());
							packet.setMessageid(packetOffline.getMessageid());
							packet.setService("MESSAGE");
							packet.setTimestamp(packetOffline.getTimestamp());
							packet.setPayload(packetOffline.getPayload());

							JSONArray array = new JSONArray();
							array.put(new Gson().toJson(packet));
							if (isSocketConnected()) {
								getSocket().sendChatMessage("chatmessage", array);
								markAsSent(packetOffline.getPayload(), packet);
							}

						} else {
							ChatPacket packet = new ChatPacket();
							packet.setFrom(PrefsStore.getString("userId"));
							packet.setTo(packetOffline.getTo());
							packet.setMessageid(packetOffline.getMessageid());
							packet.setService("MESSAGE");
							packet.setTimestamp(packetOffline.getTimestamp());
							packet.setPayload(packetOffline.getPayload());

							JSONArray array = new JSONArray();
							array.put(new Gson().toJson(packet));
							if (isSocketConnected()) {
								getSocket().sendChatMessage("chatmessage", array);
								markAsSent(packetOffline.getPayload(), packet);
							} else {
								Log.d("Server", "Socket not connected");
							}
						}
					}

				} else {
					Log.e("Server messages", "" + packets);
				}
				return null;

			}
		}.execute();

	}

	/**
	 * Runs connect on an AsyncTask thread so preference reads and the socket handshake stay off
	 * the caller's thread.
	 */
	class SocketAsync extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Log.d("Server", "do in background");
			connect();
			return null;
		}
	}

}
