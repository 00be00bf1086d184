/*
 * Requests recommended events for the current category and genre when created, and again after
 * each filter change.
 */
package com.tordalix.sincroguia.fragments.content.list;

import android.os.Bundle;

import com.tordalix.sincroguia.fragments.BaseListFragment;

public class RecomendedListFragment extends BaseListFragment {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestForEventsRecommended(categoryId, genreId);

	}
	
	@Override
	protected void filter() {
		super.filter();
		
		requestForEventsRecommended(categoryId, genreId);
	}
	
}
