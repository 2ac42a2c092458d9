/*
 * Holds one shared-device record as plain strings: mode id, auth, day, period, time, time zone,
 * the two aliases, device id and the email field. Each string is written and read through its own
 * setter and getter with no checks or conversion, and toString prints the string fields on one
 * bracketed line for logging.
 */
package com.selnevik;

public class AMShareDevice {
	
	private String ModeID;
	private String auth;
	private String day;
	private String deviceAlias;
	private String deviceId;
	private String period;
	private String shareAlias;
	private String time;
	private String timeZone;
	private String usetEmail;
	private boolean isCheck;
	public String getPeriod() {
		return period;
	}
	public void setPeriod(String period) {
		this.period = period;
	}
	public String getAuth() {
		return auth;
	}
	public void setAuth(String auth) {
		this.auth = auth;
	}
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public String getDeviceAlias() {
		return deviceAlias;
	}
	public void setDeviceAlias(String deviceAlias) {
		this.deviceAlias = deviceAlias;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getShareAlias() {
		return shareAlias;
	}
	public void setShareAlias(String shareAlias) {
		this.shareAlias = shareAlias;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	public String getUsetEmail() {
		return usetEmail;
	}
	public void setUsetEmail(String usetEmail) {
		this.usetEmail = usetEmail;
	}
	public String getModeID() {
		return ModeID;
	}
	/**
	 * The parameter is lower-case but the field is ModeID, so the assignment needs no this prefix;
	 * getModeID and toString read the same field.
	 */
	public void setModeID(String modeID) {
		ModeID = modeID;
	}
	/**
	 * Unset fields print as the text null because string concatenation converts null references;
	 * isCheck is not part of the output.
	 */
	@Override
	public String toString() {
		return "AMShareDevice [auth=" + auth + ", day=" + day + ", deviceAlias=" + deviceAlias + ", deviceId=" + deviceId
				+ ", period=" + period +", shareAlias=" + shareAlias + ", time=" + time + ", timeZone=" + timeZone + ", usetEmail=" + usetEmail
				+ ", ModeID=" + ModeID + "]";
	}
	
	
}
