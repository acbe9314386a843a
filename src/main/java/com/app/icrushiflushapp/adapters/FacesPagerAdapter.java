/*
 * Turns a list of faces into ViewPager pages: each entry becomes a profile page or, when flagged
 * as an ad, an InMobi or Facebook ad page, and one empty page always follows the last entry.
 * removeFace edits the same list object the caller passed in and then makes the pager rebuild its
 * pages.
 */
package com.app.icrushiflushapp.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.app.icrushiflushapp.base.BaseFragment;
import com.app.icrushiflushapp.models.FacesModel;
import com.app.icrushiflushapp.profile.EmptyFragment;
import com.app.icrushiflushapp.profile.FbAdsFragment;
import com.app.icrushiflushapp.profile.InMobiAdsFragment;
import com.app.icrushiflushapp.profile.ProfileFragment;

import java.util.List;

public class FacesPagerAdapter extends FragmentStatePagerAdapter
{
	private List<FacesModel> faces;
	private boolean enabled = true;
	private Context context;

	public FacesPagerAdapter(Context context, FragmentManager fm, List<FacesModel> faces)
	{
		super(fm);
		this.faces = faces;
		this.context = context;
	}

	/**
	 * Returning POSITION_NONE makes the pager discard and recreate every page on
	 * notifyDataSetChanged, so pages after a removed face shift down instead of showing stale
	 * fragments.
	 */
	@Override
	public int getItemPosition(Object object)
	{
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position)
	{
		BaseFragment fragment;

		// Only the extra trailing page counted by getCount lands here; with three faces, position
		// 3 gives the EmptyFragment.
		if (position > faces.size() - 1)
		{
			fragment = new EmptyFragment();
		}
		else
		{
			if (faces.get(position).isAdd())
			{
				//show ads
				if (faces.get(position).getWhichAd() == FacesModel.ADD_IN_MOBI)
				{
					//Inmobi
					fragment = new InMobiAdsFragment();
				}
				else
				{
					//Fb
					fragment = new FbAdsFragment();
				}
			}
			else
			{
				//show face
				fragment = new ProfileFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("PROFILE_MODEL", faces.get(position));
				fragment.setArguments(bundle);
			}
		}

		return fragment;
	}

	@Override
	public int getCount()
	{
		return faces.size() + 1;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return "OBJECT " + position;
	}

	public void removeFace(int pos)
	{
		faces.remove(pos);
		notifyDataSetChanged();
	}
}
