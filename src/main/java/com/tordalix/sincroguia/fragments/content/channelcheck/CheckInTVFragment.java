/*
 * Shows the signed-in user's channels as a grid of logos and routes taps to other screens.
 * onCreate starts the channel request. Its reply arrives in connectionFinished, which parses the
 * channels into the channels field and gives that same list to a FavoriteChannelAdapter on the
 * grid built in onCreateView. A tap on a grid cell reads the channel at the same position and
 * opens its detail screen through MainActivity. Each of the five icon listeners logs an analytics
 * event, pops this fragment off the back stack and asks MainActivity to add the chosen screen.
 */
package com.tordalix.sincroguia.fragments.content.channelcheck;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonNode;
import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.activities.MainActivity;
import com.tordalix.sincroguia.analytics.SGAnalytics;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.model.Channel;
import com.tordalix.sincroguia.utils.FontLoader;
import com.squareup.picasso.Picasso;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CheckInTVFragment extends BaseVolleyFragment{

	private static String TAG = "CheckInTVFragment";
	private GridView gridview;
	
	/**
	 * Filled only by connectionFinished: it is null until the reply arrives and is replaced by a
	 * new list on each reply. Grid positions and this list stay aligned because the adapter is
	 * built from this same list.
	 */
	private List<Channel> channels;

	private AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the same list the adapter was given, so the tapped cell and the
			// channel match. The channel id is placed between ## markers in the event label.
			Channel ch = channels.get(position);
			SGAnalytics.trackEvent(getActivity(), "Check-In TV", "Check-In TV - " + ch.getName()+" ##"+ch.getId()+"##", "7.2.3");
			((MainActivity) getActivity()).addFichaByChannelFragment(ch.getId());												
		}
	};
	
	private View.OnClickListener homeListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			SGAnalytics.trackEvent(getActivity(), "Check-In TV", "Home", "2.2.3");
			// Popping first removes this screen's back-stack entry, so the new screen replaces it
			// instead of stacking on top. Every icon listener below uses the same order.
			getFragmentManager().popBackStack();
			((MainActivity) getActivity()).addHomeFragment();
		}
	};
	
	private View.OnClickListener nowAndNextListener = new View.OnClickListener(){		
		@Override
		public void onClick(View v) {	
			SGAnalytics.trackEvent(getActivity(), "Check-In TV", "Ahora y siguiente", "4.2.3");
			getFragmentManager().popBackStack();
			((MainActivity) getActivity()).addNowNextFragment();												
		}
	};
	
	private View.OnClickListener guideListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			SGAnalytics.trackEvent(getActivity(), "Check-In TV", "Parrilla", "3.2.3");
			getFragmentManager().popBackStack();
			((MainActivity) getActivity()).addGuideFragment();
		}
	};
	
	private View.OnClickListener recommendedListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			SGAnalytics.trackEvent(getActivity(), "Check-In TV", "Recomendados", "6.2.3");
			getFragmentManager().popBackStack();
			((MainActivity) getActivity()).addRecomendedListFragment();
		}
	};
	
	private View.OnClickListener favoritedListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			SGAnalytics.trackEvent(getActivity(), "Check-In TV", "Favoritos", "5.2.3");
			getFragmentManager().popBackStack();
			((MainActivity) getActivity()).addFavoriteListFragment();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The request starts here, once per fragment instance, not in onStart, so the grid is not
		// refetched when the screen only restarts.
		requestForChannelsByUser();		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			
		View rootView = inflater.inflate(R.layout.checkintv, container, false);
		rootView = FontLoader.applyBold(rootView);
		
		gridview = (GridView) rootView.findViewById(R.id.channel_gridView);	
		gridview.setOnItemClickListener(listListener);
		
		ImageView home = (ImageView) rootView.findViewById(R.id.channel_home);
		home.setOnClickListener(homeListener);
		ImageView nowAndNext = (ImageView) rootView.findViewById(R.id.channel_nowAndNext);
		nowAndNext.setOnClickListener(nowAndNextListener);
		ImageView guide = (ImageView) rootView.findViewById(R.id.channel_guide);
		guide.setOnClickListener(guideListener);
		ImageView recommended = (ImageView) rootView.findViewById(R.id.channel_recommended);
		recommended.setOnClickListener(recommendedListener);
		ImageView favorited = (ImageView) rootView.findViewById(R.id.channel_favorited);
		favorited.setOnClickListener(favoritedListener);
		
		return rootView;
	}

	@Override
	public void connectionFinished(String jsonObject, String functionName) {		
		if (functionName.equals("obtainUserChannels")){	
			channels = new ArrayList<Channel>();
			JsonNode arrayChannel;
			try {			
				JsonNode tree = mapper.readTree(jsonObject);
				// path returns a missing node rather than null when the reply has no channels key.
				// Its element iterator is then empty, so the grid ends up empty.
				arrayChannel = tree.path("channels");
				Iterator<JsonNode> elements = arrayChannel.elements();
				while ( elements.hasNext()){
					// Each array element is mapped on its own. If one fails, the catch ends the
					// loop, and the channels parsed before it are still shown.
					Channel channel = mapper.readValue(elements.next().traverse(), Channel.class);
					channel.setFavorite(true);//Obviously they are all favorites
					channels.add(channel);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This runs even after a parse failure, so the grid shows whatever list was built,
			// possibly an empty one.
			gridview.setAdapter(new FavoriteChannelAdapter(getActivity(), channels));
		}
	}
	
	@Override
	public void onStop() {
		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		super.onStop();
	}

	@Override
	public void onStart() {
		((MainActivity)getActivity()).menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		super.onStart();
	}
	
	public class FavoriteChannelAdapter extends BaseAdapter{
		private Context context;
		private List<Channel> channels;
		
		public FavoriteChannelAdapter(Context context, List<Channel> items) {
			this.context = context;
			this.channels = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Channel entry = channels.get(position);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh cell view is inflated for every position; convertView is not reused.
			View view = inflater.inflate(R.layout.gridchannel_item, null);
			view = FontLoader.applyDefault(view);
			ImageView imageview = (ImageView) view.findViewById(R.id.gridchannel_image);
			// A logo is fetched only when its path is neither null nor empty, and the path is
			// appended to a fixed host. Other cells get no loaded image.
			if (entry.getLogo()!=null && !entry.getLogo().equals("")){				
				Picasso.with(getActivity()).load("http://tvguide.example"+entry.getLogo()).into(imageview);
			}
			// Every cell gets the same width and height from dimension resources, so the grid
			// stays uniform whatever size each logo has.
			imageview.setLayoutParams(new GridView.LayoutParams(
					getResources().getDimensionPixelSize(R.dimen.channel_width), 
					getResources().getDimensionPixelSize(R.dimen.channel_height)));
			
			return view;
		}
		
		@Override
		public int getCount() {
			return channels.size();
		}
		@Override
		public Channel getItem(int position) {
			return channels.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The position doubles as the item id; the click listener reads the real channel id
			// from the list instead.
			return position;
		}
	}

}
