package com.selnevik;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The camera client's saved settings: the signed-in user, the current device and the per-user
 * and per-device choices. Kept in the "selnevik_cache" preferences, so they outlive the process.
 */
public class Cache {

	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String NICKNAME = "nickname";
	private static final String REMEMBER = "remember";
	private static final String SIGN_UP = "sign_up";
	private static final String EXIT = "exit";
	private static final String MOTION_GUIDE = "motion_guide";
	private static final String IP116_DEVICE_ID = "ip116_device_id";
	private static final String IP116_DEVICE_TIME = "ip116_device_time";
	private static final String IMAGE_URI = "image_uri_";
	private static final String RINGTONE = "ringtone_";
	private static final String HISTORY = "history_";

	private final SharedPreferences prefs;

	public Cache(Context context) {
		prefs = context.getSharedPreferences("selnevik_cache", Context.MODE_PRIVATE);
	}

	private String get(String key) {
		return prefs.getString(key, null);
	}

	private void put(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public String getUsername() {
		return get(USERNAME);
	}

	public void setUsername(String username) {
		put(USERNAME, username);
	}

	public String getPassword() {
		return get(PASSWORD);
	}

	public void setPassword(String password) {
		put(PASSWORD, password);
	}

	public String getUserNickname() {
		return get(NICKNAME);
	}

	public void setUserNickname(String nickname) {
		put(NICKNAME, nickname);
	}

	public void setRemember(boolean remember) {
		prefs.edit().putBoolean(REMEMBER, remember).apply();
	}

	/**
	 * True while a sign-up is under way, false while the sign-up screens serve a password reset.
	 */
	public boolean isSignUpEnabled() {
		return prefs.getBoolean(SIGN_UP, false);
	}

	public void setSignUpEnabled(boolean enabled) {
		prefs.edit().putBoolean(SIGN_UP, enabled).apply();
	}

	/**
	 * "1" after the user signed out.
	 */
	public void setExit(String exit) {
		put(EXIT, exit);
	}

	/**
	 * "1" once the motion guide was passed.
	 */
	public void setMotionGuide(String guide) {
		put(MOTION_GUIDE, guide);
	}

	public String getIP116DeviceId() {
		return get(IP116_DEVICE_ID);
	}

	public void setIP116DeviceId(String deviceId) {
		put(IP116_DEVICE_ID, deviceId);
	}

	/**
	 * The device's date format: 0 year/month/day, 1 month/day/year, 2 day/month/year. A format
	 * never set, or not a number, gives 0.
	 */
	public int getIP116DeviceTime() {
		try {
			return Integer.parseInt(get(IP116_DEVICE_TIME));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setIP116DeviceTime(String format) {
		put(IP116_DEVICE_TIME, format);
	}

	/**
	 * The path of the user's head icon file, or null.
	 */
	public String getAccountImageURI(String email) {
		return get(IMAGE_URI + email);
	}

	public void setAccountImageURI(String email, String path) {
		put(IMAGE_URI + email, path);
	}

	/**
	 * The alarm ringtone chosen for the device, by its name; null for the default.
	 */
	public String getPusMsgAW1Ringtone(String deviceId) {
		return get(RINGTONE + deviceId);
	}

	public void setPusMsgAW1Ringtone(String deviceId, String ringtone) {
		put(RINGTONE + deviceId, ringtone);
	}

	/**
	 * Marks an alarm record as seen; the key is the device id followed by the record's time.
	 */
	public String getHistoryRecord(String key) {
		return get(HISTORY + key);
	}

	public void setHistoryRecord(String key, String value) {
		put(HISTORY + key, value);
	}
}
