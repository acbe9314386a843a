/*
 * Shows one list row per person with gifts: name, formatted gift total, profile picture, and a
 * nested horizontal strip of that person's gifts built by `MyGiftItemAdapter`. The adapter copies
 * the rows it is given into its own list, and `setGifts` or `clear` replace that content and
 * notify the list. The nested `RecyclerView` receives touches on the gift strip, so a touch
 * listener on it detects taps. A tap that ends close to where it started is forwarded as a row
 * click, to a fragment listener if one was supplied or otherwise to a `SearchedGiftsActivity`
 * context.
 */
package com.app.icrushiflushapp.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.SearchedGiftsActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseFragment;
import com.app.icrushiflushapp.models.GiftModel;
import com.app.icrushiflushapp.models.MyGiftsModel;
import com.app.icrushiflushapp.profile.ReceivedGiftsFragment;
import com.app.icrushiflushapp.profile.SentGiftsFragment;
import com.app.icrushiflushapp.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyGiftsAdapter extends BaseAdapter {

    /**
     * This is the adapter's own list; constructors copy into it, so later changes to the caller's
     * list do not reach the adapter.
     */
    private List<MyGiftsModel> gifts = new ArrayList<>();
    private Context context;
    private int direction;
    private BaseFragment listener;

    /**
     * A null list leaves the adapter empty. This constructor leaves the listener null, so taps are
     * sent to the context.
     */
    public MyGiftsAdapter(List<MyGiftsModel> gifts, Context context, int direction) {

        if (gifts != null)
            this.gifts.addAll(gifts);

        this.context = context;
        this.direction = direction;
    }

    public MyGiftsAdapter(List<MyGiftsModel> gifts, Context context, int direction, BaseFragment listener) {

        if (gifts != null)
            this.gifts.addAll(gifts);

        this.context = context;
        this.direction = direction;
        this.listener = listener;
    }

    /**
     * Unlike the constructors this does not check for null, so a non-null list is required; the
     * old rows are dropped before the new ones are added.
     */
    public void setGifts(ArrayList<MyGiftsModel> gifts) {
        this.gifts.clear();
        this.gifts.addAll(gifts);
        notifyDataSetChanged();
    }

    public void clear() {
        this.gifts.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyGiftViewHolder holder = null;

        // New rows inflate the layout and build the holder once; recycled rows reuse the holder
        // stored in the view tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.recycler_gift_item, parent, false);
            holder = new MyGiftViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyGiftViewHolder) convertView.getTag();
        }

        MyGiftsModel gift = gifts.get(position);
        holder.nameText.setText(gift.getName());
        // The total is formatted by `AppUtils.formatCrushPoints` rather than shown as a raw
        // number.
        holder.countText.setText(AppUtils.formatCrushPoints(gift.getTotalGifts()));

        List<GiftModel> giftList = new ArrayList<>();
        // The gifts arrive as an array; a null or empty array yields an empty list, so the nested
        // adapter always gets a non-null list.
        if (gift.getLstGifts() != null && gift.getLstGifts().length > 0)
            giftList.addAll(Arrays.asList(gift.getLstGifts()));

        // A new nested adapter is set on every bind, so a recycled row shows the current person's
        // gifts and not the previous row's.
        holder.giftsRecycler.setAdapter(new MyGiftItemAdapter(giftList, direction, gift.getFromUserId()));
        // The row position is stored on the strip so the touch listener reads it when the touch
        // happens.
        holder.giftsRecycler.setTag(position);
        // A touch that ends within the slop of where it started counts as a tap on the row
        holder.giftsRecycler.setOnTouchListener(new View.OnTouchListener() {

            private float startX;
            private float startY;
            // Tolerance, in the event's pixel coordinates, for counting a touch as a tap. For
            // example, down at (100, 40) and up at (140, 80) is a tap, since 140 lies within
            // 50..150 and 80 within -10..90; up at (151, 40) is not.
            private int slop = 50;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        boolean withinSlopX = startX + slop > event.getX() && startX - slop < event.getX();
                        boolean withinSlopY = startY + slop > event.getY() && startY - slop < event.getY();

                        if (withinSlopX && withinSlopY) {
                            int position = (int) v.getTag();

                            // A supplied listener takes priority, and only `ReceivedGiftsFragment`
                            // and `SentGiftsFragment` are handled; any other listener type ignores
                            // the tap.
                            if (listener != null) {
                                if (listener instanceof ReceivedGiftsFragment)
                                    ((ReceivedGiftsFragment) listener).clickItem(position);
                                else if (listener instanceof SentGiftsFragment)
                                    ((SentGiftsFragment) listener).clickItem(position);
                            } else {
                                // With no listener the tap goes to the context, and only a
                                // `SearchedGiftsActivity` acts on it.
                                if (context instanceof SearchedGiftsActivity) {
                                    ((SearchedGiftsActivity) context).performItemClick(position);
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }

                // Returning false leaves the events to the `RecyclerView`, so horizontal scrolling
                // of the strip still works.
                return false;
            }
        });
        // The profile picture uses the same face placeholder as the other person lists while it
        // loads.
        ICrushIFlushApp.getPicasso().load(gift.getProfileImage())
                .placeholder(AppUtils.getFaceDrawable(context))
                .into(holder.profileImage);

        return convertView;
    }

    public class MyGiftViewHolder {

        private LinearLayoutManager layoutManager;

        public TextView nameText;
        public TextView countText;
        public ImageView profileImage;
        public RecyclerView giftsRecycler;

        public MyGiftViewHolder(View convertView) {
            this.nameText = (TextView) convertView.findViewById(R.id.txtName);
            this.countText = (TextView) convertView.findViewById(R.id.txtGiftsCount);
            AppUtils.applyThinFont(context, countText);
            AppUtils.applyRegularFont(context, nameText);
            this.profileImage = (ImageView) convertView.findViewById(R.id.imgProf);
            this.giftsRecycler = (RecyclerView) convertView.findViewById(R.id.recyclerGifts);

            // The spacing decoration is added once per holder; adding it on each bind would stack
            // the gaps on recycled rows.
            giftsRecycler.addItemDecoration(new SpaceItemDecoration(10));
            // A horizontal layout makes the nested list scroll sideways within the row.
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            giftsRecycler.setLayoutManager(layoutManager);
            giftsRecycler.setItemAnimator(new DefaultItemAnimator());
        }

    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Only a right offset is set, so every gift icon, the last included, gets a gap of
            // `space` pixels on its right.
            outRect.right = space;
        }
    }

}
