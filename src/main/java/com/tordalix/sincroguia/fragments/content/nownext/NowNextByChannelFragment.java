package com.tordalix.sincroguia.fragments.content.nownext;

import android.os.Bundle;

import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseListWithHighlightedFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class NowNextByChannelFragment extends BaseListWithHighlightedFragment {

	private String idChannel;

	public NowNextByChannelFragment() {}

	/**
	 * The channel id is used once, in onCreate, to request that channel's now-and-next rows. It is
	 * kept in the arguments, so a fragment that the system re-creates through the empty constructor
	 * asks for the same channel.
	 */
	public NowNextByChannelFragment(String idChannel) {
		this.idChannel = idChannel;
		Bundle args = new Bundle();
		args.putString("idChannel", idChannel);
		setArguments(args);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		idChannel = getArguments().getString("idChannel");
		requestForNowAndNextByChannel(idChannel);
	}


	@Override
	public void onStart() {
		((MainActivity) getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		super.onStart();
	}

}
