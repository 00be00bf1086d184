/*
 * Lists the events of one day narrowed by category and genre. The request is sent when the
 * fragment is created and again with the same day whenever the filter changes. The title is
 * refreshed after each response, and edge swipe of the sliding menu is off while the fragment is
 * started.
 */
package com.tordalix.sincroguia.fragments.content.guide;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseListFragment;

public class ListFilteredFragment extends BaseListFragment {

	private String day;
	
	public ListFilteredFragment (String day, String categoryId, String genreId) {
		this.categoryId = categoryId;
		this.genreId = genreId;
		this.day = day;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestForEventsFiltered(day, categoryId, genreId);
	}
	
	@Override
	public void connectionFinished(String jsonObject, String functionName) {
		super.connectionFinished(jsonObject, functionName);
		
		// Runs after the base class has handled the response, so the title reflects the current
		// selection.
		titleText.setText(getNameForTitle());
	}
	
	@Override
	protected void filter() {
		super.filter();
		requestForEventsFiltered(day, categoryId, genreId);
	}

	@Override
	public void onStart() {
		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		super.onStart();
		
	}
	
}
