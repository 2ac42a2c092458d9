/*
 * Immutable holder for one scan result's name, security string and signal level, all set once in
 * the constructor.
 */
package com.meltazo.bean;

/**
 * One network of a Wi-Fi scan as the setup screen lists it: its SSID, the security it announces
 * and its signal level in dBm.
 */
public class WifiBean {

	private String SSID;
	private String capabilities;
	private int level;

	public WifiBean(String SSID, String capabilities, int level) {
		this.SSID = SSID;
		this.capabilities = capabilities;
		this.level = level;
	}

	public String getSSID() {
		return SSID;
	}

	public String getCapabilities() {
		return capabilities;
	}

	public int getLevel() {
		return level;
	}
}
