/*
 * Shows a list of gifts, each with a thumbnail and price, and lets the user toggle a gift's
 * "added" flag by tapping either the row frame or its checkbox. A toggle writes the flag onto the
 * shared gift model and logs an analytics event when the gift becomes added. It then asks the
 * hosting activity to recompute totals, but only when that activity is one of three known types.
 * Row views are recycled through a holder stored in each view's tag, and every bind redraws
 * background and checkbox from the model.
 */
package com.app.icrushiflushapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.HomeActivity;
import com.app.icrushiflushapp.activities.PagerTestActivity;
import com.app.icrushiflushapp.activities.PersonalChatActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.models.GiftModel;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;

import java.util.List;

public class GiftAdapter extends BaseAdapter {

    /**
     * The caller's models are shared, not copied, so selections made here are visible to the
     * activity when it computes totals.
     */
    private List<GiftModel> gifts;
    private BaseActivity activity;
    private GiftViewHolder holder = null;

    public GiftAdapter(Context context, List<GiftModel> gifts) {
        // The context must be a `BaseActivity`; any other context fails this cast with a
        // `ClassCastException`.
        this.activity = (BaseActivity) context;
        this.gifts = gifts;
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return getGift(position);
    }

    public GiftModel getGift(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        holder = null;

        // New rows inflate the layout and build the holder once; recycled rows fetch the holder
        // back from the view tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_gifting, parent, false);
            holder = new GiftViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }

        GiftModel gift = gifts.get(position);

        // Picasso loads the thumbnail at 200x200, center-cropped, with a placeholder; loading into
        // a reused image view replaces any earlier request for that view.
        ICrushIFlushApp.getPicasso().load(gift.getGiftLargeThumb())
                .resize(200, 200)
                .placeholder(R.drawable.ic_gift_loading)
                .centerCrop()
                .into(holder.thumbnail);

        holder.priceText.setText(gift.getGiftPrice());

        // The model rides on the view tag, so the click handler reads the gift from the clicked
        // view.
        holder.selectLayout.setTag(gifts.get(position));
        holder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameLayout frameLayout = (FrameLayout) v;
                GiftModel model = (GiftModel) frameLayout.getTag();
                // A frame tap flips the flag, e.g. false becomes true. The next line writes the
                // same value into the list entry at this position, which is the same object while
                // the list is unchanged.
                model.setIsAdded(!model.getIsAdded());

                gifts.get(position).setIsAdded(model.getIsAdded());

                if (model.getIsAdded()) {
                    AnalyticsTracker.trackEvent(activity.getString(R.string.log_adding_gift), false);
                }

                // Totals are recomputed only for these three activity types; any other host keeps
                // the flag change without refreshing totals.
                if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).updateGiftTotals();
                } else if (activity instanceof PersonalChatActivity) {
                    ((PersonalChatActivity) activity).updateGiftTotals();
                } else if (activity instanceof PagerTestActivity) {
                    ((PagerTestActivity) activity).updateGiftTotals();
                }
            }
        });

        // The background is set on every bind because a recycled row would otherwise keep the
        // previous gift's color.
        if (gift.getIsAdded()) {
            holder.selectLayout.setBackgroundColor(Color.WHITE);
        } else {
            holder.selectLayout.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        }

        holder.addCheckBox.setTag(gifts.get(position));
        // The checkbox is synced from the model before its listener is set, so a recycled checkbox
        // never shows the previous gift's state.
        holder.addCheckBox.setChecked(gifts.get(position).getIsAdded());
        holder.addCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox gifting = (CheckBox) v;
                GiftModel model = (GiftModel) gifting.getTag();
                // By the time `onClick` runs the checkbox has already toggled itself, so
                // `isChecked` is the new state and is copied into the model.
                model.setIsAdded(gifting.isChecked());

                gifts.get(position).setIsAdded(gifting.isChecked());


                if (model.getIsAdded()) {
                    AnalyticsTracker.trackEvent(activity.getString(R.string.log_adding_gift), false);
                    gifting.setSelected(true);
                }

                if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).updateGiftTotals();
                } else if (activity instanceof PersonalChatActivity) {
                    ((PersonalChatActivity) activity).updateGiftTotals();
                } else if (activity instanceof PagerTestActivity) {
                    ((PagerTestActivity) activity).updateGiftTotals();
                }
            }
        });

        return convertView;
    }

    /**
     * The holder is an inner class so it can reach the adapter's activity to apply the font.
     */
    private class GiftViewHolder {

        private ImageView thumbnail;
        private TextView priceText;
        private CheckBox addCheckBox;
        private FrameLayout selectLayout;

        public GiftViewHolder(View convertView) {
            this.thumbnail = (ImageView) convertView.findViewById(R.id.imgGift);
            this.priceText = (TextView) convertView.findViewById(R.id.txtGiftPrice);
            this.addCheckBox = (CheckBox) convertView.findViewById(R.id.imgAddGift);
            this.selectLayout = (FrameLayout) convertView.findViewById(R.id.layoutSelectGift);

            // The regular font is applied once per inflated row, not on every bind.
            AppUtils.applyRegularFont(activity, priceText);
        }
    }

}
