package com.selnevik.event;

import android.content.Context;

/**
 * Asks PushMsgService to fetch the user's device list from the cloud.
 */
public class GetDeviceList {
	private final Context context;
	private final String email;
	private final String password;

	public GetDeviceList(Context context, String email, String password) {
		this.context = context;
		this.email = email;
		this.password = password;
	}

	public Context getContext() {
		return context;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}
}
