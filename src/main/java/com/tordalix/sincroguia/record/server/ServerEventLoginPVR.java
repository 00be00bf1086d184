/*
 * Holds the login step's result: the uid, the PVRs offered, and flags for the login and no-pvr
 * replies.
 */
package com.tordalix.sincroguia.record.server;

import com.tordalix.sincroguia.record.model.ModelDataPVRInfo;

import java.util.ArrayList;

public class ServerEventLoginPVR {
	
	public String uid;
	public ArrayList<ModelDataPVRInfo> pvrs;
	public boolean wrongUser;
	public boolean noPVR;
	
	public ServerEventLoginPVR() {
		// Created here so the parser can append and the adapter can count even when no PVR
		// arrives.
		pvrs = new ArrayList<ModelDataPVRInfo>(); //Array is inited
		wrongUser = false;
		noPVR = false;
	}

}
