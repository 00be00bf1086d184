/*
 * Adapts a list of Profile entries to list rows, each showing the entry's title and, when present,
 * its explication. The list passed in is kept by reference and read on every call, so the adapter
 * reflects that same list object.
 */
package com.tordalix.sincroguia.fragments.content.configuration.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.model.configuration.Profile;
import com.tordalix.sincroguia.utils.FontLoader;

import java.util.List;

public class ProfileAdapter extends BaseAdapter{
	
	private Context context;
	private List<Profile> items;

	public ProfileAdapter(Context context, List<Profile> items){
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Profile entry = items.get(position);

		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Every call inflates a new row with no parent and applies the default font before the
        // texts are set.
        View view = vi.inflate(R.layout.configuration_item, null);
        view = FontLoader.applyDefault(view);
        
        TextView section = (TextView) view.findViewById(R.id.conf_section);
        section.setText(entry.getTitle());
        
        TextView explication = (TextView) view.findViewById(R.id.conf_explication);
        // A null explication hides the second line with GONE, so it takes no space. An empty
        // string keeps the view visible but blank.
        if(entry.getExplication()!=null){
        	explication.setText(entry.getExplication());
        }else{
        	explication.setVisibility(View.GONE);
        }
        
		return view;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Profile getItem(int position) {
		return items.get(position);
	}

	/**
	 * The id is just the position, so row 0 has id 0. Callers pick entries by position through
	 * getItem.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
}
