package com.tordalix.sincroguia.fragments.content.list;

import android.os.Bundle;

import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseListWithHighlightedFragment;

/**
 * Highlighted events. The request takes no category or genre.
 */
public class HighlightedFragment extends BaseListWithHighlightedFragment {
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestForEventsHighlighted();
    }
    
    @Override
	public void onStart() {
		((MainActivity)getActivity()).menu.setTouchModeAbove(0);
		super.onStart();
	}

}
