/*
 * Lists the events of one category fixed at construction and hides the category filter. The first
 * request uses the category alone. Applying a filter sets the title to the chosen genre's name and
 * requests the category again with that genre.
 */
package com.tordalix.sincroguia.fragments.content.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseListFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class CategoryListadoFragment extends BaseListFragment {

	public CategoryListadoFragment (String id) {
		categoryId = id;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the category is sent at first; a genre is added once a filter is applied.
        requestForEventsByCategory(categoryId);
	}
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		// Hidden after the base view is built, since the category cannot change here.
		showFilterCategory.setVisibility(View.GONE);
		
		return rootView;
	}

	@Override
	protected void filter() {
		super.filter();
		
		// The title is set before the request, so it shows the genre name while the new results
		// load.
		titleText.setText(getGenreNameForTitle());
		
		requestForEventsByCategory(categoryId, genreId);
	}
	
	@Override
	public void onStart() {
		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		super.onStart();
	}
    
}
