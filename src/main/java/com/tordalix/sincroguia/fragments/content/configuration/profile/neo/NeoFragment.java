/*
 * Shows the profile options as a list built from a string resource. Each entry of that resource is
 * parsed into a Neo by the mapper. A tap reads the tapped entry's id and asks MainActivity to open
 * the matching screen, passing the entry's title along.
 */
package com.tordalix.sincroguia.fragments.content.configuration.profile.neo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.model.configuration.Neo;
import com.tordalix.sincroguia.utils.FontLoader;

import java.util.ArrayList;
import java.util.List;

public class NeoFragment extends BaseVolleyFragment {

    private NeoAdapter adapter;

    AdapterView.OnItemClickListener configListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Neo entry = adapter.getItem(position);
            // Routing uses the parsed id, not the list position, so the order of the array can
            // change freely; ids other than 1, 2 and 3 do nothing.
            switch (entry.getId()) {
                case 1:
                    ((MainActivity)getActivity()).addSexFragment(entry.getTitle());
                    break;
                case 2:
                    ((MainActivity)getActivity()).addBornDateFragment(entry.getTitle());
                    break;
                case 3:
                    ((MainActivity)getActivity()).addViewersFragment(entry.getTitle());
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.configuration_list, container, false);
        rootView = FontLoader.applyBold(rootView);
        rootView.setFocusable(true);

        ListView listview = (ListView)rootView.findViewById(R.id.conf_listview);
        listview.setOnItemClickListener(configListener);
        String[] values = rootView.getResources().getStringArray(R.array.profile_neo_options);
        List<Neo> list = new ArrayList<Neo>();
        // One try wraps the whole loop, so a parse failure stops it: entries read before it are
        // kept, the rest are dropped, and the list still opens.
        try {
            for (int i = 0; i < values.length; i++) {
                Neo mi = mapper.readValue(values[i], Neo.class);
                list.add(mi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getActivity() serves as the context the adapter uses to inflate rows.
        adapter = new NeoAdapter(getActivity(), list);
        listview.setAdapter(adapter);

        return rootView;
    }


}
