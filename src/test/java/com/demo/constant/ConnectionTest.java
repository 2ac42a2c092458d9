package com.demo.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.meltazo.cw100.HostScreenTest;
import com.meltazo.cw100.R;

/**
 * The connection layer (Net, TCPSocketConnect, TCPSocketFactory), the login it sends and the
 * uploading dialog's timeout, as the alarm host screens use them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends HostScreenTest {

	@Test
	public void loginWithNoWifiAddressToBeHadStillLogsIn() throws Exception {
		// Nothing cached, no wlan0, and Wi-Fi only gives its placeholder address.
		app.getSharedPreferences("CACHE", Context.MODE_PRIVATE).edit().clear().commit();
		SocketConnect.TcpSend(SendData.QueryJionMode("0000", host.getDeviceId() + "00"));
		await("the login", () -> host.getUsers().size() == 1);
	}

	@Test
	public void appAtHomeAlarmTypeIsDescribed() {
		assertEquals(app.getString(R.string.appathome), Constant.AlarmType(app, "FE"));
	}
}
