/*
 * Lists the events of one genre given at construction, with canFiltered cleared. The menu swipe is
 * turned off while the fragment is started and set back to edge swipe when it stops.
 */
package com.tordalix.sincroguia.fragments.content.list;

import android.os.Bundle;

import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseListFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class GenreListadoFragment extends BaseListFragment {

	public GenreListadoFragment (String id) {
		genreId = id;
		
		canFiltered = false;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestForEventsByGenre(genreId);
	}
	
	@Override
	public void onStop() {
		((MainActivity) getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		super.onStop();
	}
	
	@Override
	public void onStart() {
		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		super.onStart();
	}
}
