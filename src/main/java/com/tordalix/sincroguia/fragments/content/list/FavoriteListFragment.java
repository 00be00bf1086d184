/*
 * Lists the user's favorite events narrowed by the current category and genre. They are requested
 * on create, again after a login response and again when the filter changes. A favorites-specific
 * message replaces the base no-results text.
 */
package com.tordalix.sincroguia.fragments.content.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.fragments.BaseListFragment;

public class FavoriteListFragment extends BaseListFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestForEventsFavorite(categoryId, genreId);
	}
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		noresults.setText(R.string.favorite_noresults);
		
		return rootView;
	}
	
	@Override
	public void connectionFinished(String jsonObject, String functionName) {
		super.connectionFinished(jsonObject, functionName);
		
		// The base class handles the response first, and a finished login or Facebook login then
		// triggers a fresh favorites request.
		if (functionName.equals("login") || functionName.equals("loginFacebook")) {
			requestForEventsFavorite(categoryId, genreId);
		}
	}

	@Override
	protected void filter() {
		super.filter();
		
		requestForEventsFavorite(categoryId, genreId);
	}
	
}
