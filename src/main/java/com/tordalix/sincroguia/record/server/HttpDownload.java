/*
 * Reports whether the device has an active network that is both available and connected. It
 * returns false when the connectivity service is missing or when no network is active.
 */
package com.tordalix.sincroguia.record.server;

import android.content.Context;
import android.net.ConnectivityManager;

public class HttpDownload {

	public boolean isNetworkAvailable(Context ctx) {
		  
		// The start value of true is replaced on every path below, so the result comes only from
		// the checks.
		boolean networkAvailable = true; 
		boolean activeNet = false; //has active network
		boolean netAvailable = false; //is network available
		boolean netConnected = false; //is network connected
		
		
		ConnectivityManager conMgr =  (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr != null) {// should always check for null
			activeNet = conMgr.getActiveNetworkInfo()!=null;
			if(activeNet){
			    netAvailable = conMgr.getActiveNetworkInfo().isAvailable();
			    netConnected = conMgr.getActiveNetworkInfo().isConnected();
			    if (netAvailable && netConnected)
			    	networkAvailable = true;
				else 
					networkAvailable = false;
			} else
				networkAvailable = false;
	    } else {
	    	networkAvailable = false;
	    }
		
		return networkAvailable;
		    
		    
	}
}
