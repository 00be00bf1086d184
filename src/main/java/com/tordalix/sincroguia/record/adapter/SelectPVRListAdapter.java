/*
 * Shows the PVRs held in a ServerEventLoginPVR as ListView rows. It reads the shared pvrs list on
 * every call, so the row count and contents follow whatever that list holds at the time. Each row
 * is inflated once, its three views are cached in a ViewHolder, and it is then filled from the
 * matching ModelDataPVRInfo with an icon loaded by Picasso.
 */
package com.tordalix.sincroguia.record.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordalix.sincroguia.record.model.ModelDataPVRInfo;
import com.tordalix.sincroguia.record.server.ServerEventLoginPVR;
import com.squareup.picasso.Picasso;

public class SelectPVRListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private int[] mIds;
	private int[] mLayouts;
	private ServerEventLoginPVR loginPVR;
	String pkgName;
	Resources res;
	Context context;
	int resource;

	 
    
    /**
     * itemLayouts[0] is the row layout, and itemIDs must hold at least three view IDs in the order
     * name text, icon image, MAC text, because getView reads them by those indexes.
     */
    public SelectPVRListAdapter(Context context, int[] itemLayouts, int[] itemIDs,
    		ServerEventLoginPVR loginPVR) {
        
    	init(context, itemLayouts, itemIDs, loginPVR);
    }
    
    private void init(Context context, int[] itemLayouts, int[] itemIDs, ServerEventLoginPVR loginPVR) {
        mInflater = LayoutInflater.from(context);
        mIds = itemIDs;
        mLayouts = itemLayouts;
        this.loginPVR = loginPVR; 
        this.context = context;
        res = context.getResources();
        pkgName = context.getPackageName();
    }


	@Override
	public int getCount() {
		return loginPVR.pvrs.size();
	}

	@Override
	public ModelDataPVRInfo getItem(int position) {
		return loginPVR.pvrs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs shift when entries are inserted into or removed
		// from pvrs.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Recycled rows arrive with their ViewHolder in the tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(mLayouts[0], null);
			holder = new ViewHolder();
			holder.pvrName = (TextView) convertView.findViewById(mIds[0]);
			holder.image = (ImageView) convertView.findViewById(mIds[1]);
			holder.pvrMac = (TextView) convertView.findViewById(mIds[2]);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ModelDataPVRInfo pvr = loginPVR.pvrs.get(position);
		// When the server gave no name, the MAC moves up to the name line and the second line is
		// set to empty, which also clears text left over from a recycled row.
		if(pvr.name != null) {
			holder.pvrName.setText(pvr.name);
			holder.pvrMac.setText(pvr.mac);
		} else {
			holder.pvrName.setText(pvr.mac);
			holder.pvrMac.setText("");
		}
		
		// The icon address is a fixed base with the PVR type appended, e.g. type abc gives the
		// base path ending in abc.
		String url = "http://www.tvguide.example/";
		url += pvr.type; 
		// Picasso drops any pending load on a recycled ImageView when a new one starts, so a row
		// that was scrolled and reused shows the icon of its current PVR.
		Picasso.with(context)
	     .load(url)
	     .into(holder.image);
		
        
		return convertView;
	}
	
	
	/**
	 * Stored in the row's tag so the child views are looked up once per inflated row.
	 */
	static class ViewHolder {
		TextView pvrName;
		TextView pvrMac;
		ImageView image;
    }

}
