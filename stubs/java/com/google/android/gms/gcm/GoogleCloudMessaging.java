package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for Google Play services' GoogleCloudMessaging, which no package registry serves. It
 * reaches no GCM server: register computes a registration id from this app's package name and
 * the sender ids it is given, and getMessageType reads the type of a message intent that a
 * receiver hands on (action com.google.android.c2dm.intent.RECEIVE, extra "message_type").
 */
public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static GoogleCloudMessaging instance;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context.getApplicationContext());
		}
		return instance;
	}

	/** The same package and sender ids always give the same id, other ones another. */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		StringBuilder source = new StringBuilder(context.getPackageName());
		for (String senderId : senderIds) {
			source.append(':').append(senderId);
		}
		try {
			// Real GCM gets the id from Google's servers and can fail with IOException
			// SERVICE_NOT_AVAILABLE. Here the id is always the 64-character hex SHA-256 of text
			// such as "com.app:123", so no network error ever comes.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.toString().getBytes("UTF-8"));
			StringBuilder id = new StringBuilder();
			for (byte b : digest) {
				id.append(String.format("%02x", b & 0xff));
			}
			return id.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The message type of a received message intent, MESSAGE_TYPE_MESSAGE when it names none, or
	 * null for an intent that is no message.
	 */
	public String getMessageType(Intent intent) {
		if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
