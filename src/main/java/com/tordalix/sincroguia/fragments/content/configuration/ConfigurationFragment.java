/*
 * Shows the settings menu, refreshes the stored user on each start and handles the menu's actions.
 * onCreateView loads the menu entries as JSON strings from a string array. onStart then requests
 * user data, and the reply in connectionFinished updates the shared user, keeping its credentials,
 * before building the list from those strings. Login replies rebuild the same list after the base
 * handling, and a logout reply closes the screen and shows a confirmation. The click listener
 * dispatches on each entry's numeric id, and the adapter uses the same ids to change row text and
 * arrows.
 */
package com.tordalix.sincroguia.fragments.content.configuration;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.model.User;
import com.tordalix.sincroguia.model.configuration.Configuration;
import com.tordalix.sincroguia.utils.FontLoader;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationFragment extends BaseVolleyFragment {
	
	private ListView listview;
	
	private ConfigurationAdapter adapter;
	/**
	 * Raw JSON strings, one per menu entry, read in onCreateView. Each is parsed into a
	 * Configuration when a reply arrives.
	 */
	private String[] values;
	
	AdapterView.OnItemClickListener configListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {					
			// The adapter is set only once a reply has arrived, so this reads the same entry the
			// tapped row was drawn from.
			Configuration entry = adapter.getItem(position);			
			
			// Any id without a case below does nothing when tapped.
			switch (entry.getId()) {
			// Ids 1 to 4 pass the entry's title along to the sub-screen they open.
			case 1:
				((MainActivity)getActivity()).addMyAccountFragment(entry.getTitle());
				break;
			case 2:
				((MainActivity)getActivity()).addZipCodeFragment(entry.getTitle());	
				break;
			case 3:
				((MainActivity)getActivity()).addPlatformsFragment(entry.getTitle());	
				break;
			case 4:
				((MainActivity)getActivity()).addProfileFragment(entry.getTitle());	
				break;
			case 5:
			case 6:
				// Ids 5 and 6 both open this app's store listing. The market scheme is tried
				// first, and the web page is used when no app handles that scheme, which raises
				// ActivityNotFoundException.
				final String appPackageName = getActivity().getPackageName();
			    try {
					getActivity().startActivity(new Intent (Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (android.content.ActivityNotFoundException anfe) {
					getActivity().startActivity(new Intent (Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				}
				break;
			case 100:
				// This only sends the request; the screen is closed when the logout reply reaches
				// connectionFinished.
				requestForLogout();
				break;
			}
		}		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.configuration_list, container, false);
		rootView = FontLoader.applyBold(rootView);
		rootView.setFocusable(true);
		listview = (ListView) rootView.findViewById(R.id.conf_listview);
		listview.setOnItemClickListener(configListener);
		
		Resources resources = rootView.getResources();
		// These values must be loaded before any reply is handled, because connectionFinished
		// loops over them. onStart, which sends the request, runs after this method.
		values = resources.getStringArray(R.array.configuration_options);
		return rootView;
	}
	
	
	
	@Override
	public void connectionFinished(String jsonObject, String functionName) {
		if (functionName.equals("getUserData")) {
			User user = null;							
			try {			
				JsonNode userNode = mapper.readTree(jsonObject).path("user");			
				user = mapper.readValue(userNode.traverse(), User.class);			
				
				// VODplatforms is overwritten with the node's text form, replacing whatever the
				// mapping gave. A missing node gives an empty string.
				user.setVODplatforms(userNode.path("VODplatforms").asText());
			} catch (Exception e) {			
				e.printStackTrace();
			}
			// Keep the local credentials of the current user on the new user; a reply that maps to no
			// user leaves the current one in place.
			String email = userSgl.getUser().getEmail();
			String password = userSgl.getUser().getPassword();
			boolean isFacebook = userSgl.getUser().isFacebook();
			String token = userSgl.getUser().getFacebookToken();
			
			if (user != null)
				userSgl.setUser(user);
			userSgl.getUser().setEmail(email);
			userSgl.getUser().setPassword(password);
			userSgl.getUser().setFacebook(isFacebook);
			userSgl.getUser().setFacebookToken(token);
		
			// The menu is built only after the user is updated. A bad entry string ends the loop,
			// and the entries parsed before it are kept.
			List<Configuration> list = new ArrayList<Configuration>();
			try {				
				for (int i = 0; i < values.length; i++) {
					Configuration mi = mapper.readValue(values[i], Configuration.class);
					list.add(mi);
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			adapter = new ConfigurationAdapter(getActivity(), list);
			listview.setAdapter(adapter);		
		}
		else if (functionName.equals("login") || functionName.equals("loginFacebook")) {
			// The base class handles the login reply first, and then the menu is rebuilt from the
			// same strings as for user data.
			super.connectionFinished(jsonObject, functionName);
			List<Configuration> list = new ArrayList<Configuration>();
			try {				
				for (int i = 0; i < values.length; i++) {
					Configuration mi = mapper.readValue(values[i], Configuration.class);
					list.add(mi);
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			adapter = new ConfigurationAdapter(getActivity(), list);
			listview.setAdapter(adapter);						
		}
		else if (functionName.equals("logout")){
			super.connectionFinished(jsonObject, functionName);
			// Closes this screen before showing the logout confirmation dialog.
			getFragmentManager().popBackStack();
			utils.openDialogNeutral(getActivity(), getString(R.string.success_logout));
		}
	}
	
	@Override
	public void onStart() {
		// User data is requested on every start, so returning to this screen refreshes both the
		// user and the menu.
		requestForGetUserData();		
		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		super.onStart();
	}



	@Override
	public void onStop() {
		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		super.onStop();
	}

	public class ConfigurationAdapter extends BaseAdapter{

		private Context context;
		private List<Configuration> confItems;
		
		public ConfigurationAdapter(Context context, List<Configuration> items) {
			this.context = context;
			this.confItems = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Configuration entry = confItems.get(position);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.configuration_item, null);
			view = FontLoader.applyDefault(view);
			TextView section = (TextView) view.findViewById(R.id.conf_section);
			section.setText(entry.getTitle());
			// Id 5 shows the installed version name after its title. If the package lookup fails,
			// the plain title set above stays.
			if (entry.getId().equals(5)){
				try {
					PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
					section.setText(entry.getTitle()+" "+pInfo.versionName);
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("ConfigurationFragment", "Error getPackageInfo: "+e.getMessage());
				}
			}
			TextView explication = (TextView) view.findViewById(R.id.conf_explication);
			// Rows without an explanation hide that text view, so the title stands alone.
			if(entry.getExplication() != null ){
				explication.setText(entry.getExplication());
			} else
				explication.setVisibility(View.GONE);
			
			// Ids 100 and 5 hide the forward arrow. It is made invisible rather than gone, so its
			// space is kept and the row layout matches the others.
			if (entry.getId().equals(100) || entry.getId().equals(5)){
				ImageView image = (ImageView) view.findViewById(R.id.conf_go);
				image.setVisibility(View.INVISIBLE);
			}	
			return view;
		}

		@Override
		public int getCount() {
			return confItems.size();
		}

		@Override
		public Configuration getItem(int position) {			
			return confItems.get(position);
		}

		@Override
		public long getItemId(int position) {			
			return position;
		}		
	}
}
