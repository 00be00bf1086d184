/*
 * Lists the profile settings options and opens the screen for the one tapped. onCreateView parses
 * each entry of the profile_options string array as JSON into a Profile and hands the list to a
 * ProfileAdapter. The click listener uses the tapped Profile's id to choose which MainActivity
 * method adds the next fragment, passing the entry's title along.
 */
package com.tordalix.sincroguia.fragments.content.configuration.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.model.configuration.Profile;
import com.tordalix.sincroguia.utils.FontLoader;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends BaseVolleyFragment {

	private ProfileAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.configuration_list, container, false);
		rootView = FontLoader.applyBold(rootView);
		rootView.setFocusable(true);
		
		ListView listview = (ListView) rootView.findViewById(R.id.conf_listview);
		listview.setOnItemClickListener(configListener);
		
		// Each option is stored as a JSON string in the resources
		String[] values = rootView.getResources().getStringArray(R.array.profile_options);
		List<Profile> list = new ArrayList<Profile>();
		Profile profile = null;
		// The try wraps the whole loop, so the first entry that fails to parse ends it. With five
		// strings and a bad third one, the list keeps only the first two.
		try {
			for (int i=0; i < values.length; i++) {
				profile = mapper.readValue(values[i], Profile.class);
				list.add(profile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If nothing parsed, the adapter still gets the empty list and the list view shows no
		// rows.
		adapter = new ProfileAdapter(getActivity(), list);
		listview.setAdapter(adapter);
		
		return rootView;
	}

	AdapterView.OnItemClickListener configListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {

			Profile profile = adapter.getItem(position);
			// The id comes from the parsed JSON, not from the row's position. Ids 1 to 5 each open
			// one screen, and any other id matches no case, so the tap does nothing.
			switch (profile.getId()) {
			case 1:// Alias
				((MainActivity)getActivity()).addNicknameFragment(profile.getTitle());
				break;
			case 2:// Canales
				((MainActivity)getActivity()).addChannelsFragment(profile.getTitle());
				break;
			case 3:
				((MainActivity)getActivity()).addNeoFragment(profile.getTitle());
				break;
			case 4:// Boletines
				((MainActivity)getActivity()).addNewsFragment(profile.getTitle());
				break;
			case 5:// Notificaciones
				((MainActivity)getActivity()).addNotifyFragment(profile.getTitle());
				break;
			}
			
		}
	};

}
