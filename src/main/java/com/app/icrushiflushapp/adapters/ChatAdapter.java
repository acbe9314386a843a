/*
 * Renders a one-to-one chat conversation as list rows, in three layouts: plain text, gift image
 * and rich image card. getView picks the layout from getItemViewType and reuses recycled rows
 * through a ViewHolder kept in the row's tag. It then binds each message as outgoing or incoming
 * by comparing the sender id with the stored "userId" preference. After binding, it upgrades
 * delivery ticks against the activity's last seen time, shows a day separator when the date
 * changes from the previous message, and dims unsent rows. The hosting PersonalChatActivity sits
 * in a static field that the constructor sets and that the holder, link handlers and screenshot
 * share helper all use.
 */
package com.app.icrushiflushapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.PersonalChatActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.ChatModel;
import com.app.icrushiflushapp.models.GiftChatModel;
import com.app.icrushiflushapp.models.ImageChatModel;
import com.app.icrushiflushapp.models.ImageImageModel;
import com.app.icrushiflushapp.socket.ChatManager;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.text.links.ClickableLinkMovement;
import logging.core.AppLogger;
import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Extends the raw ArrayAdapter but keeps its own list. Count, items and views all come from
 * messages, not from the superclass storage.
 */
public class ChatAdapter extends ArrayAdapter
{
    /**
     * Static so the static ViewHolder and shareViewToWhatsApp can reach the activity without an
     * outer instance. Each new adapter overwrites it with its own context.
     */
    private static PersonalChatActivity chatActivity;
    /**
     * The same list object the caller passed in. Changes made through the caller's reference show
     * up after the next notifyDataSetChanged.
     */
    private List<ChatModel> messages;
    /**
     * Holds the value of the last "code" query parameter seen in a clicked description link. It
     * stays null until such a click, and both description links and main image clicks pass it to
     * ad click tracking.
     */
    public static String linkCode;

    /**
     * Routes the superclass add through addMessage so items land in messages and the list
     * refreshes. Anything that is not a ChatModel fails the cast.
     */
    @Override
    public void add(Object object)
    {
        this.addMessage((ChatModel) object);
    }

    /**
     * Serves items from messages, so ArrayAdapter's empty internal list is never consulted.
     */
    @Override
    public Object getItem(int position)
    {
        return this.getChat(position);
    }

    /**
     * Passes resource id 0 because getView inflates its own layouts per view type. The cast means
     * any context other than a PersonalChatActivity throws ClassCastException here.
     */
    public ChatAdapter(Context context, List<ChatModel> msgList)
    {
        super(context, 0);
        chatActivity = (PersonalChatActivity) context;
        messages = msgList;
    }

    /**
     * Only flips the model's flag. The row keeps its half transparency until the caller triggers
     * notifyDataSetChanged.
     */
    public void markSent(int index)
    {
        this.getChat(index).setSent(true);
    }

