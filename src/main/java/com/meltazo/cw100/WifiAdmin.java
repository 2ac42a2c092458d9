/*
 * Wraps the system WifiManager. startScan asks for a scan and snapshots the results the system
 * holds at that moment, and getWifiList returns that snapshot until the next startScan.
 */
package com.meltazo.cw100;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi scanning for the setup screen, over the system's WifiManager.
 */
public class WifiAdmin {

	private WifiManager mWifiManager;
	private List<ScanResult> mWifiList;

	public WifiAdmin(Context context) {
		// Taken from the application context so the manager is not tied to the screen that created
		// this object.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	// Starts a scan and keeps a copy of the networks it knows, so the caller may clear its list
	public void startScan() {
		mWifiManager.startScan();
		List<ScanResult> results = mWifiManager.getScanResults();
		mWifiList = (results == null) ? null : new ArrayList<ScanResult>(results);
	}

	// Networks of the last scan, or null when the system gave none
	public List<ScanResult> getWifiList() {
		// Null before the first startScan.
		return mWifiList;
	}
}
