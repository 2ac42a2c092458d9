package com.belritor.w100;

/**
 * The push server ID, the app ID and the push server URL are read from here.
 */
public interface Config {
	/********************* Google Configuration  *********************/
	public static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";// Change to
																	// your
																	// project
																	// id
	public static final String MESSAGE_KEY = "message";
	public static final String APPID = "YOUR_APP_ID";
	
	/************* TUTK Platform APP server configuration **********/
	public static final String TUTK_APP_SERVER_URL = "http://push.iotcplatform.com/apns/apns.php";
	
}