    /**
     * Appends and refreshes right away, so the new message is drawn on the next layout pass.
     */
    public void addMessage(ChatModel message)
    {
        messages.add(message);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return messages.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0..size-1, as List.get does.
     */
    public ChatModel getChat(int index)
    {
        return messages.get(index);
    }

    /**
     * Ids are plain positions, so an item's id shifts when an earlier message is removed.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Must match the three values getItemViewType can return (0, 1, 2); ListView needs every view
     * type to be below this count to recycle rows per type.
     */
    @Override
    public int getViewTypeCount()
    {
        return 3;
    }

    @Override
    public int getItemViewType(int position)
    {
        // message type 1 is a gift (view type 1), type 3 an image chat (view type 2), anything else plain text (view type 0)
        if (getChat(position).getMessageType() == ChatManager.TYPE_GIFT)
        {
            return 1;
        }
        else if (getChat(position).getMessageType() == ChatManager.TYPE_IMAGE)
        {
            return 2;
        }

        return 0;
    }

    /**
     * Builds or reuses a row for the view type, binds the message by direction, then applies read
     * ticks, the date separator and sent/selected styling in that order. The row returned may be
     * freshly inflated, even when convertView was given, if the recycled holder lacks the views
     * this type needs.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ViewHolder holder = null;
        ChatModel chat;
        int layoutType = getItemViewType(position);
        // Rows are inflated without a parent, so the root layout attributes of each row layout are
        // not applied against the list.
        if (convertView == null)
        {
            switch (layoutType)
            {
                case 0:
                    row = LayoutInflater.from(this.chatActivity).inflate(R.layout.layout_personal_chat_item, null);
                    break;
                case 1:
                    row = LayoutInflater.from(this.chatActivity).inflate(R.layout.row_type_gift, null);
                    break;
                case 2:
                    row = LayoutInflater.from(this.chatActivity).inflate(R.layout.row_chat_image, null);
                    break;
            }
            // Storing the holder in the tag lets a recycled row skip the findViewById lookups.
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // A recycled row whose tag was never set yields a null holder, so one is built from the
        // row as it is.
        if (holder == null)
        {
            holder = new ViewHolder(row);
        }
        chat = messages.get(position);
        // For a sender id containing "9999", link styling is applied to msgText before binding
        // sets its text.
        if (!TextUtils.isEmpty(chat.getFromUserId()) && chat.getFromUserId().contains("9999"))
        {
            AppUtils.styleLinks(holder.msgText);
        }
        // read status: 2 = sending (clock), 1 = sent (single tick), 0 = double tick
        switch (layoutType)
        {
            case 0:
                // A null msgText means the recycled row came from a layout without the text view,
                // so a fresh text row replaces it.
                if (holder.msgText == null) {
                    row = LayoutInflater.from(this.chatActivity).inflate(R.layout.layout_personal_chat_item, null);
                    holder = new ViewHolder(row);
                }
                // Comparison ignores case; a null sender id is treated as incoming.
                if (chat.getFromUserId() != null && chat.getFromUserId().equalsIgnoreCase(PrefsStore.getString("userId")))
                {
                    holder.bindOutgoing(chat.getMessage(), chat.getInsertedTime(), 0);
                    // Any status other than 0, 1 or 2 leaves the tick icon as the recycled row
                    // last showed it.
                    if (chat.getReadStatus() == 2L)
                    {
                        holder.setClockIcon();
                    }
                    else if (chat.getReadStatus() == 1L)
                    {
                        holder.setSingleTick();
                    }
                    else if (chat.getReadStatus() == 0L)
                    {
                        holder.setDoubleTick();
                    }
                } else {
                    holder.bindIncoming(chat.getMessage(), chat.getInsertedTime(), 0);
                    // Incoming messages never show delivery ticks.
                    holder.deliveredIcon.setVisibility(View.GONE);
                }
                // Selection highlight is redone on each bind because recycled rows keep the
                // background of their previous message.
                if (chat.isSelected())
                {
                    row.setBackgroundColor(chatActivity.getResources().getColor(R.color.color_disabled));
                }
                else
                {
                    row.setBackgroundResource(android.R.color.transparent);
                }
                // Re-applied on every bind: the text fills its bubble and the bubble wraps its
                // content. LinearLayout params are used, so the parents of these views are
                // expected to be LinearLayouts.
                holder.msgText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                holder.msgBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                break;
            case 1:
                if (holder.giftImage == null)
                {
                    row = LayoutInflater.from(this.chatActivity).inflate(R.layout.row_type_gift, null);
                    holder = new ViewHolder(row);
                }
                // The message must be tagged onto giftImage before binding, because the Picasso
                // callbacks in bindIncoming and bindOutgoing read the tag back as a GiftChatModel
                // to decide whether the progress spinner stays.
                holder.giftImage.setTag(getChat(position));
                if(chat.getFromUserId().equalsIgnoreCase(PrefsStore.getString("userId")))
                 {
                     // The gift URL goes in as the message with type 1, so the binder loads it
                     // into giftImage instead of setting text.
                     holder.bindOutgoing(((GiftChatModel) chat).getGiftUrl(), chat.getInsertedTime(), 1);
                     if (chat.getReadStatus() == 2L)
                     {
                         holder.setClockIcon();
                     }
                     else if (chat.getReadStatus() == 1L)
                     {
                         holder.setSingleTick();
                     }
                     else if (chat.getReadStatus() == 0L)
                     {
                         holder.setDoubleTick();
                     }
                }
                 else
                {
                    holder.bindIncoming(((GiftChatModel) chat).getGiftUrl(), chat.getInsertedTime(), 1);
                    holder.deliveredIcon.setVisibility(View.GONE);
                }
                break;
            case 2:
                AppLogger.log("Inside VIEW_IMAGE");
                if (holder.msgText == null)
                {
                    row = LayoutInflater.from(this.chatActivity).inflate(R.layout.row_chat_image, null);
                    holder = new ViewHolder(row);
                }
                // Tags the message onto msgText; msgText is also how a mismatched recycled row is
                // detected for this type.
                holder.msgText.setTag(getChat(position));
               if(chat.getFromUserId().equalsIgnoreCase(PrefsStore.getString("userId")))
               {
                   // Own image chats are shown with their raw message string in the text bubble;
                   // only incoming ones are parsed as JSON cards by bindImageMessage.
                   holder.bindOutgoing(chat.getMessage(), chat.getInsertedTime(), 0);
                   if (chat.getReadStatus() == 2L)
                   {
                       holder.setClockIcon();
                   }
                   else if (chat.getReadStatus() == 1L)
                   {
                       holder.setSingleTick();
                   }
                   else if (chat.getReadStatus() == 0L)
                   {
                       holder.setDoubleTick();
                   }
               }
                else
                {
                    holder.bindImageMessage(chat);
                    holder.deliveredIcon.setVisibility(View.GONE);
                }
                break;
        }
        // Read ticks are only upgraded for unread messages, and only once the activity has a last
        // seen time for the partner.
        if (!chat.isMessageRead() && null != chatActivity.getLastSeenTime())
        {
            if (chat.getFromUserId() != null && chat.getFromUserId().equalsIgnoreCase(PrefsStore.getString("userId"))) {
                try {
                    // own messages sent up to the partner's last seen time count as read
                    Date msgDate = new Date(Long.valueOf(chat.getInsertedTime()));
                    Date lastSeenTime = new Date(Long.valueOf(chatActivity.getLastSeenTime()));
                    // Both times are epoch milliseconds held as strings. For example, a message
                    // inserted at 1000 with last seen 1500 (or exactly 1000) gets status 0 and a
                    // double tick, while one at 2000 keeps its status. A non-numeric time ends in
                    // the catch and leaves the status untouched.
                    if (msgDate.compareTo(lastSeenTime) <= 0) {
                        if (msgDate.compareTo(lastSeenTime) < 0) {
                            chat.setReadStatus(0L);
                            holder.setDoubleTick();
                        } else if (msgDate.compareTo(lastSeenTime) == 0) {
                            chat.setReadStatus(0L);
                            holder.setDoubleTick();
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
        // The first row never shows a separator; every later row compares its day with the message
        // just above it.
        if (position > 0)
        {
            try
            {
                Date date = new Date(Long.valueOf(chat.getInsertedTime()));
                ChatModel previousModel = getChat(position - 1);
                Date previousDate = new Date(Long.valueOf(previousModel.getInsertedTime()));
                // Compares year, month and day of month in the device's default time zone.
                // Messages at 23:50 and 00:10 of the next day differ in day, so the later row gets
                // a separator.
                if (date.getYear() == previousDate.getYear() && date.getMonth() == previousDate.getMonth() && date.getDate() == previousDate.getDate()) {
                    holder.dateStamp.setText("");
                    holder.dateStamp.setVisibility(View.GONE);
                } else {
                    holder.dateStamp.setVisibility(View.VISIBLE);
                    // The Calendar is built from the same millisecond value so AppUtils can test
                    // it against today and yesterday.
                    Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    calendar.setTimeInMillis(Long.parseLong(chat.getInsertedTime()));
                    // Used only when the day is neither today nor yesterday; it prints a two-digit
                    // day, short month name and four-digit year between the dashes.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
                    if (AppUtils.isSameDay(calendar)) {
                        holder.dateStamp.setText("---------- Today ----------");
                    } else if (AppUtils.isYesterday(calendar)) {
                        holder.dateStamp.setText("---------- Yesterday ----------");
                    } else {
                        holder.dateStamp.setText("---------- " + simpleDateFormat.format(date) + " ----------");
                    }
                }
            }
            catch (Exception e)
            {
                holder.dateStamp.setText("");
                holder.dateStamp.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.dateStamp.setText("");
            holder.dateStamp.setVisibility(View.GONE);
        }
        // Sent rows get full opacity and a transparent background, with the selection color put
        // back if selected. Unsent rows are drawn at half opacity and keep the background set
        // earlier.
        if (chat.isSent())
        {
            row.setBackgroundColor(Color.TRANSPARENT);
            row.setAlpha(1.00f);
            if (chat.isSelected())
            {
                row.setBackgroundColor(chatActivity.getResources().getColor(R.color.color_disabled));
            }
        }
        else
        {
            row.setAlpha(0.50f);
        }
        return row;
    }

    /**
     * Removes without notifying; the caller must call notifyDataSetChanged, or the list keeps
     * showing the old rows and count.
     */
    public void removeItem(int index) {
        messages.remove(index);
    }

    /**
     * Returns the live backing list, not a copy, so edits through it change what the adapter
     * shows.
     */
    public List<ChatModel> getMessages() {
        return messages;
    }


    /**
     * Caches the child views of any of the three row layouts. A field is null when the inflated
     * layout has no view with that id, and getView relies on those nulls to spot a recycled row of
     * the wrong layout.
     */
    private static class ViewHolder
    {
        LinearLayout body;
        TextView shareText;
        LinearLayout shareLayout;
        ImageView logo;
        LinearLayout msgLayout;
        LinearLayout msgBodyLayout;
        LinearLayout msgTimeLayout;
        ImageView giftImage;
        EmojiconTextView msgText;
        EmojiconTextView imgMsgText;
        private RelativeLayout imagesLayout;
        EmojiconTextView headerText;
        EmojiconTextView descriptionText;
        TextView imgSource;
        TextView timeText;
        TextView dateStamp;
        ImageView deliveredIcon;
        ImageView retryIcon;
        View progress;


        /**
         * Looks up every known id whatever the layout, so the same holder type serves text, gift
         * and image rows.
         */
        public ViewHolder(View view)
        {
            AppLogger.log("Inside ViewHolder");
            body = (LinearLayout)view.findViewById(R.id.layoutBody);
            shareLayout = (LinearLayout) view.findViewById(R.id.layoutShare);
            logo = (ImageView) view.findViewById(R.id.imgLogo);
            shareText = (TextView) view.findViewById(R.id.shareOnWhatsapp);
            msgLayout = (LinearLayout) view.findViewById(R.id.layoutMsg);
            msgBodyLayout = (LinearLayout) view.findViewById(R.id.layoutMsgBody);
            msgTimeLayout = (LinearLayout) view.findViewById(R.id.layoutMsgTime);
            progress = view.findViewById(R.id.progressGift);
            msgText = (EmojiconTextView) view.findViewById(R.id.txtMsg);
            imagesLayout = (RelativeLayout) view.findViewById(R.id.layoutImages);
            headerText = (EmojiconTextView) view.findViewById(R.id.txtHeader);
            descriptionText = (EmojiconTextView) view.findViewById(R.id.txtDescription);
            imgSource = (TextView) view.findViewById(R.id.imgSrc);
            imgMsgText = (EmojiconTextView) view.findViewById(R.id.txtImgMsg);
            // Only the text view gets a link movement method, so links in it respond to taps.
            if (null != msgText)
            {
                msgText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            timeText = (TextView) view.findViewById(R.id.txtMsgTime);
            deliveredIcon = (ImageView) view.findViewById(R.id.imgDelivered);
            giftImage = (ImageView) view.findViewById(R.id.imgGift);
            dateStamp = (TextView) view.findViewById(R.id.lblDateStamp);
            retryIcon = (ImageView) view.findViewById(R.id.imgRetry);
            AppUtils.applyRegularFont(chatActivity, timeText);
            AppUtils.applyRegularFont(chatActivity, msgText);
        }

        /**
         * Each tick setter makes the icon visible first, since incoming binds and recycled rows
         * may have hidden it.
         */
        public void setDoubleTick()
        {
            deliveredIcon.setVisibility(View.VISIBLE);
            deliveredIcon.setImageResource(R.drawable.ic_doubl_tick);
        }

        public void setSingleTick()
        {
            deliveredIcon.setVisibility(View.VISIBLE);
            deliveredIcon.setImageResource(R.drawable.ic_single_tick);
        }

        public void setClockIcon()
        {
            deliveredIcon.setVisibility(View.VISIBLE);
            deliveredIcon.setImageResource(R.drawable.clock);
        }


    /**
     * Parses the message as JSON into an ImageChatModel and lays it out as an incoming card with
     * header, linked description, one main image and a list of body items. An empty or non-JSON
     * message only clears msgText. Views the JSON omits are hidden so a recycled row does not show
     * stale content.
     */
    public void bindImageMessage(ChatModel chat)
    { AppLogger.log("Inside setImageChatMsg");
        String messageJson = chat.getMessage();
        String imgchatInsertedTime = chat.getInsertedTime();
        String data="";
        // Same left alignment as bindIncoming but with the dp25 dimension for the right padding
        // and separator indent.
        msgLayout.setGravity(Gravity.LEFT);
        msgTimeLayout.setGravity(Gravity.LEFT);
        msgLayout.setPadding(0, 0, (int) (ICrushIFlushApp.getInstance().getResources().getDimension(R.dimen.dp25)), 0);
        dateStamp.setPadding((int) (ICrushIFlushApp.getInstance().getResources().getDimension(R.dimen.dp25)), 0, 0, 0);
        timeText.setText(AppUtils.formatTimeStamp(imgchatInsertedTime));
        msgBodyLayout.setBackgroundResource(AppUtils.getChatFromBackground(ICrushIFlushApp.getInstance()));
        if (!TextUtils.isEmpty(messageJson) && AppUtils.isJSONValid(messageJson))
        {
            AppLogger.log("Printing GSON::" + messageJson);
            ImageChatModel imageChatModel = new Gson().fromJson(messageJson, ImageChatModel.class);
            if (null != imageChatModel)
            {
                // The share bar appears only when the com.whatsapp package is installed. Its click
                // captures msgBodyLayout as an image without the bar itself.
                if (AppUtils.isPackageInstalled("com.whatsapp"))
                {
                    shareLayout.setVisibility(View.VISIBLE);
                    logo.setImageDrawable(ICrushIFlushApp.getInstance().getWhatsAppResolveInfo().loadIcon(chatActivity.getPackageManager()));
                    shareLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            shareViewToWhatsApp(chatActivity,msgBodyLayout, shareLayout);
                        }
                    });
                }
                if (!TextUtils.isEmpty(imageChatModel.getHeader()))
                {
                    headerText.setVisibility(View.VISIBLE);
                    // data starts empty, so the header text here is just the header with slashes
                    // passed through AppUtils.replaceSlash.
                    headerText.setText(data + AppUtils.replaceSlash(imageChatModel.getHeader()));
                    data = data + headerText.getText().toString();
                    AppUtils.styleLinks(headerText);
                }
                else
                {
                    headerText.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(imageChatModel.getDescription()))
                {
                    descriptionText.setVisibility(View.VISIBLE);
                    descriptionText.setText("" + AppUtils.replaceSlash(imageChatModel.getDescription()));
                    data = data + "\n\n" + descriptionText.getText().toString();
                    descriptionText.setLinkTextColor(ICrushIFlushApp.getInstance().getResources().getColor(R.color.color_primary_dark_blue));
                    // Web URLs in the description become clickable. A click parses the query,
                    // stores "code" in linkCode, logs an ad click and opens the URL with
                    // ACTION_VIEW. For a link whose query is code=A1&src=x, linkCode becomes A1. A
                    // malformed URI is only printed and nothing opens; returning true marks the
                    // click as handled.
                    ClickableLinkMovement.linkify(Linkify.WEB_URLS, descriptionText).setOnLinkClickListener(new ClickableLinkMovement.LinkClickListener() {
                        @Override
                        public boolean onLinkClick(TextView textView, String url)
                        {
                            try {
                                URI uri = new URI(url);
                                List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
                                for (NameValuePair nameValuePair : params) {
                                    // If "code" repeats, the last value wins; if it is absent,
                                    // linkCode keeps whatever an earlier click left.
                                    if (nameValuePair.getName().equals("code"))
                                        linkCode = nameValuePair.getValue();
                                    AppLogger.log("Params:: " + nameValuePair.getName() + " : " + nameValuePair.getValue());
                                }
                                AdHelper.trackAdClick(linkCode, "userId", chatActivity);
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                chatActivity.startActivity(intent);
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    });
                }
                else
                {
                    descriptionText.setVisibility(View.GONE);
                }

                final ImageImageModel imageModel = imageChatModel.getImageModel();

                if (null != imageModel)
                {
                    AppLogger.log("Image model not null");
                    imagesLayout.setVisibility(View.VISIBLE);
                    // The height from the JSON is passed through AppUtils.scaleImageToScreen before
                    // it is applied. A height of 0 or less keeps the layout's own height.
                    if (imageModel.getHeight() > 0)
                    {
                        giftImage.getLayoutParams().height = AppUtils.scaleImageToScreen(imageModel.getHeight());
                    }
                    // Images wider than 200 are stretched with FIT_XY; narrower ones keep the
                    // layout's scale type.
                    if (imageModel.getWidth() > 200)
                    {
                        giftImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    if (!TextUtils.isEmpty(imageModel.getImageSource()))
                    {
                        imgSource.setVisibility(View.VISIBLE);
                        imgSource.setText("" + AppUtils.replaceSlash(imageModel.getImageSource()));
                        AppUtils.styleLinks(imgSource);
                    }
                    else
                    {
                        imgSource.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(imageModel.getMessage()))
                    {
                        imgMsgText.setVisibility(View.VISIBLE);
                        imgMsgText.setText("" + AppUtils.replaceSlash(imageModel.getMessage()));
                        AppUtils.styleLinks(imgMsgText);
                    }
                    else
                    {
                        imgMsgText.setVisibility(View.GONE);
                    }
                    // Tapping the main image opens its action URL and logs an ad click with the
                    // current linkCode. Without an action URL, no click listener is set here.
                    if (!TextUtils.isEmpty(imageModel.getUrlAction()))
                    {
                        giftImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {   try{
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(imageModel.getUrlAction()));
                                AppLogger.log("imgGift has been clicked !!");
                                AdHelper.trackAdClick(linkCode, "userId", chatActivity);
                                chatActivity.startActivity(intent);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            }
                        });
                    }
                    // The spinner stays until Picasso reports success, and on error it stays
                    // visible. The share counter on the model grows each time this row is bound
                    // with an image URL.
                    if (!TextUtils.isEmpty(imageModel.getImageUrl()))
                    {
                        giftImage.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.VISIBLE);
                        chat.incrementShowShare();
                        Picasso.with(chatActivity).load(imageModel.getImageUrl()).into(giftImage, new Callback() {
                            @Override
                            public void onSuccess()
                            {
                                progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                            }
                        });
                    }
                    else
                    {
                        giftImage.setVisibility(View.GONE);
                        progress.setVisibility(View.GONE);
                    }
                }
                else
                {
                    imagesLayout.setVisibility(View.GONE);
                }
                // Nested items from "data" are each inflated into a child of body. Old children
                // are cleared first because the holder may come from another message's card.
                ImageChatModel[] imageChatModels = imageChatModel.getData();
                if ((null != imageChatModels) && (imageChatModels.length > 0))
                {  if(body.getChildCount() > 0)
                {
                    body.removeAllViews();
                }
                    AppLogger.log("Image Body available");
                    body.setVisibility(View.VISIBLE);
                    for (int i = 0; i < imageChatModels.length; i++)
                    {
                        final ImageChatModel imageModelBody = imageChatModels[i];
                        View view_i = LayoutInflater.from(chatActivity).inflate(R.layout.row_chat_image_item, null);
                        // Marks the parent model as having added data once per item, so any card
                        // with at least one item ends up flagged.
                        imageChatModel.setDataAdded(true);
                        final EmojiconTextView txtTitle_i = (EmojiconTextView) view_i.findViewById(R.id.txtTitle);
                        final EmojiconTextView txtImgMsg_i = (EmojiconTextView) view_i.findViewById(R.id.txtImgMsg);
                        final EmojiconTextView txtMessage_i = (EmojiconTextView) view_i.findViewById(R.id.txtMsg);
                        final TextView imgSrc_i = (TextView) view_i.findViewById(R.id.imgSrc);
                        final ImageView imgImage_i = (ImageView) view_i.findViewById(R.id.imgGift);
                        final RelativeLayout imageLayout_i = (RelativeLayout) view_i.findViewById(R.id.layoutImages);
                        final ProgressBar progressBar_i = (ProgressBar) view_i.findViewById(R.id.progressGift);
                        if (!TextUtils.isEmpty(imageModelBody.getTitle()))
                        {
                            txtTitle_i.setVisibility(View.VISIBLE);
                            txtTitle_i.setText(AppUtils.replaceSlash(imageModelBody.getTitle()));
                            data = data + "\n\n" + txtTitle_i.getText().toString();
                            AppLogger.log("Text Title: " + imageModelBody.getTitle());
                            AppUtils.styleLinks(txtTitle_i);
                        }
                        else
                        {
                            txtTitle_i.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(imageModelBody.getMessage()))
                        {
                            txtMessage_i.setVisibility(View.VISIBLE);
                            txtMessage_i.setText(AppUtils.replaceSlash(imageModelBody.getMessage()));
                            data = data + "\n\n" + txtMessage_i.getText().toString();
                            AppUtils.styleLinks(txtMessage_i);
                        }
                        else
                        {
                            txtMessage_i.setVisibility(View.GONE);
                        }
                        // Per-item images follow the main image rules with two differences: FIT_XY
                        // starts above width 300, and clicks open the action URL without logging
                        // an ad click.
                        final ImageImageModel imageModel_i = imageModelBody.getImageModel();
                        if (null != imageModel_i) {
                            imageLayout_i.setVisibility(View.VISIBLE);
                            if (imageModel_i.getHeight() > 0) {
                                AppUtils.logMessage("Height Image", imageModel_i.getHeight() + "");
                                imgImage_i.getLayoutParams().height = AppUtils.scaleImageToScreen(imageModel_i.getHeight());
                                AppUtils.logMessage("Height Image", imgImage_i.getLayoutParams().height + "");
                            }
                            if (imageModel_i.getWidth() > 300) {
                                imgImage_i.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            if (!TextUtils.isEmpty(imageModel_i.getImageSource())) {
                                imgSrc_i.setVisibility(View.VISIBLE);
                                imgSrc_i.setText("" + AppUtils.replaceSlash(imageModel_i.getImageSource()));
                                AppUtils.styleLinks(imgSrc_i);
                            } else {
                                imgSrc_i.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(imageModel_i.getMessage())) {
                                txtImgMsg_i.setVisibility(View.VISIBLE);
                                txtImgMsg_i.setText("" + AppUtils.replaceSlash(imageModel_i.getMessage()));
                                AppUtils.styleLinks(txtImgMsg_i);
                            } else {
                                txtImgMsg_i.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(imageModel_i.getUrlAction())) {
                                imgImage_i.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(imageModel_i.getUrlAction()));
                                            AppLogger.log("imgImage Clicked !!!");
                                            chatActivity.startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            if (!TextUtils.isEmpty(imageModel_i.getImageUrl())) {
                                imgImage_i.setVisibility(View.VISIBLE);
                                progressBar_i.setVisibility(View.VISIBLE);
                                // Each item image also increments the share counter, so a card
                                // with a main image and two item images adds three per bind.
                                chat.incrementShowShare();
                                Picasso.with(chatActivity).load(imageModel_i.getImageUrl()).into(imgImage_i, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        progressBar_i.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                    }
                                });
                            } else {
                                imgImage_i.setVisibility(View.GONE);
                                progressBar_i.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            imageLayout_i.setVisibility(View.GONE);
                        }
                        // Items are added in array order, so they stack in the order the JSON
                        // lists them.
                        body.addView(view_i);
                }
                }
                else
                {
                    body.setVisibility(View.GONE);
                }
                }
              }
        else
            {
            // With an empty or invalid JSON message, only msgText is cleared; the card views keep
            // what they showed before.
            msgText.setText("");
        }
    }

