/*
 * Requests the highlighted events once when created; the base class handles the highlighted list.
 * On start the menu is set to open only from the screen edge.
 */
package com.tordalix.sincroguia.fragments.content.list;

import android.os.Bundle;

import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseListWithHighlightedFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class HighlightedFragment extends BaseListWithHighlightedFragment {
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestForEventsHighlighted();
    }
    
    @Override
	public void onStart() {
		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		super.onStart();
	}

}
