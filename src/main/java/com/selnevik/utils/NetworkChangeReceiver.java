/*
 * Turns each connectivity broadcast into one event on the shared bus. The event carries only
 * whether an active network is connected.
 */
package com.selnevik.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selnevik.event.NetworkChangeEvent;

/**
 * Posts a NetworkChangeEvent each time the phone's connectivity changes
 * (android.net.conn.CONNECTIVITY_CHANGE).
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network, which is posted as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		EventBusFactory.postEvent(new NetworkChangeEvent(info != null && info.isConnected()));
	}
}
