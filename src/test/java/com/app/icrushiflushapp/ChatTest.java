/*
 * Drives the chat screens end to end under Robolectric against the live chat server and the REST
 * backend reached through TestSupport. It covers the inbox, sending and receiving over the app's
 * socket, read receipts, typing and presence, offline sending, notifications, the chat menus,
 * gifts and card sharing. A second socket.io client opened by play acts as the other user's phone
 * and queues every chatmessage packet it gets, and next filters that queue by service. The app's
 * socket, ChatManager and database helper are singletons, so signOutOfChat runs before and after
 * every test. until moves the main looper on while it polls, which gives both delayed main-thread
 * work and server round trips time to finish.
 */
package com.app.icrushiflushapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.icrushiflushapp.activities.ChatActivity;
import com.app.icrushiflushapp.activities.ChatProfileActivity;
import com.app.icrushiflushapp.activities.FullScreenMutualActivity;
import com.app.icrushiflushapp.activities.PersonalChatActivity;
import com.app.icrushiflushapp.localdata.DBHelper;
import com.app.icrushiflushapp.models.ChatModel;
import com.app.icrushiflushapp.models.GiftChatModel;
import com.app.icrushiflushapp.models.UserAuthModel;
import com.app.icrushiflushapp.socket.ChatManager;
import com.app.icrushiflushapp.socket.SocketIO;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.touch.AppDataRequests;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import io.socket.client.IO;
import io.socket.client.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Holds every socket opened by play, so close can disconnect them rather than leave them
     * connected into later tests.
     */
    private final List<Socket> sockets = new ArrayList<>();
    /**
     * Set by openChat so close can take the screen through pause, stop and destroy.
     */
    private ActivityController<PersonalChatActivity> chat;

    /**
     * The chat socket and database live in singletons; each test starts without them. (A socket
     * still connecting picks up the next user's query when it connects.)
     */
    @Before
    public void signOutOfChat() {
        if (SocketIO.getSingleton().isConnected()) SocketIO.getSingleton().stop();
        ChatManager.getInstance().closeAndExitDB();
        // After the database is closed, the ORMLite helper is cleared so the next getHelper cannot
        // hand back the previous test's helper.
        OpenHelperManager.setHelper(null);
        // An empty list replaces the message listeners that screens of earlier tests registered.
        ChatManager.getInstance().setMessageListeners(new ArrayList<>());
    }

    @After
    public void close() {
        for (Socket socket : sockets) socket.disconnect();
        // finally makes sure the singletons are reset even when tearing down the screen throws.
        try {
            if (chat != null) chat.pause().stop().destroy();
        } finally {
            signOutOfChat();
        }
    }

    /**
     * Signed in and past onboarding (which also stores the nickname and the sought gender), as a
     * user the server counts as subscribed to chat, with the server's update list taken in as the
     * app does at its start.
     */
    private static UserAuthModel signIn(String name, String gender) {
        UserAuthModel user = TestSupport.signIn(name, gender);
        // The sought gender is always the opposite of the user's own.
        PrefsStore.putString("seekingGender", gender.equals("male") ? "female" : "male");
        PrefsStore.putString("nickName", name);
        // Marks this user as subscribed on the server with status 1 before the update list is
        // fetched.
        TestSupport.post("subscription/updatesubscription", "userId", user.getUserId(),
                "subscribedId", "com.icrushiflush.chat.month", "subscribeStatus", "1");
        ICrushIFlushApp app = ICrushIFlushApp.getInstance();
        // The app object is passed for all three arguments. The wait then lasts until the fetched
        // list has written subsOne into PrefsStore.
        AppDataRequests.fetchUpdates(app, app, app);
        until(() -> PrefsStore.getString("subsOne") != null);
        return user;
    }

    /** The other user's phone: a socket.io client signed in as that user, collecting its chat packets. */
    private Socket play(UserAuthModel user, BlockingQueue<JSONObject> received) {
        IO.Options options = new IO.Options();
        // forceNew gives each call its own connection instead of sharing one with the app's socket
        // to the same host.
        options.forceNew = true;
        // The token sent is the absolute difference between the numeric user id and the token; for
        // example, id 10 and token 35 give 25. Both must parse as longs, or NumberFormatException
        // ends the test.
        options.query = "userid=" + user.getUserId() + "&token="
                + Math.abs(Long.parseLong(user.getUserId()) - Long.parseLong(user.getToken()));
        try {
            Socket socket = IO.socket("http://chat.service.example:7072", options);
            // The callback runs on the socket's own thread, so packets go into a thread-safe queue
            // that the test thread drains.
            socket.on("chatmessage", args -> received.add(json(String.valueOf(args[0]))));
            socket.connect();
            sockets.add(socket);
            // Connecting first means no packet the app sends later is lost before the listener is
            // attached to a live connection.
            until(socket::connected);
            return socket;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Wraps the checked JSONException so the parse can run inside a socket callback.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits while the app's clock runs on, so its timed tasks (last seen every 5 s) come due. */
    private static void until(BooleanSupplier condition) {
        // Each round moves the main looper's clock on 100 ms and then sleeps 20 ms of real time,
        // so both scheduled main-thread tasks and replies arriving on network threads can
        // progress. After 30 s of real time, the final check fails the test with a message rather
        // than hanging.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    private static JSONObject next(BlockingQueue<JSONObject> received, String service) {
        List<JSONObject> found = new ArrayList<>();
        until(() -> {
            // Drains everything queued so far and keeps only packets of the wanted service;
            // packets of other services are thrown away, not saved for a later call.
            for (JSONObject o; (o = received.poll()) != null; ) if (service.equals(o.optString("service"))) found.add(o);
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** Tells the host which screen is on top (Robolectric keeps no task list of its own). */
    private static void onTop(Class<? extends Activity> screen) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, screen);
        // Replaces the whole task list with this one entry, so any earlier top screen is
        // forgotten.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private PersonalChatActivity openChat(UserAuthModel other, String name) {
        onTop(PersonalChatActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalChatActivity.class)
                .putExtra("toUserID", other.getUserId()).putExtra("toUserName", name);
        // The controller is stored before setup, so close still tears the screen down if setup
        // throws.
        chat = Robolectric.buildActivity(PersonalChatActivity.class, intent);
        shadowOf(chat.get()).setIsTaskRoot(false);  // opened over the inbox
        return chat.setup().get();
    }

    /**
     * Types into the message box and clicks the send view, so sending goes through the screen's
     * own path.
     */
    private static void send(PersonalChatActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.edtMsg)).setText(text);
        screen.findViewById(R.id.imgSend).performClick();
    }

    private static ChatModel row(PersonalChatActivity screen, int position) {
        // Reads from the adapter rather than from child views, so rows count even before the list
        // is laid out.
        return (ChatModel) ((ListView) screen.findViewById(R.id.lstPersonalChat)).getAdapter().getItem(position);
    }

    private static int rows(PersonalChatActivity screen) {
        return ((ListView) screen.findViewById(R.id.lstPersonalChat)).getAdapter().getCount();
    }

    private static String packet(String service, String from, String to, String id, String message) {
        // Builds a chat packet by plain concatenation with no escaping, so ids and message text
        // must not contain quotes or backslashes. A null message leaves out the payload, as for
        // MESSAGE_SEEN.
        return "{\"service\":\"" + service + "\",\"from\":\"" + from + "\",\"to\":\"" + to + "\",\"messageid\":\"" + id
                + "\",\"timestamp\":\"" + System.currentTimeMillis() + "\""
                + (message == null ? "" : ",\"payload\":{\"message\":\"" + message + "\",\"messageType\":0}") + "}";
    }

    @Test
    public void inboxListsTheConversationAndFiltersByName() {
        TestSupport.reset();
        UserAuthModel me = signIn("Asha", "female");
        UserAuthModel ravi = TestSupport.newUser("Ravi", "male");
        TestSupport.newUser("Meera", "female");
        // The message is posted straight to the server, so the inbox has to fetch it rather than
        // receive it over a socket.
        TestSupport.post("useraction/send_message", "fromUserId", ravi.getUserId(), "toUserId", me.getUserId(),
                "message", "hello Asha");

        onTop(ChatActivity.class);
        ChatActivity inbox = Robolectric.buildActivity(ChatActivity.class, new Intent()).setup().get();
        ListView list = inbox.findViewById(R.id.lstChat);
        until(() -> list.getAdapter().getCount() == 1);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.txtChatName);
        assertEquals("Ravi", name.getText().toString());

        ((EditText) inbox.findViewById(R.id.edtSearch)).setText("zz");
        // The filter applies as soon as the text changes: a string matching no name empties the
        // list.
        assertEquals(0, list.getAdapter().getCount());
        ((EditText) inbox.findViewById(R.id.edtSearch)).setText("rav");
        // A lower-case prefix of the name brings the row back, so matching ignores case.
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PersonalChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ravi.getUserId(), open.getStringExtra("toUserID"));
    }

    @Test
    public void inboxFetchesOnTheAppsRequestQueueWithoutNewThreads() {
        TestSupport.reset();
        UserAuthModel me = signIn("Asha", "female");
        TestSupport.post("useraction/send_message", "fromUserId", TestSupport.newUser("Ravi", "male").getUserId(),
                "toUserId", me.getUserId(), "message", "hello Asha");
        // Creating the request queue before counting puts its dispatcher threads in the baseline,
        // so the assertion shows the inbox adds none.
        ICrushIFlushApp.getInstance().getRequestQueue();
        long dispatchers = TestSupport.volleyThreads();

        onTop(ChatActivity.class);
        ListView list = Robolectric.buildActivity(ChatActivity.class, new Intent()).setup().get().findViewById(R.id.lstChat);
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals(dispatchers, TestSupport.volleyThreads());
    }

    @Test
    public void messagesGoBothWaysAndTheSentOneTurnsRead() {
        TestSupport.reset();
        UserAuthModel me = signIn("Asha", "female");
        UserAuthModel ravi = TestSupport.newUser("Ravi", "male");
        BlockingQueue<JSONObject> atRavi = new LinkedBlockingQueue<>();
        Socket ravisPhone = play(ravi, atRavi);
        PersonalChatActivity screen = openChat(ravi, "Ravi");
        until(() -> ChatManager.getInstance().isSocketConnected());

        send(screen, "   ");
        // Text of spaces only adds no row.
        assertEquals(0, rows(screen));
        send(screen, "hi Ravi");
        JSONObject got = next(atRavi, "MESSAGE");
        assertEquals(me.getUserId(), got.optString("from"));
        assertEquals("hi Ravi", got.optJSONObject("payload").optString("message"));
        // A message sent while connected shows read status 1; the offline test below sees 2 until
        // the message goes out.
        assertEquals(1L, row(screen, 0).getReadStatus());
        until(() -> ChatManager.getInstance().getMessages(ravi.getUserId()).size() == 1);

        // The other phone reports the message as seen, using the id it arrived with.
        ravisPhone.emit("chatmessage", packet("MESSAGE_SEEN", ravi.getUserId(), me.getUserId(), got.optString("messageid"), null));
        TextView lastSeen = screen.findViewById(R.id.txtLastSeen);
        // The typing event carries only the recipient's id.
        ravisPhone.emit("typing", "{\"to\":\"" + me.getUserId() + "\"}");
        until(() -> "typing...".equals(lastSeen.getText().toString()));
        ravisPhone.emit("chatmessage", packet("MESSAGE", ravi.getUserId(), me.getUserId(), "r1", "hello Asha"));
        until(() -> rows(screen) == 2);
        // Once a message arrives, the header goes back to Online; trim allows for surrounding
        // spaces.
        assertEquals("Online", lastSeen.getText().toString().trim());
        assertEquals("hello Asha", row(screen, 1).getMessage());
        // Receiving a message while its chat is open makes the app send MESSAGE_SEEN back with
        // that message's id.
        assertEquals("r1", next(atRavi, "MESSAGE_SEEN").optString("messageid"));
        until(() -> row(screen, 0).isMessageRead());

        // The stored copy must carry the read flag too, not only the row; index 0 is the message
        // this side sent first.
        until(() -> {
            List<ChatModel> stored = ChatManager.getInstance().getMessages(ravi.getUserId());
            return stored.size() == 2 && stored.get(0).isMessageRead();
        });
    }

    @Test
    public void aPresencePacketWithNoServiceStillShowsTheLastSeen() throws Exception {
        TestSupport.reset();
        UserAuthModel me = signIn("Asha", "female");
        UserAuthModel ravi = TestSupport.newUser("Ravi", "male");
        PersonalChatActivity screen = openChat(ravi, "Ravi");
        // Calls ChatManager directly with a packet that has no service field. isonline 1 with an
        // empty lastseen must still give Online.
        ChatManager.getInstance().onJSON(new JSONObject("{\"from\":\"" + ravi.getUserId() + "\",\"to\":\""
                + me.getUserId() + "\",\"isonline\":\"1\",\"lastseen\":\"\"}"));
        // Runs whatever was posted to the main looper before the header is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Online", ((TextView) screen.findViewById(R.id.txtLastSeen)).getText().toString().trim());
    }

    @Test
    public void aStopBeforeAnyStartLeavesTheNextStartConnecting() {
        TestSupport.reset();
        // the first stop ends any socket an earlier test left; the second finds none started
        SocketIO.getSingleton().stop();
        SocketIO.getSingleton().stop();
        // The connect check below shows the repeated stops still left the socket singleton able to
        // start.
        signIn("Asha", "female");
        openChat(TestSupport.newUser("Ravi", "male"), "Ravi");
        until(() -> ChatManager.getInstance().isSocketConnected());
    }

    @Test
    public void aMessageWithNoRunningTaskPostsItsNotification() {
        TestSupport.reset();
        UserAuthModel me = signIn("Asha", "female");
        UserAuthModel ravi = TestSupport.newUser("Ravi", "male");
        Socket ravisPhone = play(ravi, new LinkedBlockingQueue<>());
        openChat(ravi, "Ravi");
        until(() -> ChatManager.getInstance().isSocketConnected());
        // the app's task is gone while its chat socket still runs
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.emptyList());

        // With no task on top, the app has no visible screen to show the message in.
        ravisPhone.emit("chatmessage", packet("MESSAGE", ravi.getUserId(), me.getUserId(), "r1", "hello Asha"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected for the single message.
        until(() -> shadowOf(notifications).size() == 1);
    }

    @Test
    public void aMessageWrittenOfflineGoesOutOnConnect() {
        TestSupport.reset();
        UserAuthModel me = signIn("Asha", "female");
        UserAuthModel ravi = TestSupport.newUser("Ravi", "male");
        BlockingQueue<JSONObject> atRavi = new LinkedBlockingQueue<>();
        play(ravi, atRavi);
        PersonalChatActivity screen = openChat(ravi, "Ravi");

        // The message is sent before the app's socket has connected.
        assertTrue(!ChatManager.getInstance().isSocketConnected());
        send(screen, "are you there?");
        // Read status 2 marks the message as waiting. The next lines then show it still reaches
        // the other phone once the socket connects, and the row turns 1.
        assertEquals(2L, row(screen, 0).getReadStatus());

        JSONObject got = next(atRavi, "MESSAGE");
        assertEquals(me.getUserId(), got.optString("from"));
        assertEquals("are you there?", got.optJSONObject("payload").optString("message"));
        until(() -> row(screen, 0).getReadStatus() == 1L);
    }

    @Test
    public void clearEmptiesTheConversation() throws Exception {
        TestSupport.reset();
        signIn("Asha", "female");
        UserAuthModel ravi = TestSupport.newUser("Ravi", "male");
        PersonalChatActivity screen = openChat(ravi, "Ravi");
        send(screen, "first");
        send(screen, "second");
        until(() -> ChatManager.getInstance().getMessages(ravi.getUserId()).size() == 2);

        // Declining the flush dialog must leave the chat and its messages in place for the clear
        // that follows.
        shadowOf(screen).clickMenuItem(R.id.menuFlush);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        shadowOf(screen).clickMenuItem(R.id.menuClear);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertEquals(0, rows(screen));
        assertEquals(0, ChatManager.getInstance().getMessages(ravi.getUserId()).size());
        // All three stores must be empty: the adapter, ChatManager's messages and the whole
        // payload table.
        assertEquals(0, OpenHelperManager.getHelper(screen, DBHelper.class).getPayloadDAO().countOf());
    }

    @Test
    public void chatProfileShowsTheOtherUserFromTheServerAndBackReturnsToTheChat() {
        TestSupport.reset();
        signIn("Asha", "female");
        UserAuthModel ravi = TestSupport.newUser("Ravi Kumar", "male");
        PersonalChatActivity screen = openChat(ravi, "Ravi Kumar");

        shadowOf(screen).clickMenuItem(R.id.menuView);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatProfileActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ChatProfileActivity> profile = Robolectric.buildActivity(ChatProfileActivity.class, open).setup();
        TextView name = profile.get().findViewById(R.id.txtUserName);
        until(() -> "Ravi Kumar".equals(name.getText().toString()));

        // Back from the profile must start no new screen, because the chat is still below it.
        profile.get().onBackPressed();
        profile.pause().stop().destroy();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void giftsGoBothWaysAndAReceivedOneOpensFullScreenWithItsCredits() {
        TestSupport.reset();
        UserAuthModel me = signIn("Asha", "female");
        UserAuthModel ravi = TestSupport.newUser("Ravi", "male");
        ICrushIFlushApp.getInstance().fetchGifts();
        // Waits until six gifts are built from the server's list, then sets 500 credits so the
        // cost of a gift can be checked.
        until(() -> ICrushIFlushApp.getInstance().buildGiftList(ICrushIFlushApp.getInstance()).size() == 6);
        PrefsStore.putLong("cashInHand", 500);
        BlockingQueue<JSONObject> atRavi = new LinkedBlockingQueue<>();
        Socket ravisPhone = play(ravi, atRavi);
        PersonalChatActivity screen = openChat(ravi, "Ravi");
        until(() -> ChatManager.getInstance().isSocketConnected());

        screen.findViewById(R.id.imgAttachGift).performClick();
        // Item 1 of the grid goes out with imageId 2, and sending it takes 100 off the 500
        // credits.
        shadowOf((GridView) screen.findViewById(R.id.grid_view)).performItemClick(1);
        screen.findViewById(R.id.imgGiftSend).performClick();
        JSONObject sent = next(atRavi, "MESSAGE").optJSONObject("payload");
        assertEquals(1, sent.optInt("messageType"));
        assertEquals("2", sent.optString("imageId"));
        assertEquals(400, PrefsStore.getLong("cashInHand"));

        // A received gift is made by swapping the text type 0 for type 1 with imageId 3; the empty
        // message keeps the payload present. Receiving it leaves the balance at 500.
        ravisPhone.emit("chatmessage", packet("MESSAGE", ravi.getUserId(), me.getUserId(), "g1", "")
                .replace("\"messageType\":0", "\"messageType\":1,\"imageId\":\"3\""));
        until(() -> rows(screen) == 2);
        assertTrue(row(screen, 1) instanceof GiftChatModel);
        assertEquals(500, PrefsStore.getLong("cashInHand"));

        shadowOf((ListView) screen.findViewById(R.id.lstPersonalChat)).performItemClick(1);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity full = Robolectric.buildActivity(FullScreenMutualActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The full-screen view opened from the received gift shows its credits in the right-hand
        // label.
        assertEquals("100 cF", ((TextView) full.findViewById(R.id.txtRightLabel)).getText().toString());
    }

    @Test
    public void theShareOfACardSendsTheReferrersText() throws Exception {
        TestSupport.reset();
        UserAuthModel me = signIn("Asha", "female");
        Context app = RuntimeEnvironment.getApplication();
        // The referrer goes to the app's own package. Its utm_source, with + read as a space, must
        // start the shared text.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=Crush+with+me&utm_campaign=spring"));
        // WhatsApp is on the device, and the device's image store takes the snapshot the share attaches
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsApp, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        shadowOf(app.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new ByteArrayOutputStream());
        UserAuthModel ravi = TestSupport.newUser("Ravi", "male");
        // messageType 3 with a JSON header makes this message show as a card with a share view.
        TestSupport.post("useraction/send_message", "fromUserId", ravi.getUserId(), "toUserId", me.getUserId(),
                "messageType", "3", "message", "{\"header\":\"Hi Asha\"}");
        PersonalChatActivity screen = openChat(ravi, "Ravi");
        ListView list = screen.findViewById(R.id.lstPersonalChat);
        // getChildCount counts laid-out rows, so this waits until the card is drawn, not merely
        // loaded.
        until(() -> list.getChildCount() == 1);

        list.getChildAt(0).findViewById(R.id.layoutShare).performClick();
        // The share is started from the chat screen, so it is read from that screen's shadow.
        Intent shared = shadowOf(screen).getNextStartedActivity();
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Crush with me - "));
    }

    @Test
    public void longPressDeleteRemovesOnlyTheChosenMessage() {
        TestSupport.reset();
        signIn("Asha", "female");
        UserAuthModel ravi = TestSupport.newUser("Ravi", "male");
        PersonalChatActivity screen = openChat(ravi, "Ravi");
        send(screen, "one");
        send(screen, "two");
        until(() -> ChatManager.getInstance().getMessages(ravi.getUserId()).size() == 2);

        ListView list = screen.findViewById(R.id.lstPersonalChat);
        // The long-click listener is called directly with a null view; position 0 is the first
        // message sent.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The delete view sits in the window's decor, outside the screen's content view, so it is
        // looked up there.
        screen.getWindow().getDecorView().findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertEquals(1, rows(screen));
        assertEquals("two", row(screen, 0).getMessage());
        List<ChatModel> stored = ChatManager.getInstance().getMessages(ravi.getUserId());
        assertEquals(1, stored.size());
        assertEquals("two", stored.get(0).getMessage());
    }

    @Test
    public void flushTellsTheServerAndLeavesTheChat() {
        TestSupport.reset();
        UserAuthModel me = signIn("Asha", "female");
        UserAuthModel ravi = TestSupport.newUser("Ravi", "male");
        PersonalChatActivity screen = openChat(ravi, "Ravi");

        shadowOf(screen).clickMenuItem(R.id.menuFlush);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // Confirming the flush finishes the chat without opening another screen, and the server's
        // profile then counts one flush sent.
        until(screen::isFinishing);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(TestSupport.post("userprofile/selectuserprofilebyid/" + me.getUserId()).contains("\"totalFlushSent\":1"));
    }
}
