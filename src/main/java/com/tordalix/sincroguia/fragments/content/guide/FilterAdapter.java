/*
 * Builds one row view per filter entry for a list, using the category and genre chosen when the
 * adapter was made. A row whose category or genre matches that choice is drawn in its highlighted
 * variant, with the name and result count written into that variant's own views.
 */
package com.tordalix.sincroguia.fragments.content.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.model.Filter;
import com.tordalix.sincroguia.utils.FontLoader;

import java.util.List;

public class FilterAdapter extends ArrayAdapter<Filter> {

	private List<Filter> filters;
	private int idLayout;
	private Context context;
	/**
	 * Both selections are compared with equals in getView, so they must not be null or every row
	 * throws.
	 */
	private String categorySelected;
	private String genreSelected;
	
	public FilterAdapter(Context context, int textViewResourceId, List<Filter> objects, String categorySelected, String genreSelected) {
		super(context, textViewResourceId, objects);
		this.filters = objects;
		this.idLayout = textViewResourceId;
		this.context = context;
		this.categorySelected = categorySelected;
		this.genreSelected = genreSelected;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Filter entry = filters.get(position);
		String dates = "";
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call with no parent, so convertView is never reused.
		View view = FontLoader.applyDefault(layoutInflater.inflate(idLayout, null));
		
		TextView name;
		TextView numResults;
		// Either match is enough: the hidden filter_selected layout is made visible, and the name
		// and count go into its views instead of the plain ones.
		if (categorySelected.equals(entry.getCategoryId()) || genreSelected.equals(entry.getGenreId())) {
			RelativeLayout rellay = (RelativeLayout) view.findViewById(R.id.filter_selected);
			rellay.setVisibility(View.VISIBLE);
			
			name = (TextView) view.findViewById(R.id.filter_nameSelected);
			numResults = (TextView) view.findViewById(R.id.filter_numResultsSelected);
		} else {	
			name = (TextView) view.findViewById(R.id.filter_name);
			numResults = (TextView) view.findViewById(R.id.filter_numResults);
		}
		
		name.setText(entry.getName());
		
		// With no count the count view is made INVISIBLE rather than GONE, so the row keeps its
		// layout.
		if (entry.getNumResults() != null) {
			numResults.setText(dates + entry.getNumResults()); 
		} else {
			numResults.setVisibility(View.INVISIBLE);
		}
		
		
		return view;
	}

	
}
