/*
 * The database read runs on the background thread and the cache write on the main thread. userId
 * is set in doInBackground and read again in onPostExecute.
 */
package com.app.icrushiflushapp.tasks;

import android.os.AsyncTask;

import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.models.ChatModel;
import com.app.icrushiflushapp.socket.ChatManager;

import java.util.List;

/**
 * Reads the latest messages (up to 50) exchanged with one user from the local chat database and
 * puts them into the app's chat cache, so the chat screen opens with them. Nothing is cached for a
 * user with no stored messages or for a null id.
 */
public class ChatLoadTask extends AsyncTask<String, Void, List<ChatModel>> {

    private String userId;

    @Override
    protected List<ChatModel> doInBackground(String... params) {
        userId = params[0];
        if (userId == null) {
            return null;
        }
        // Nothing is written here; only onPostExecute touches the shared cache, and it does so on
        // the main thread.
        return ChatManager.getInstance().getLimitedMessages(userId, true, 0);
    }

    @Override
    protected void onPostExecute(List<ChatModel> messages) {
        // An empty list is handled like null, so no empty entry is ever written to the cache.
        if (messages != null && messages.size() > 0) {
            ICrushIFlushApp.getInstance().putChatMessages(userId, messages);
        }
    }
}
