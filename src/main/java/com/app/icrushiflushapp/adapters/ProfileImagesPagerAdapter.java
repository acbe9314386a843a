/*
 * Pages through a profile's images, creating a ProfileImageFragment per entry that receives the
 * entry's getImageUrl4 value under the "images" key.
 */
package com.app.icrushiflushapp.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.app.icrushiflushapp.models.ProfileImagesModel;
import com.app.icrushiflushapp.profile.ProfileImageFragment;

import java.util.List;

public class ProfileImagesPagerAdapter extends FragmentStatePagerAdapter
{
    private List<ProfileImagesModel> images;

    public ProfileImagesPagerAdapter(FragmentManager fm, List<ProfileImagesModel> images)
    {
        super(fm);
        this.images = images;
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged rebuild every page, so edits to the list passed in,
     * which is held by reference, show up on the next refresh.
     */
    @Override
    public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position)
    {
        ProfileImageFragment imageFragment = new ProfileImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("images", images.get(position).getImageUrl4());
        imageFragment.setArguments(bundle);
        return imageFragment;
    }


    @Override
    public int getCount()
    {
        return images.size();
    }
}
