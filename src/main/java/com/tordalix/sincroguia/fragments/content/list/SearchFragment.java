/*
 * Runs a text search and lists its results, with the search text as the title and a
 * search-specific no-results message. The result count is shown after each response, capped at
 * "+100". Applying a filter repeats the same search with the chosen category and genre.
 */
package com.tordalix.sincroguia.fragments.content.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseListFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.json.JSONObject;

public class SearchFragment extends BaseListFragment {

	private String textToSearch;
	
	public SearchFragment(String text) {
		// The text lives only in this field and is not put in the arguments.
		this.textToSearch = text;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestForSearch(textToSearch);
	}
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		titleText.setText(textToSearch);
		noresults.setText(R.string.search_noresults);
		
		return rootView;
	}
	
	@Override
	public void onConnectionFinished(JSONObject jsonObject, String functionName) {
		super.onConnectionFinished(jsonObject, functionName);
		
		// The count shown is capped: 42 results give "(42)", and 100 or more give "(+100)".
		if (resultados.size() < 100) {
			numResults.setText("("+resultados.size()+")");
		} else {
			numResults.setText("(+100)");
		}
	}

	@Override
	protected void filter() {
		super.filter();
		// The filtered search reuses the original text.
		requestForSearch(textToSearch, categoryId, genreId);
	}
	
	@Override
	public void onStart() {
		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		super.onStart();
	}
    
}
