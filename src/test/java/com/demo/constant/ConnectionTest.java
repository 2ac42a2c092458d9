/*
 * Tests the connection layer against the host that HostScreenTest starts: a login with no cached
 * Wi-Fi address, an alarm-type name, a connect abandoned by Net.getClose, and the uploading
 * dialog's timeout. timeouts installs a CwReListener that records the time each "00" arrives, and
 * the dialog tests compare those times with when the dialog was shown.
 */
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
		// The key is the host's id with "00" appended; the login counts as done once the host
		// holds exactly one user.
		SocketConnect.TcpSend(SendData.QueryJionMode("0000", host.getDeviceId() + "00"));
		await("the login", () -> host.getUsers().size() == 1);
	}

	@Test
	public void appAtHomeAlarmTypeIsDescribed() {
		assertEquals(app.getString(R.string.appathome), Constant.AlarmType(app, "FE"));
	}

	@Test
	public void networkClosedWhileConnectingReachesNoHost() throws Exception {
		// A host whose queue of connections is full: the phone's connect waits on it.
		ServerSocket server = new ServerSocket(0, 1);
		// Neither client socket is accepted before Net connects, so Net's attempt has to wait
		// behind them.
		Socket first = new Socket("127.0.0.1", server.getLocalPort());
		Socket second = new Socket("127.0.0.1", server.getLocalPort());
		Net.getStart("127.0.0.1", server.getLocalPort(), "CGC" + host.getDeviceId() + "\r\n");
		// Half a second lets Net's connect begin before getClose abandons it.
		Thread.sleep(500);
		Net.getClose();
		// Accepting the two queued sockets empties the queue; a third accept must then time out
		// within 3 s, showing that the abandoned connect never arrived.
		server.accept().close();
		server.accept().close();
		server.setSoTimeout(3000);
		try {
			server.accept();
			fail("a closed connection reached the host");
		} catch (SocketTimeoutException e) {
			// none came
		} finally {
			first.close();
			second.close();
			server.close();
		}
	}

	@Test
	public void uploadingShownAgainTimesOutFifteenSecondsAfterItsLastShow() throws Exception {
		final List<Long> timeouts = timeouts();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MeltazoDialog.showUploading.show(activity);
		Thread.sleep(3000);
		// The timeout must count from the second show. With the first show 3000 ms earlier, a
		// timeout counted from it would come about 12000 ms after last and fail the 14500 check;
		// the loop gives up at 17000.
		long last = System.currentTimeMillis();
		MeltazoDialog.showUploading.show(activity);
		while (timeouts.isEmpty() && System.currentTimeMillis() < last + 17000) {
			Thread.sleep(50);
		}
		assertFalse(timeouts.isEmpty());
		assertTrue(timeouts.get(0) - last >= 14500);
		MeltazoDialog.showUploading.close();
	}

	@Test
	public void uploadingClosedWithItsResultTimesOutNoMore() throws Exception {
		final List<Long> timeouts = timeouts();
		MeltazoDialog.showUploading.show(Robolectric.buildActivity(Activity.class).setup().get());
		// close(true) hands over a result, so no "00" may arrive in the 16 s after it, a second
		// past the timeout.
		MeltazoDialog.showUploading.close(true);
		Thread.sleep(16000);
		assertTrue(timeouts.isEmpty());
	}

	/** When each upload timeout ("00") reaches the listener. */
	private static List<Long> timeouts() {
		// Copy-on-write because times are added from another thread while the test thread reads
		// them; setListener replaces any earlier listener.
		final List<Long> timeouts = new CopyOnWriteArrayList<Long>();
		CwReListener.setListener(data -> {
			if (data.equals("00")) {
				timeouts.add(System.currentTimeMillis());
			}
		});
		return timeouts;
	}
}
