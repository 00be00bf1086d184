/*
 * Backs a list of Neo entries, showing each as a title with an optional explanation line.
 */
package com.tordalix.sincroguia.fragments.content.configuration.profile.neo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.model.configuration.Neo;
import com.tordalix.sincroguia.utils.FontLoader;

import java.util.List;

public class NeoAdapter extends BaseAdapter {
	/**
	 * The adapter reads the caller's list directly, without a copy.
	 */
	private List<Neo> items;
	private Context context;

	public NeoAdapter(Context context, List<Neo> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Neo entry = items.get(position);
		View view;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, without reusing convertView.
        view = inflater.inflate(R.layout.configuration_item, null);
        view = FontLoader.applyDefault(view);
        TextView section = (TextView) view.findViewById(R.id.conf_section);
        section.setText(entry.getTitle());
        TextView explication = (TextView) view.findViewById(R.id.conf_explication);
        // Entries with no explanation hide that view with GONE, so it takes no space in the row.
        if (entry.getExplication() != null) {
            explication.setText(entry.getExplication());
        } else {
            explication.setVisibility(View.GONE);
        }

		return view;
	}

	@Override
	public int getCount() {
		return items.size();
	}

    @Override
	public Neo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position itself serves as the item id.
		return position;
	}

}
