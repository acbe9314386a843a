/*
 * Shows the user's chat inbox as a searchable list inside a ChatActivity, and opens a
 * PersonalChatActivity for a tapped conversation. Data comes from two places: Volley POST
 * requests, whose answers return through onResponse, and the local store behind ChatManager, which
 * LoadInboxTask reads on resume and whenever ChatManager reports a new inbox entry. Every path
 * ends in updateList, which works on each row on a background thread. Then, on the main thread, it
 * replaces allChats, sorts it, copies it into filteredChats and hands it to the app-wide chat
 * list. allChats holds the whole inbox and filteredChats is what the adapter draws, so search only
 * ever rebuilds filteredChats.
 */
package com.app.icrushiflushapp.profile;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestCodeListeners;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.ChatActivity;
import com.app.icrushiflushapp.activities.PersonalChatActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseFragment;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.ChatListModel;
import com.app.icrushiflushapp.models.ChatListResponseModel;
import com.app.icrushiflushapp.models.ChatModel;
import com.app.icrushiflushapp.models.ImageChatModel;
import com.app.icrushiflushapp.socket.ChatManager;
import com.app.icrushiflushapp.tasks.ChatLoadTask;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;

import com.google.gson.Gson;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as both the success and the error listener for its own Volley requests. It is also a
 * ChatManager message listener, but only while registered between onResume and onPause.
 */
