/*
 * Binds a list of gift icons into rows, one icon per gift. `MyGiftsAdapter` uses it as the adapter
 * of the horizontal strip inside each of its rows. Icons are loaded through the app's Picasso
 * instance at 100x100, with a loading placeholder.
 */
package com.app.icrushiflushapp.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.models.GiftModel;

import java.util.List;

public class MyGiftItemAdapter extends RecyclerView.Adapter<MyGiftItemAdapter.GiftItemViewHolder> {

    /**
     * Kept by reference, so the item count is the current size of the list passed in.
     */
    private List<GiftModel> gifts;
    private int direction;
    private String fromUserId;

    public MyGiftItemAdapter(List<GiftModel> gifts, int direction, String fromUserId) {
        this.direction = direction;
        this.gifts = gifts;
        this.fromUserId = fromUserId;
    }

    @Override
    public GiftItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_gift, parent, false);

        return new GiftItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GiftItemViewHolder holder, int position) {
        GiftModel gift = gifts.get(position);

        // Each bind starts a new icon load, so a recycled holder ends up with this position's
        // icon, with the placeholder shown until it loads.
        ICrushIFlushApp.getPicasso()
                .load(gift.getGiftIcon())
                .placeholder(R.drawable.ic_gift_loading)
                .resize(100, 100)
                .into(holder.iconImage);
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    /**
     * Views are looked up once when the holder is created.
     */
    public class GiftItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconImage;
        private TextView directionText;

        public GiftItemViewHolder(View itemView) {
            super(itemView);

            this.iconImage = (ImageView) itemView.findViewById(R.id.imgGiftIcon);
            this.directionText = (TextView) itemView.findViewById(R.id.imgGiftDirection);
        }
    }
}
