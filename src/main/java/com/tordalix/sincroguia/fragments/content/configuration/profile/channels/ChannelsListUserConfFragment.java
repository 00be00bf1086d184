/*
 * Shows the user's own channels as a drag-sortable list where each row has a switch. The user's
 * channels are requested on creation; when they arrive, connectionFinished fills channels and
 * attaches the adapter. Dragging a row reorders channels, and flipping a switch changes a
 * channel's favourite flag. Both paths call sendChannels, which sends the ids of the flagged
 * channels in list order, so row order is the order sent. The drag controller builds the floating
 * row from the same adapter.
 */
package com.tordalix.sincroguia.fragments.content.configuration.profile.channels;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.tordalix.sincroguia.R;
import com.tordalix.sincroguia.custom.dragsort.DragSortController;
import com.tordalix.sincroguia.custom.dragsort.DragSortListView;
import com.tordalix.sincroguia.fragments.BaseVolleyFragment;
import com.tordalix.sincroguia.model.Channel;
import com.tordalix.sincroguia.utils.FontLoader;
import com.squareup.picasso.Picasso;

import de.ankri.views.Switch;

import java.util.ArrayList;
import java.util.Iterator;

public class ChannelsListUserConfFragment extends BaseVolleyFragment {

	public DragSortListView mDslv;
	private DragSortController mController;
	
	/**
	 * Settings read once by buildController; changing them afterwards has no effect on the
	 * existing controller.
	 */
	public int dragStartMode = 0;
	public boolean removeEnabled = false;
	public int removeMode = 1;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;

	ChannelsListUserConfAdapter adapter;	
	private ArrayList<Channel> channels;
	
	public static ChannelsListUserConfFragment newInstance()
	{
        ChannelsListUserConfFragment f = new ChannelsListUserConfFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;        
    }
    
	private DragSortListView.DropListener onDrop =new DragSortListView.DropListener() 
    {
        @Override
        public void drop(int from, int to) 
        {
            // Dropping a row back in place sends nothing.
            if (from != to) 
            {
                    // Remove then insert at the target index: with A, B, C, moving 0 to 2 leaves
                    // B, C, then inserts A at 2 to give B, C, A.
                    Channel item = adapter.getItem(from);
                    adapter.remove(item);
                    adapter.insert(item, to);
                    // Sends the new order at once, so each completed drag makes one update
                    // request.
                    sendChannels();
            }
        }
    };
    