        /**
         * Lays out a partner message on the left with a dp20 right margin and the "from" bubble
         * background. Type 0 sets text, and any other type treats message as an image URL loaded
         * into giftImage at 200 by 200 pixels. The time label is set in both cases.
         */
        public void bindIncoming(String message, String insertTime, int type)
        {
            msgLayout.setGravity(Gravity.LEFT);
            msgTimeLayout.setGravity(Gravity.LEFT);
            msgLayout.setPadding(0, 0, (int) (chatActivity.getResources().getDimension(R.dimen.dp20)), 0);
            dateStamp.setPadding((int) (chatActivity.getResources().getDimension(R.dimen.dp20)), 0, 0, 0);
            // type 0 is a text message, anything else a gift image url
            if (type == 0)
            {
                msgBodyLayout.setBackgroundResource(AppUtils.getChatFromBackground(chatActivity));
                if (!TextUtils.isEmpty(message))
                {
                    msgText.setText(message);
                }
                else
                {
                    msgText.setText("");
                }
            }
            else
            {
                // Gift rows get extra dp5 padding above and below around the image.
                msgLayout.setPadding(0, (int) (chatActivity.getResources().getDimension(R.dimen.dp5)), (int) (chatActivity.getResources().getDimension(R.dimen.dp20)), (int) (chatActivity.getResources().getDimension(R.dimen.dp5)));
                Picasso.with(chatActivity).load(message).resize(200, 200).into(giftImage, new Callback() {

                    @Override
                    public void onSuccess()
                    {
                        // The spinner hides after loading only if the tagged gift is already sent;
                        // this needs getView to have tagged giftImage first.
                        progress.setVisibility(((GiftChatModel) giftImage.getTag()).isSent() ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onError()
                    {
                    }
                });
            }
            timeText.setText(AppUtils.formatTimeStamp(insertTime));
        }

        /**
         * Mirrors bindIncoming for the user's own messages: right aligned, dp20 left padding, the
         * "to" bubble background. Gift images load at their natural size instead of being resized.
         */
        public void bindOutgoing(String message, String insertTime, int type)
        {
            msgLayout.setGravity(Gravity.RIGHT);
            msgLayout.setPadding((int) (chatActivity.getResources().getDimension(R.dimen.dp20)), 0, 0, 0);
            dateStamp.setPadding(0, 0, (int) (chatActivity.getResources().getDimension(R.dimen.dp20)), 0);
            msgTimeLayout.setGravity(Gravity.RIGHT);
            // type 0 is a text message, anything else a gift image url
            if (type == 0)
            {
                msgBodyLayout.setBackgroundResource(AppUtils.getChatToBackground(chatActivity));
                if (!TextUtils.isEmpty(message))
                {
                    msgText.setText(message);
                }
                else
                {
                    msgText.setText("");
                }
            }
            else
            {
                msgLayout.setPadding((int) (chatActivity.getResources().getDimension(R.dimen.dp20)), (int) (chatActivity.getResources().getDimension(R.dimen.dp5)), 0, (int) (chatActivity.getResources().getDimension(R.dimen.dp5)));
                Picasso.with(chatActivity).load(message).into(giftImage, new Callback()
                {

                    @Override
                    public void onSuccess()
                    {
                        progress.setVisibility(((GiftChatModel) giftImage.getTag()).isSent() ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onError()
                    {
                    }
                });
            }
            timeText.setText(AppUtils.formatTimeStamp(insertTime));
        }
    }


    /**
     * Draws messageBody into a bitmap, saves it to the media store and sends it with the share
     * text to the com.whatsapp package, then tells the activity to log the share. Any exception,
     * such as a non-positive bitmap size or a failed media insert, is printed and the share is
     * dropped.
     */
    private static void shareViewToWhatsApp(Activity activity, View messageBody, View shareBar)
    {
        try
        {
            AppUtils.logMessage("Height",messageBody.getHeight()+" -- "+shareBar.getHeight());
            // capture the message body without the share bar below it
            Bitmap bitmap = Bitmap.createBitmap(messageBody.getWidth(), messageBody.getHeight()-(shareBar.getHeight() + 10), Bitmap.Config.ARGB_8888);
            // The bitmap takes the screen density so the saved image keeps the on-screen scale.
            bitmap.setDensity(messageBody.getResources().getDisplayMetrics().densityDpi);
            Canvas canvas = new Canvas(bitmap);
            messageBody.draw(canvas);
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(ICrushIFlushApp.getInstance().getContentResolver(), bitmap, "title", null));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // NEW_TASK lets the share start even though the shown caller always passes the chat
            // activity.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setPackage("com.whatsapp");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "" + AppUtils.getShareText());
            shareIntent.setType("image/png");
            activity.startActivity(shareIntent);
            chatActivity.logShareClick();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
  }
