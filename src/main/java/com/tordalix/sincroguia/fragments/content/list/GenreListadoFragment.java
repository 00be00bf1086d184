package com.tordalix.sincroguia.fragments.content.list;

import android.os.Bundle;

import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseListFragment;

public class GenreListadoFragment extends BaseListFragment {

	public GenreListadoFragment (String id) {
		genreId = id;
		
		// Filtering is turned off because the genre is fixed at construction.
		canFiltered = false;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestForEventsByGenre(genreId);
	}
	
	@Override
	public void onStop() {
		((MainActivity) getActivity()).menu.setTouchModeAbove(0);
		super.onStop();
	}
	
	@Override
	public void onStart() {
		((MainActivity)getActivity()).menu.setTouchModeAbove(2);
		super.onStart();
	}
}
