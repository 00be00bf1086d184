package com.tordalix.sincroguia.fragments.content.nownext;

import android.os.Bundle;

import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseListWithHighlightedFragment;

public class NowNextByChannelFragment extends BaseListWithHighlightedFragment {

	private String idChannel;

	/**
	 * The channel id is kept only here and used once, in onCreate, to request that channel's
	 * now-and-next rows.
	 */
	public NowNextByChannelFragment(String idChannel) {
		this.idChannel = idChannel;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestForNowAndNextByChannel(idChannel);
	}


	@Override
	public void onStart() {
		((MainActivity) getActivity()).menu.setTouchModeAbove(0);
		super.onStart();
	}

}
