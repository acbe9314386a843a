/*
 * Fragment whose whole view is a blank TextView made for the host activity, with no layout
 * inflated and no content set.
 */
package com.app.icrushiflushapp.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.icrushiflushapp.base.BaseFragment;

public class EmptyFragment extends BaseFragment {

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       return new TextView(getActivity());
   }
}
