/*
 * Picks the host an account's device logs in to and posts a LoginMessage naming it through
 * EventBusFactory. All callers share the single instance that getInstance creates on first use.
 */
package com.selnevik.utils;

import com.selnevik.database.Account;
import com.selnevik.event.LoginMessage;

/**
 * Starts a device's login: PushMsgService opens the device's MQTT client on the server the
 * account names (its command IP, else its command domain), or else on the app's MQTT server, the
 * system property "selnevik.mqtt.host" (by default mqtt.example, as PushMsgService's user client).
 */
public class StartLogin {

	private static StartLogin instance;

	public static synchronized StartLogin getInstance() {
		if (instance == null) {
			instance = new StartLogin();
		}
		return instance;
	}

	public void onStartLogin(Account account) {
		String ip = account.getCmdIP();
		if (ip == null || ip.length() == 0) {
			ip = account.getCmdDomain();
		}
		// Checked again because the domain can also be null or empty; only then does the system
		// property, or its default, supply the host.
		if (ip == null || ip.length() == 0) {
			ip = System.getProperty("selnevik.mqtt.host", "mqtt.example");
		}
		EventBusFactory.postEvent(new LoginMessage(account.getGid(), ip));
	}
}
