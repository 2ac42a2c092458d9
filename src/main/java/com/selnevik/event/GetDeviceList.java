package com.selnevik.event;

import android.content.Context;

/**
 * Asks PushMsgService to fetch the user's device list from the cloud; the service reads the
 * signed-in account from the cache, so what the posters hand in is not kept.
 */
public class GetDeviceList {

	public GetDeviceList(Context context, String email, String password) {
	}
}
