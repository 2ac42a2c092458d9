/*
 * Passes each received broadcast on to GCMNotificationIntentService while holding a wake lock.
 */
package com.belritor.w100;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM's message broadcast (com.google.android.c2dm.intent.RECEIVE) and hands it to
 * GCMNotificationIntentService under a wake lock, which the service releases with
 * completeWakefulIntent once it has handled the message.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// setClass retargets the received intent itself, so the service gets the original extras.
		startWakefulService(context, intent.setClass(context, GCMNotificationIntentService.class));
	}
}
