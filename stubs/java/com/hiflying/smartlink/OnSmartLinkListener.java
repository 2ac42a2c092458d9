package com.hiflying.smartlink;

/**
 * Stand-in for the one-key setup SDK's listener (the device maker's SDK is not served by any
 * registry): what the app is told while the Wi-Fi name and password are handed to the device.
 */
public interface OnSmartLinkListener {

	/** A device took the network. */
	void onLinked(SmartLinkedModule module);

	/** The setup is over and the device joins the network. */
	void onCompleted();

	/** No device took the network in time. */
	void onTimeOut();
}
