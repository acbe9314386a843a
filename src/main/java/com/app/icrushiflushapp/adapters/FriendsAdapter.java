/*
 * Shows a list of friends, one row per friend with a name and a circular profile picture loaded by
 * Picasso. The adapter reads from the list it is given rather than from ArrayAdapter's own
 * storage, which is why count and item lookup are overridden.
 */
package com.app.icrushiflushapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.icrushiflushapp.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.app.icrushiflushapp.models.FriendsModel;
import com.app.icrushiflushapp.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FriendsAdapter extends ArrayAdapter
{
	List<FriendsModel> friends;
	Context context;

	@Override
	public Object getItem(int position)
	{
		return getFriend(position);
	}

	public FriendsAdapter(Context context, List<FriendsModel> friends)
	{
		// The base adapter gets no layout resource and no items; rows come from getView and data
		// from the friends field.
		super(context, 0);
		this.context = context;
		this.friends = friends;
	}

	@Override
	public int getCount()
	{
		return friends.size();
	}

	public FriendsModel getFriend(int position)
	{
		return friends.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		FriendViewHolder friendViewHolder;

		// A recycled row already carries its FriendViewHolder as the tag, so the findViewById
		// lookups run once per inflated row.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.row_friends, null, false);
			friendViewHolder = new FriendViewHolder(convertView);
			convertView.setTag(friendViewHolder);
		}
		else
		{
			friendViewHolder = (FriendViewHolder) convertView.getTag();
		}

		friendViewHolder.nameText.setText(getFriend(position).getToUserName());

		// The placeholder shows until the download finishes; fit() scales the image to the view's
		// measured size.
		Picasso.with(context)
			   .load(getFriend(position).getToUserImage())
			   .placeholder(AppUtils.getFaceDrawable(context))
			   .fit()
			   .into(friendViewHolder.profileImage);

		return convertView;
	}

	class FriendViewHolder
	{
		private TextView nameText;
		private CircleImageView profileImage;

		public FriendViewHolder(View view)
		{
			nameText = (TextView) view.findViewById(R.id.txtName);
			profileImage = (CircleImageView) view.findViewById(R.id.imgProfile);
		}
	}
}
