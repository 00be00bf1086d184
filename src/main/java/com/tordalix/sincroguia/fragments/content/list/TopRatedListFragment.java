/*
 * Requests top-rated events for the current category and genre when created, and again after each
 * filter change.
 */
package com.tordalix.sincroguia.fragments.content.list;

import android.os.Bundle;

import com.tordalix.sincroguia.fragments.BaseListFragment;

public class TopRatedListFragment extends BaseListFragment {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestForEventsTopRated(categoryId, genreId);
	}
	
	@Override
	protected void filter() {
		super.filter();
		requestForEventsTopRated(categoryId, genreId);
		
	}
	
}
