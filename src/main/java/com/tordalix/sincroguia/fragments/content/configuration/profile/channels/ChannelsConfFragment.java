/*
 * Builds the two-tab channel settings screen: one tab hosts the user's own ordered channel list
 * and the other the full selectable channel list, each shown as a child fragment in a shared
 * container.
 */
package com.tordalix.sincroguia.fragments.content.configuration.profile.channels;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.utils.FontLoader;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class ChannelsConfFragment extends BaseVolleyFragment {
	private FragmentTabHost mTabHost;
    
	@Override
	 public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) 
     {

		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		View rootView = inflater.inflate(R.layout.conf_profile_channels, container, false);
		rootView  =FontLoader.applyBold(rootView);

		mTabHost = (FragmentTabHost)rootView.findViewById(android.R.id.tabhost);
		// setup must run before addTab; the child fragment manager owns the tab fragments, so they
		// are nested in this fragment and swapped inside realtabcontent.
		mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
		// The tag strings only tell the tabs apart; the first tab added is the one shown on open.
		mTabHost.addTab(mTabHost.newTabSpec("favorite").setIndicator(getString(R.string.order_upper)), ChannelsListUserConfFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("todos").setIndicator(getString(R.string.select_upper)),ChannelsListAllConfFragment.class, null);
        return rootView;
     }     
}
