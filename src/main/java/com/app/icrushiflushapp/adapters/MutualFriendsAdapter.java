/*
 * Fills a `RecyclerView` with one row per mutual friend, showing the friend's name and picture.
 * Pictures are loaded through the app's Picasso instance, with a face drawable shown while each
 * one loads.
 */
package com.app.icrushiflushapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.models.MutualFriendsModel;
import com.app.icrushiflushapp.utils.AppUtils;

import java.util.List;

public class MutualFriendsAdapter extends RecyclerView.Adapter<MutualFriendsAdapter.MutualFriendViewHolder> {

    private Context context;
    private List<MutualFriendsModel> friends;

    /**
     * The context is used only to build the placeholder drawable. The list is kept by reference,
     * so its size drives the item count.
     */
    public MutualFriendsAdapter(Context context, List<MutualFriendsModel> friends) {
        this.context = context;
        this.friends = friends;
    }

    @Override
    public MutualFriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mutual_friend, parent, false);

        return new MutualFriendViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MutualFriendViewHolder holder, int position) {
        // Each bind sets the name and starts a picture load into the holder's image view. A reused
        // view therefore gets the new friend's picture, with the placeholder shown until it
        // arrives.
        MutualFriendsModel friend = friends.get(position);

        holder.nameText.setText(friend.getName());
        ICrushIFlushApp.getPicasso().load(friend.getPicture())
                .placeholder(AppUtils.getFaceDrawable(context))
                .into(holder.profileImage);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * The holder looks its views up once when it is created, so binding does no `findViewById`
     * calls.
     */
    class MutualFriendViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public ImageView profileImage;

        public MutualFriendViewHolder(View itemView) {
            super(itemView);

            this.nameText = (TextView) itemView.findViewById(R.id.txtFriendsName);
            this.profileImage = (ImageView) itemView.findViewById(R.id.imgFriendsProfile);
        }
    }
}
