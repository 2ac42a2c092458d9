package com.hiflying.smartlink.v3;

import android.content.Context;

import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;

import java.nio.charset.Charset;

/**
 * Stand-in for the one-key setup SDK (the device maker's SDK is not served by any registry). The
 * real one sends the Wi-Fi name and password over the air to a device listening for them; here
 * there is no radio, so the device counts as found whenever what it is given is a network it can
 * join: a name of 1 to 32 bytes and no password or a WPA passphrase of 8 to 64 characters. Such a
 * network is reported linked and completed; anything else times out, as no device would take it.
 * The host then finds the network through the app's own UDP search, which carries both again.
 */
public class SnifferSmartLinker {

	private static SnifferSmartLinker instance;
	private OnSmartLinkListener listener;

	public static synchronized SnifferSmartLinker getInstence() {
		if (instance == null) {
			instance = new SnifferSmartLinker();
		}
		return instance;
	}

	public void setOnSmartLinkListener(OnSmartLinkListener listener) {
		this.listener = listener;
	}

	/** Hands password and ssid on; the listener hears the outcome on another thread. */
	public void start(Context context, final String password, final String ssid) throws Exception {
		new Thread(new Runnable() {
			@Override
			public void run() {
				OnSmartLinkListener l = listener;
				if (l == null) {
					return;
				}
				int name = ssid.getBytes(Charset.forName("UTF-8")).length;
				// The verdict comes at once from the input alone, with no listening period, so
				// onTimeOut arrives immediately. The name length is in UTF-8 bytes, so Café counts
				// as 5.
				if (name >= 1 && name <= 32 && (password.length() == 0
						|| (password.length() >= 8 && password.length() <= 64))) {
					l.onLinked(new SmartLinkedModule());
					l.onCompleted();
				} else {
					l.onTimeOut();
				}
			}
		}).start();
	}
}
