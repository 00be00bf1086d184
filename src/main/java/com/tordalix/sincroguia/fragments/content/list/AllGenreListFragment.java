/*
 * Fetches every genre, parses the "genres" array into Genre objects and lists their names. The
 * request starts in onCreate; connectionFinished rebuilds the list and sets a new adapter. The
 * adapter and the click listener both read the shared resultados list, so a list position is also
 * an index into it. Tapping a row asks MainActivity to open that genre's listing, and the sliding
 * menu opens only from the screen edge here.
 */
package com.tordalix.sincroguia.fragments.content.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.model.Genre;
import com.tordalix.sincroguia.utils.FontLoader;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AllGenreListFragment extends BaseVolleyFragment {
	
	protected ListView listview;
	protected AllGenreAdapter adapter;
	/**
	 * Replaced, not cleared, on each genres response; the adapter reads whichever list this field
	 * holds.
	 */
	protected List<Genre> resultados = new ArrayList<Genre>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestForAllGenres();
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		
        View rootView = inflater.inflate(R.layout.allgenre, container, false);
        rootView = FontLoader.applyDefault(rootView);
        
        listview = (ListView) rootView.findViewById(R.id.list_listview);
		listview.setOnItemClickListener(itemClickListener);
		
		return rootView;
	}
	
	@Override
	public void connectionFinished(String jsonObject, String functionName) {
		// Responses for any other function name are ignored.
		if ("obtainAllGenres".equals(functionName)) {
			// A fresh list each time keeps a repeated response from adding duplicates.
			resultados = new ArrayList<Genre>();
			
			JsonNode arrayGenres;
			Genre genre;
			try {
				// path yields a missing node rather than null when "genres" is absent, and its
				// elements iterator is then empty, giving an empty list.
				arrayGenres = mapper.readTree(jsonObject).path("genres");
				Iterator<JsonNode> elements = arrayGenres.elements();
				 while (elements.hasNext()){
					genre = mapper.readValue(elements.next().traverse(), Genre.class);
		    		resultados.add(genre);
			    }
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A new adapter per response makes the list show the current contents of resultados.
			adapter = new AllGenreAdapter(getActivity());
			listview.setAdapter(adapter);
		}
	}
	
	@Override
	public void onStart() {
		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		super.onStart();
	}

	public class AllGenreAdapter extends BaseAdapter{
    	
    	private Context context;
    	
    	public AllGenreAdapter(Context c) {
    		context = c;
    	}
    	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row reads the outer list directly, so position must be below its current size.
			final Genre entry = resultados.get(position);
			
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each row is inflated anew; convertView is not reused.
			View view = layoutInflater.inflate(R.layout.allgenre_item, null);
			
			TextView genre = (TextView) view.findViewById(R.id.list_genre);
			genre.setText(entry.getName());
			
			return FontLoader.applyDefault(view);
		}

		@Override
		public int getCount() {
			return resultados.size();
		}

		@Override
		public Genre getItem(int position) {
			return resultados.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}
		
    }
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			((MainActivity)getActivity()).addGenreListadoFragment(resultados.get(position));
		}
	};

}
