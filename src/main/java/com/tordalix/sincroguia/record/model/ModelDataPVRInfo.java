/*
 * Holds one PVR's MAC, name and type; each stays null until the parser fills it.
 */
package com.tordalix.sincroguia.record.model;

public class ModelDataPVRInfo {
	public String mac = null;
	public String name = null;
	public String type = null;
		
	public ModelDataPVRInfo() {
			
	}
}
