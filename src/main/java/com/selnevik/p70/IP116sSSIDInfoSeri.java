/*
 * Plain serializable bean for one scan result, filled through setters and read through getters;
 * being Serializable lets it be put into a Bundle or Intent extra.
 */
package com.selnevik.p70;

import java.io.Serializable;

/**
 * One network from the camera's Wi-Fi scan: its SSID, its auth mode as the camera names it (for
 * example "WPA2" or "NONE"), and its signal from 0 to 100.
 */
public class IP116sSSIDInfoSeri implements Serializable {

	/**
	 * Kept fixed; changing it makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String wifiSsid;
	private String wifiAuthMode;
	private int wifiSingnal;

	public String getWifiSsid() {
		return wifiSsid;
	}

	public void setWifiSsid(String wifiSsid) {
		this.wifiSsid = wifiSsid;
	}

	public String getWifiAuthMode() {
		return wifiAuthMode;
	}

	public void setWifiAuthMode(String wifiAuthMode) {
		this.wifiAuthMode = wifiAuthMode;
	}

	public int getWifiSingnal() {
		return wifiSingnal;
	}

	public void setWifiSingnal(int wifiSingnal) {
		this.wifiSingnal = wifiSingnal;
	}
}