    /**
     * Drops the row locally but sends no update.
     */
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) 
        {
        	adapter.remove(adapter.getItem(which));
           
        }
    };

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) 
	{
		requestForChannelsByUser();
		// The inflated layout root is itself the drag list, and the controller is both its float
		// view manager and its touch listener.
		mDslv = (DragSortListView) inflater.inflate(R.layout.conf_profile_channels_listdrag, container, false);
		mController = buildController(mDslv);
		mDslv.setFloatViewManager(mController);
		mDslv.setOnTouchListener(mController);
		mDslv.setDragEnabled(dragEnabled);
		return mDslv;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // Drop and remove listeners use the adapter, which exists only after the user's channels
	    // arrive.
	    mDslv.setDropListener(onDrop);
	    mDslv.setRemoveListener(onRemove);
	 
	}
	
	public DragSortController buildController(DragSortListView dslv) 
    {
    	 MyDSController controller = new MyDSController(dslv);
        // Drags start only from the handle view with this id in each row.
        controller.setDragHandleId(R.id.channel_sorted);
        controller.setRemoveEnabled(removeEnabled);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);
        return controller;
    }

	public DragSortController getController() 
	{
		return mController;
	}

	@Override
    public void connectionFinished(String jsonObject, String functionName) 
    {
        if(functionName.equals("obtainUserChannels"))
        {
        			
        	channels = new ArrayList<Channel>();
        	
        	try 
        	{
	        	JsonNode arrayChannel = mapper.readTree(jsonObject).path("channels");	
	        	Iterator<JsonNode> elements = arrayChannel.elements();
	        	 while (elements.hasNext()) 
	        	 {
	        	        Channel channel = mapper.readValue(elements.next().traverse(), Channel.class);
	        	        // Every loaded channel starts flagged, as this list holds only the user's
	        	        // channels.
	        	        channel.setFavorite(true);
	        	        channels.add(channel);
	        	 } 
			}
        	catch(Exception e){   e.printStackTrace();        	}
        	
        	// A new adapter and data list replace any local reordering or unflagging made before
        	// this response.
        	adapter = new ChannelsListUserConfAdapter(getActivity());
			mDslv.setAdapter(adapter);
        }
      
        
    }
	public class ChannelsListUserConfAdapter extends BaseAdapter 
	{
		private Context context;

		public ChannelsListUserConfAdapter(Context context) 
		{
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			// Rows are rebuilt from channels on every call; convertView is not reused.
			final Channel entry = channels.get(position);
			
			

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View	view = inflater.inflate(R.layout.conf_profile_channels_itemdrag, null);
			view  =FontLoader.applyDefault(view);
				
			if(entry.getLogo()!= null && !entry.getLogo().equals(""))
			{
				ImageView channel = (ImageView) view.findViewById(R.id.channel_logo);	
				Picasso.with(getActivity()).load("http://tvguide.example"+entry.getLogo()).into(channel);
			}
			
			TextView section = (TextView)view.findViewById(R.id.channel_name);
			section.setText(entry.getName());	
			

			Switch favorite=(Switch)view.findViewById(R.id.channel_favorite);

			
			// The switch state comes from the channel's flag, so unflagged channels stay in the
			// list with the switch off.
			if(entry.isFavorite())
				favorite.setChecked(true);
			else
				favorite.setChecked(false);
			
			// Attached after setChecked, so drawing a row does not trigger a send.
			favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton v,boolean isChecked) 
				{
					if(!isChecked)
					{
						entry.setFavorite(false);	
						
					}
					else
					{
						entry.setFavorite(true);
					}
					// Sends the full flagged set, so unflagging a channel drops its id from what
					// is sent while it keeps its place in the list.
					sendChannels();
				}
			}); 
			return view;
		}
		@Override
		public int getCount() 
		{
		
			return channels.size();
		}

		@Override
		public Channel getItem(int position) 
		{
			return channels.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		/**
		 * Removes the first element equal to the item and redraws the list.
		 */
		public void remove(Channel item)
		{
			channels.remove(item);
			notifyDataSetChanged();
			
		}

		
		/**
		 * to indexes the list after removal, so it ranges from 0 to the reduced size.
		 */
		public void insert(Channel item, int to) 
		{
			channels.add(to, item);
			notifyDataSetChanged();
			
		}

	}
	// Sends the ids of the favourite channels, comma-separated, in list order
	private void sendChannels()
	{
		// With channels 4, 9, 2 where 9 is unflagged, the loop builds "4,2"; with none flagged, an
		// empty string is sent.
		String channelsToSend="";
		if(!channels.isEmpty())
		{
			for(int j=0;j< channels.size();j++)
			{
				Channel channel =  channels.get(j);
				if(channel.isFavorite())
				{
					if(channelsToSend.equals(""))
						channelsToSend =  channels.get(j).getId()+"";
					else	
						channelsToSend = channelsToSend.concat(","+channels.get(j).getId());
				}
			} 
		}
		requestForUpdateChannels(channelsToSend);
	}
	private class MyDSController extends DragSortController 
    {
        DragSortListView mDslv;
        public MyDSController(DragSortListView dslv) 
        {
            super(dslv);
            mDslv = dslv;
        }

        @Override
        public View onCreateFloatView(int position) 
        {
            // The floating row is a fresh row view for that position from the adapter, with its
            // own switch listener.
            View v = adapter.getView(position, null, mDslv);
            return v;
        }

        @Override
        public void onDestroyFloatView(View floatView) 
        {

        }

        @Override
        public int startDragPosition(MotionEvent ev) 
        {
            // Returns the position of the row whose drag handle is under the touch, which lets a
            // drag start only from the handle.
            return super.dragHandleHitPosition(ev);
        }

    }
}
