/*
 * Shows every channel with a favourite switch and lets the user add or remove channels from their
 * own set. Two requests run: the user's channels first, then the full list after a short delay.
 * Responses come back through connectionFinished, told apart by function name. The full list fills
 * allChannels and the adapter, and the user's list fills favoriteChannels. Each switch flip
 * rewrites favoriteChannels and sends its whole id set back as a comma-separated string.
 */
package com.tordalix.sincroguia.fragments.content.configuration.profile.channels;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.model.Channel;
import com.tordalix.sincroguia.utils.FontLoader;
import com.squareup.picasso.Picasso;

import de.ankri.views.Switch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChannelsListAllConfFragment extends BaseVolleyFragment {
	ListView listview;
	ChannelsListAllConfAdapter adapter;
	private List<Channel> allChannels;
	/**
	 * Keyed by channel id and kept in insertion order, so the ids sent follow the order the user's
	 * channels were received, with new favourites at the end; null until the user's channels
	 * arrive.
	 */
	Map<Integer, Channel> favoriteChannels;
	
	@Override
	 public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) 
     {
		requestForChannelsByUser();
		 View rootView = inflater.inflate(R.layout.conf_profile_channels_list, container, false);
	     rootView  =FontLoader.applyBold(rootView);
		 
	     // The full channel list is requested shortly after the user's channels
	     rootView.postDelayed(new Runnable() {
           public void run() 
           {
        	   requestForAllChannels();
           }
		}, 200L);
	     listview =  (ListView)rootView.findViewById(R.id.channel_listview);
        
		 return rootView;
     }
	
	 @Override
	    public void connectionFinished(String jsonObject, String functionName) 
	    {
		
	        if(functionName.equals("obtainAllChannels"))
	        {
	        	// Built alongside allChannels so lookups by id are possible once it is handed on;
	        	// a repeated id keeps its first position but holds the later channel.
	        	Map<Integer, Channel> allChannelsMap = new LinkedHashMap<Integer, Channel>();
	        	allChannels = new ArrayList<Channel>();
	        	try 
	        	{
		        	// A response without a channels field gives a missing node with no elements,
		        	// so both collections stay empty.
		        	JsonNode arrayChannel = mapper.readTree(jsonObject).path("channels");	
		        	Iterator<JsonNode> elements = arrayChannel.elements();
		        	 while (elements.hasNext()) 
		        	 {
		        		Channel channel = mapper.readValue(elements.next().traverse(), Channel.class);
		        		allChannels.add(channel);
		        		allChannelsMap.put(channel.getId(), channel);
		        	 } 
				}
	        	catch(Exception e){   e.printStackTrace();        	}
	        	userSgl.setAllChannels(allChannelsMap);
	        	// The adapter reads allChannels when it is built, so it must be created after the
	        	// list is filled.
	        	adapter = new ChannelsListAllConfAdapter(getActivity());
	        	listview.setAdapter(adapter);
	    		listview.setOnItemClickListener(configListener);
	        	
	        }
	        else  if(functionName.equals("obtainUserChannels"))
			{
	        	// A fresh map on each response replaces any favourites changed locally before it
	        	// arrived.
	        	favoriteChannels = new LinkedHashMap<Integer, Channel>();
				try 
				{
					JsonNode arrayChannel = mapper.readTree(jsonObject).path("channels");	
					Iterator<JsonNode> elements = arrayChannel.elements();
				    while (elements.hasNext()) 
				    {
				        Channel channel = mapper.readValue(elements.next().traverse(), Channel.class);
				         
				        favoriteChannels.put(channel.getId(), channel);
				     }       	
				}
				catch(Exception e){   e.printStackTrace();        	}
				// When the full list was built first, its rows are redrawn with these favourites.
				if(adapter!=null)
					adapter.notifyDataSetChanged();
			}
	      
	    }
	
	/**
	 * Lists allChannels by position and offers the first letters of channel names as fast-scroll
	 * sections.
	 */
	public class ChannelsListAllConfAdapter extends BaseAdapter implements SectionIndexer 
	{
		private Context context;
		
		String [] sections;
		Map<String, Integer> mapIndex;
		public ChannelsListAllConfAdapter(Context context) 
		{
			this.context = context;
			// First position of each initial letter, used as list sections
			mapIndex =new LinkedHashMap<String, Integer>();
			for (int x = 0; x < allChannels.size(); x++) {
				Channel channel = allChannels.get(x);

				String ch = channel.getName().substring(0, 1);
				ch = ch.toUpperCase(Locale.getDefault());

				// Only the first position of each letter is kept: for Antena, Atlas, Beta the
				// index becomes A to 0 and B to 2.
				if (!mapIndex.containsKey(ch)) {
				    mapIndex.put(ch, x);
				}           
			}
			ArrayList<String> sectionList = new ArrayList<String>(mapIndex.keySet());
			sections = new String[sectionList.size()];
			sectionList.toArray(sections); 
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) 
		{
			final Channel entry = allChannels.get(position);

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A new row is inflated on every call and convertView is not reused, so each row gets
			// its own switch and listener.
			View	view = inflater.inflate(R.layout.conf_profile_channels_item, null);

			view  =FontLoader.applyDefault(view);

			
			if(entry.getLogo()!= null && !entry.getLogo().equals(""))
			{
				ImageView channel = (ImageView) view.findViewById(R.id.channel_logo);	
				Picasso.with(getActivity()).load("http://tvguide.example"+entry.getLogo()).into(channel);
			}
			
			TextView section = (TextView)view.findViewById(R.id.channel_name);
			section.setText(entry.getName());

			Switch favorite=(Switch)view.findViewById(R.id.channel_favorite);

			// With no favourites loaded, or an empty set, the switch keeps the state from the
			// layout and the channel's favourite flag is left alone.
			if(favoriteChannels!=null && !favoriteChannels.isEmpty())
			{
				if(favoriteChannels.containsKey(entry.getId()))
				{
					entry.setFavorite(true);
					favorite.setChecked(true);
				}
				else
				{
					entry.setFavorite(false);
					favorite.setChecked(false);
				}
			}

			// The listener is attached only after the switch is set, so drawing a row sends no
			// update.
			favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton v,boolean isChecked) 
				{
					// Until the user's channels have arrived, a flip is undone and sends nothing, as
					// the ids sent replace all of the user's channels.
					if(favoriteChannels==null)
					{
						v.setChecked(!isChecked);
						return;
					}
					String channelsToSend="";
					if(!isChecked)
					{					
						entry.setFavorite(false);	
						favoriteChannels.remove(entry.getId());

					}

					else
					{		
						entry.setFavorite(true);
						favoriteChannels.put(entry.getId(), entry);
					}
					// The first id is written bare and later ids get a leading comma: favourites
					// 3, 7 and 12 give "3,7,12".
					int j=0;
					for (Integer idChannel : favoriteChannels.keySet()) 
					{
						if(j==0)
							channelsToSend= idChannel+"";
						else
							channelsToSend = channelsToSend.concat(","+idChannel);
						j++;
					}
					// The string holds every current favourite, not just the flipped one; removing
					// the last favourite sends an empty string.
					requestForUpdateChannels(channelsToSend);
				}
			}); 

			return view;
		}

		@Override
		public int getCount() {
			return allChannels.size();
		}

		@Override
		public Channel getItem(int position) {
			return allChannels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getPositionForSection(int section) {
			// Maps a section back to its first row: with sections A and B, section 1 returns 2 in
			// the example above.
			return mapIndex.get(sections[section]);
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}

	}
	
	AdapterView.OnItemClickListener configListener =  new AdapterView.OnItemClickListener ()
    {
    	@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
    	{

		}
    };
}