public class ChatListFragment extends BaseFragment implements View.OnClickListener, RequestCodeListeners.ErrorListener,
        RequestCodeListeners.Listener<ChatListResponseModel>, ChatManager.ChatMessageListener {
    public static int refreshIntervalMs = 5000;



    private ChatActivity activity;
    private LinearLayout progressLayout;
    private ListView listView;
    private TextView emptyView;
    /**
     * The complete, sorted inbox: the source that filters are rebuilt from, and what the error
     * paths check to decide whether anything is on screen.
     */
    private ArrayList<ChatListModel> allChats;
    /**
     * The rows the adapter shows, only ever filled from allChats. Click positions index into it,
     * so every change must be followed by adapter.notifyDataSetChanged.
     */
    private ArrayList<ChatListModel> filteredChats;
    private ChatListAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Both requests are kept as fields so onDestroy can cancel them; either may still be null if
     * that fetch never ran.
     */
    private GsonRequest<ChatListResponseModel> inboxRequest;
    private GsonRequest<ChatListResponseModel> totalRequest;
    private Handler handler = new Handler();
    private Handler uiHandler = new Handler();
   /**
    * Any message posted here just redraws the list from filteredChats; the message itself carries
    * no data.
    */
   Handler updateHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            Log.e("inbox update","handler called");
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * The lists exist before any view or callback can touch them. The cast throws
     * ClassCastException if the host activity is not a ChatActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allChats = new ArrayList<>();
        filteredChats = new ArrayList<>();
        activity = (ChatActivity) getActivity();
    }

    /**
     * Builds the list screen with the progress layout visible; it stays up until a response, an
     * error or cached data hides it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsTracker.trackScreen(getString(R.string.ga_inbox));

        View view = inflater.inflate(R.layout.fragment_chat_list, null);
        progressBar = (ProgressBar) view.findViewById(R.id.pg);
        // SRC_IN keeps the spinner's shape and replaces only its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_primary_green), PorterDuff.Mode.SRC_IN);
        progressLayout = (LinearLayout) view.findViewById(R.id.mProgressBar);
        progressLayout.setVisibility(View.VISIBLE);
        listView = (ListView) view.findViewById(R.id.lstChat);
        emptyView = (TextView) view.findViewById(android.R.id.empty);

        emptyView.setText(getString(R.string.no_matches));
        // ListView shows emptyView by itself whenever the adapter count is zero, so the "no
        // matches" text covers both an empty inbox and a search with no hits.
        listView.setEmptyView(emptyView);
        AppUtils.applyRegularFont(getActivity(), emptyView);
        adapter = new ChatListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Taps on flushed rows do nothing; getView also draws those rows disabled.
                if(!filteredChats.get(position).isFlushed()) {
                    Bundle data = new Bundle();
                    // These keys are what PersonalChatActivity reads. "lastSeen" carries the row's
                    // last message time, not a separate presence value.
                    data.putString("fromUserID", filteredChats.get(position).getUserId1());
                    data.putString("toUserID", filteredChats.get(position).getUserId2());
                    data.putString("toUserImage", filteredChats.get(position).getUserImg());
                    data.putString("toUserName", filteredChats.get(position).getUserName2());
                    data.putString("lastSeen", filteredChats.get(position).getLastMessageTime());
                    data.putLong("lastSequence", filteredChats.get(position).getLastSequence());
                    data.putInt("unread", filteredChats.get(position).getUnreadMessagesCount());
                    data.putString("fromUserName", PrefsStore.getString("nickName"));

                    // The unread count is already copied into the bundle, so clearing it here
                    // hides the badge at once and the chat screen still receives the number.
                    filteredChats.get(position).clearUnreadMessagesCount();
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent(activity, PersonalChatActivity.class);
                    intent.putExtras(data);
                    startActivity(intent);
                    AppUtils.getAppVersionCode(getActivity());
                }
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Null or empty text restores the full inbox. Any other text is matched against getUserName2
     * in applyFilter.
     */
    public void search(String text) {
        if (!TextUtils.isEmpty(text)) {
            applyFilter(text);
        } else {
            filteredChats.clear();
            filteredChats.addAll(allChats);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * If ChatManager already holds inbox data, only changes since the stored inbox update time are
     * requested. Otherwise the full list is fetched, which shows the spinner.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (ICrushIFlushApp.getInstance().ratingCounter > 0) {
            ICrushIFlushApp.getInstance().ratingCounter = 0;
        }

        if (ChatManager.getInstance().ifInboxHasData()) {
            fetchInboxUpdates();
        } else {
            fetchAllMessages();
        }
    }

    /**
     * The listener is registered before loading, so an entry that arrives while the load runs
     * starts another reload. The app-wide cached list is shown at once and the spinner hidden;
     * LoadInboxTask then rereads the local store and replaces it.
     */
    @Override
    public void onResume() {
        super.onResume();
        ChatManager.getInstance().addMessageListener(this);
        if (ICrushIFlushApp.getInstance().getChatList().size() > 0) {
            allChats.clear();
            allChats.addAll(ICrushIFlushApp.getInstance().getChatList());
            if (allChats.size() > 0) {
                Collections.sort(allChats);
            }
            filteredChats.clear();
            filteredChats.addAll(allChats);
            adapter.notifyDataSetChanged();
            progressLayout.setVisibility(View.GONE);
        }
        new LoadInboxTask().execute();
        activity.resetBackPressHandled();
    }

    /**
     * Both sides are lowercased with the default locale, so the query "an" matches both "Anna" and
     * "Joan". A row whose getUserName2 is null throws inside the try and is left out of the
     * results.
     */
    private void applyFilter(CharSequence query) {
        filteredChats.clear();
        for (ChatListModel chat : allChats) {
            try {

                if (chat.getUserName2().toLowerCase(Locale.getDefault())
                        .contains(query.toString().toLowerCase(Locale.getDefault()))) {
                    filteredChats.add(chat);
                }
            } catch (Exception e) {

            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        ChatManager.getInstance().removeMessageListener(this);
        super.onPause();
    }

    /**
     * With nothing loaded, a timeout closes the activity, because there is no list to fall back
     * on; with rows loaded it only shows a toast. Other errors show a toast only while the inbox
     * is empty. isAdded keeps showToast from running on a detached fragment.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        progressLayout.setVisibility(View.GONE);
        if (error instanceof TimeoutError) {
            if (isAdded() && allChats != null && allChats.size() == 0) {
                showToast("Request timed out. Please try again!");
                activity.finish();
            } else {
                showToast("Request timed out!");
            }
        } else if (isAdded() && allChats != null && allChats.size() == 0) {
            showToast( "Oops something went wrong");
        }
    }

    /**
     * A null body closes the whole chat screen, not just this list.
     */
    @Override
    public void onResponse(final ChatListResponseModel response, final int requestCode) {
        progressLayout.setVisibility(View.GONE);
        if (response == null) {
            showToast( "Oops chat went wrong");
            activity.finish();
            return;
        }
        // 21: full message list, 34: inbox updates
        if (requestCode == 21) {
            AppUtils.logMessage("Alarm","Got data");
            if (this != null && isAdded()) {

                // The server's preview text, time and unread count are blanked on every row.
                // updateList then calls ChatManager.getLatestMessage on each row before anything
                // is drawn.
                for (ChatListModel chatList : response.getMessageList()) {
                    chatList.setLastMessage("");
                    chatList.setLastMessageTime("");
                    chatList.setUnreadMessagesCount(0);
                }
                try {
                    // Stamping the current time here makes the next fetchInboxUpdates send it as
                    // latestUpdateTime, so only changes after this full fetch are requested.
                    ICrushIFlushApp.getInstance().setInboxUpdateTime(AppUtils.getCurrentTimeSeconds());
                    updateList(response.getMessageList());
                    // Writes the same rows into ChatManager's store off the main thread,
                    // separately from updateList's own background pass.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            ChatManager.getInstance().insertInboxList(response.getMessageList());
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }
                    }.execute();
                } catch (Exception e) {
                }
            }
        } else if (requestCode == 34) {
            //updating inbox when we get new message
            ICrushIFlushApp.getInstance().setInboxUpdateTime(response.getCurrentTime());
            // The server's current time, stored just above, becomes the next latestUpdateTime. An
            // empty update list stops here without touching the screen; otherwise InsertInboxTask
            // stores the entries and redraws.
            if (response.getMessageList() != null && response.getMessageList().size() > 0) {
                new InsertInboxTask().execute(response.getMessageList());
            }
        }
    }

    @Override
    public void onResponse(Map<String, String> response, int requestCode) {

    }

    @Override
    public void onChatMessage(ChatModel message) {

    }

    /**
     * uiHandler was made with the looper of the thread that built the fragment, so posting through
     * it starts LoadInboxTask there, whatever thread the callback came in on. The incoming
     * chatMessage is not used; the whole inbox is reread from ChatManager.
     */
    @Override
    public void onChatMessage(ChatListModel chatMessage) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                new LoadInboxTask().execute();
            }
        });


    }

    @Override
    public void updateMessageStatus(ChatModel message, String status) {

    }

    @Override
    public void updateTypingStatus(String fromUserID) {

    }

    @Override
    public void onLastSeen(String lastSeen) {

    }

    /**
     * A null or empty list changes nothing, so an empty store never wipes rows already shown. The
     * input is copied into a new list first: when fetchAllMessages passes allChats itself, the
     * clear in onPostExecute would otherwise empty the list being added back.
     */
    public void updateList(List<ChatListModel> response) {
        AppUtils.logMessage("Alarm","update data");
        if (response != null && response.size() > 0) {
            new AsyncTask<List<ChatListModel>, Void, ArrayList<ChatListModel>>() {
                @Override
                protected ArrayList<ChatListModel> doInBackground(List<ChatListModel>... params) {
                    ArrayList<ChatListModel> chats = new ArrayList<>();
                    chats.addAll(params[0]);
                    for (ChatListModel model : chats) {
                        ChatManager.getInstance().getLatestMessage(model);
                    }
                    return chats;
                }

                @Override
                protected void onPostExecute(ArrayList<ChatListModel> chats) {
                    super.onPostExecute(chats);
                    // The spinner is hidden even when the background pass returns no rows.
                    progressLayout.setVisibility(View.GONE);
                    if (chats != null && chats.size() > 0) {
                        allChats.clear();
                        allChats.addAll(chats);
                        // Sorting uses ChatListModel's own Comparable ordering, so the order of
                        // rows from the server or the store is not kept.
                        Collections.sort(allChats);
                        filteredChats.clear();
                        filteredChats.addAll(allChats);
                        adapter.notifyDataSetChanged();
                        // onResume reads this app-wide list to show rows at once the next time the
                        // screen resumes.
                        ICrushIFlushApp.getInstance().setChatList(allChats);

                    }
                }
            }.execute(response);
        }
    }


    /**
     * Does nothing when offline and shows no spinner. DefaultRetryPolicy here means a 20000 ms
     * timeout, one retry and a backoff multiplier of 1.0.
     */
    private void fetchInboxUpdates() {
        if (AdHelper.isNetworkConnected(activity)) {
            inboxRequest = new GsonRequest<>(Request.Method.POST,
                    "http://api.chat.example:8082/api-rest/index.php/useraction/retrieveinboxupdate", this, this, 34, ChatListResponseModel.class);
            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("fromUserId", PrefsStore.getString("userId"));
            postParams.put("latestUpdateTime", ICrushIFlushApp.getInstance().getInboxUpdateTime());
            inboxRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
            inboxRequest.setParams(postParams);
            ICrushIFlushApp.getInstance().getRequestQueue().add(inboxRequest);
        }
    }

    /**
     * Offline, it shows an alert and falls back to allChats, or closes the activity if allChats is
     * empty. onViewCreated runs before onResume fills allChats, so the first offline opening
     * normally finds it empty and closes.
     */
    private void fetchAllMessages() {
        if (AdHelper.isNetworkConnected(activity)) {
            progressLayout.setVisibility(View.VISIBLE);
            totalRequest = new GsonRequest<>(Request.Method.POST,
                    "http://api.chat.example:8082/api-rest/index.php/useraction/retrievetotalmessageupdated/", this, this, 21, ChatListResponseModel.class);
            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("fromUserId", PrefsStore.getString("userId"));
            totalRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
            totalRequest.setParams(postParams);
            ICrushIFlushApp.getInstance().getRequestQueue().add(totalRequest);

        } else {
            AdHelper.showAlert(activity, getString(R.string.no_internet));
            if (allChats.size() > 0) {
                progressLayout.setVisibility(View.GONE);
                updateList(allChats);
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Requests still queued would otherwise report back to a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.cancelRequest(inboxRequest);
        AppUtils.cancelRequest(totalRequest);
    }

    /**
     * Reads the stored inbox off the main thread and passes it to updateList, which starts a
     * second background pass, so each reload takes two hops. A cancelled task returns an empty
     * list, which updateList ignores.
     */
    class LoadInboxTask extends AsyncTask<Void, Void, List<ChatListModel>> {
        @Override
        protected List<ChatListModel> doInBackground(Void... params) {
            if (!isCancelled()) {
                return ChatManager.getInstance().getInboxList();
            }
            return new ArrayList<>();
        }

        @Override
        protected void onPostExecute(List<ChatListModel> chatListModels) {
            super.onPostExecute(chatListModels);
            cancel(false);
            updateList(chatListModels);
        }
    }

    /**
     * Writes each update entry into the store one by one, then rereads the whole stored inbox.
     * pendingChats is created in onPreExecute, filled in doInBackground and read again in
     * onPostExecute.
     */
    class InsertInboxTask extends AsyncTask<List<ChatListModel>, Void, List<ChatListModel>> {
        List<ChatListModel> pendingChats;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pendingChats = new ArrayList<>();
        }

        @Override
        protected List<ChatListModel> doInBackground(List<ChatListModel>... params) {
            pendingChats.addAll(params[0]);
            for (ChatListModel chat : pendingChats) {
                ChatManager.getInstance().insertInboxList(chat);
            }
            return ChatManager.getInstance().getInboxList();
        }

        @Override
        protected void onPostExecute(List<ChatListModel> chatLists) {
            super.onPostExecute(chatLists);
            cancel(false);
            ArrayList<ChatListModel> chats = new ArrayList<>();
            chats.addAll(chatLists);
            // Flushed entries from this update get the current time in milliseconds and the
            // flushed flag, and are added to the reread list. updateList sorts afterwards, so
            // adding at index 0 does not decide where they end up.
            for (ChatListModel item : pendingChats) {
                if (item.isFlushed()) {
                    item.setLastMessageTime(String.valueOf(System.currentTimeMillis()));
                    item.setIsFlushed(1);
                    chats.add(0, item);
                }
            }
            updateList(chats);
        }
    }

    /**
     * Draws filteredChats. One ViewHolder field is reused and reassigned on every getView call.
     */
    class ChatListAdapter extends BaseAdapter {
        private ViewHolder holder;

        @Override
        public int getCount() {
            return filteredChats.size();
        }

        @Override
        public Object getItem(int position) {
            return getChatAt(position);

        }

        public ChatListModel getChatAt(int position) {
            return filteredChats.get(position);
        }

        /**
         * The position is used as the id, so ids change whenever filtering or sorting moves a row.
         */
        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * A row view is inflated only when none is offered for reuse; recycled views carry their
         * ViewHolder in the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ChatListModel user = filteredChats.get(position);
            // Starts a ChatLoadTask each time this row is bound while hasChatMessages is false for
            // that user.
            if (!ICrushIFlushApp.getInstance().hasChatMessages(user.getUserId2())) {
                new ChatLoadTask().execute(user.getUserId2());
            }
            // Changes the model itself, which is the same object held in allChats. A flushed row
            // keeps the fixed notice, zero unread and a blank time from then on.
            if (user.isFlushed()) {
                convertView.setEnabled(false);
                user.setLastMessage("This user has flushed you.");
                user.setUnreadMessagesCount(0);
                user.setLastMessageTime("");
            } else {
                convertView.setEnabled(true);
            }
            // Long names are cut to the R.integer.maximum length plus "...". With a limit of 8,
            // "Samantha Jones" becomes "Samantha...". Names that contain vipChar are cut, passed
            // through removeVipChar, then wrapped with vipChar on both sides around the ellipsis.
            if (user.getUserName2() != null && user.getUserName2().length() > getResources().getInteger(R.integer.maximum)) {
                if (PrefsStore.getString("vipChar") != null && user.getUserName2().contains(PrefsStore.getString("vipChar"))) {
                    String name=user.getUserName2().substring(0, getResources().getInteger(R.integer.maximum));
                    name= AppUtils.removeVipChar(name);
                    holder.nameView.setText(PrefsStore.getString("vipChar") + name + "..." + PrefsStore.getString("vipChar"));
                    AppUtils.logMessage("SMiley", "" + PrefsStore.getString("vipChar"));
                } else {
                    holder.nameView.setText(""+user.getUserName2().substring(0, getResources().getInteger(R.integer.maximum)) + "...");
                }
            } else {
                holder.nameView.setText("" + user.getUserName2());
            }
            if (!TextUtils.isEmpty(user.getLastMessageTime())) {
                holder.timeView.setText(AppUtils.formatTimeStamp(user.getLastMessageTime()));
            } else {
                holder.timeView.setText("");
            }
            // The preview area is hidden only when there is neither text nor an unread count; a
            // row with unread messages but no text still shows its badge.
            if (TextUtils.isEmpty(user.getLastMessage()) && user.getUnreadMessagesCount() <= 0) {
                holder.lastMsgLayout.setVisibility(View.GONE);
            } else {
                holder.lastMsgLayout.setVisibility(View.VISIBLE);
                // The flushed notice is rendered through Html.fromHtml in italics, and the time is
                // blanked again.
                if (user.isFlushed()) {
                    holder.hintView.setText(Html.fromHtml(user.getLastMessage()));
                    holder.hintView.setTypeface(null, Typeface.ITALIC);
                    holder.timeView.setText("");
                } else {
                    // A last message that parses as JSON is shown by its best field: inboxMessage
                    // first, then header, then description. If all three are empty, the raw JSON
                    // text is shown. Plain text is shown unchanged.
                    if (!TextUtils.isEmpty(user.getLastMessage()) && AppUtils.isJSONValid(user.getLastMessage())) {
                        Gson gson = new Gson();
                        ImageChatModel model = gson.fromJson(user.getLastMessage(), ImageChatModel.class);
                        if (!TextUtils.isEmpty(model.getInboxMessage())) {
                            holder.hintView.setText(model.getInboxMessage());
                        } else if(model!=null && !TextUtils.isEmpty(model.getHeader())) {
                            holder.hintView.setText(model.getHeader());
                        } else if(!TextUtils.isEmpty(model.getDescription())) {
                            holder.hintView.setText(model.getDescription());
                        }else{
                            holder.hintView.setText(""+user.getLastMessage());
                        }
                    } else {
                        holder.hintView.setText(""+user.getLastMessage());
                    }
                    holder.hintView.setTextColor(getResources().getColor(R.color.color_grey));
                }
                // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
                // shift when the count drops to zero.
                if (user.getUnreadMessagesCount() > 0) {
                    holder.pendingCountView.setVisibility(View.VISIBLE);
                    holder.pendingCountView.setText(String.valueOf(user.getUnreadMessagesCount()));
                } else {
                    holder.pendingCountView.setVisibility(View.INVISIBLE);
                }
            }
            // Dropping the old bitmap means a recycled row never shows the previous user's face
            // before the new load starts. Picasso then shows the face placeholder, and fit with
            // centerCrop scales the image to the avatar's bounds.
            if ((holder.avatar.getDrawable() instanceof BitmapDrawable) && ((BitmapDrawable) holder.avatar.getDrawable()).getBitmap() != null) {
                holder.avatar.setImageBitmap(null);
            }
            ICrushIFlushApp.getPicasso().load(user.getUserImg()).placeholder(AppUtils.getFaceDrawable(activity))
                    .fit().centerCrop().into(holder.avatar);

            return convertView;
        }

        /**
         * Looks up the row's views and applies the regular font once per inflated row, not on
         * every bind.
         */
        class ViewHolder {
            private ImageView avatar;
            private TextView nameView;
            private EmojiconTextView hintView;
            private TextView timeView;
            private TextView pendingCountView;
            private LinearLayout lastMsgLayout;

            public ViewHolder(View convertView) {
                lastMsgLayout = (LinearLayout) convertView.findViewById(R.id.layoutLastMsg);
                avatar = (ImageView) convertView.findViewById(R.id.imgChatImg);
                nameView = (TextView) convertView.findViewById(R.id.txtChatName);
                hintView = (EmojiconTextView) convertView.findViewById(R.id.txtChatMsgHint);
                timeView = (TextView) convertView.findViewById(R.id.txtLastMsgTime);
                pendingCountView = (TextView) convertView.findViewById(R.id.txtChatPendingCounts);
                AppUtils.applyRegularFont(getActivity(), nameView);
                AppUtils.applyRegularFont(getActivity(), hintView);
                AppUtils.applyRegularFont(getActivity(), timeView);
                AppUtils.applyRegularFont(getActivity(), pendingCountView);

            }
        }
    }
}
