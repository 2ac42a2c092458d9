/*
 * Drives NativeAgent's callbacks directly and checks, right after each call, the bus events
 * recorded by CameraTestBase and the fields of the Account held in NativeAgent.AccountManager. The
 * last test resets SelnevikManager's static account manager between steps, so each step reads what
 * was written to the table rather than what is held in memory.
 */
package com.selnevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.database.SelnevikManager;
import com.selnevik.event.MediaMsgEvent;
import com.selnevik.event.OnConnectCallbackDIB;
import com.selnevik.event.OnDisconnectCallbackDIB;
import com.selnevik.event.OnMessageCallbackDIB;
import com.selnevik.event.P2PstatusEvent;
import com.selnevik.event.PlayBackEvent;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Camera core: NativeAgent on the native stand-in library, its callbacks, the account table. */
@RunWith(RobolectricTestRunner.class)
public class NativeAgentTest extends CameraTestBase {

	/**
	 * Callbacks look accounts up by gid, so the account must be in the static manager. The same
	 * instance is returned so the test can see fields that the callbacks change on it.
	 */
	private static Account stored(String gid) {
		Account ac = new Account();
		ac.setGid(gid);
		ac.setModel("300");
		NativeAgent.AccountManager.addAccount(ac);
		return ac;
	}

	@Test
	public void mqttClientConnectsThroughTheLibrary() {
		Account ac = stored("P70A");
		NativeAgent.getInstance().NativeAddMqttClientDIB("P70A", "127.0.0.1", 8883, "and_P70A", "", "7",
				"00s/01/x/300/P70A/set/#");
		// Nothing waits here, so the connect callback must post its event before
		// NativeAddMqttClientDIB returns.
		OnConnectCallbackDIB connect = events(OnConnectCallbackDIB.class).get(0);
		assertEquals("P70A", connect.getGid());
		assertEquals(1, connect.getCode());
		assertEquals(1, ac.getMqttStatus());
		NativeAgent.getInstance().NativeDestroyMqttDIB("P70A");
		assertEquals("P70A", events(OnDisconnectCallbackDIB.class).get(0).getGid());
	}

	@Test
	public void connectMarksTheDeviceP2PConnected() {
		Account ac = stored("P70A");
		NativeAgent.getInstance().onConnect("P70A");
		assertEquals("P70A", events(MediaMsgEvent.class).get(0).getMsg());
		assertTrue(ac.isP2PConnect());
		NativeAgent.getInstance().onDisConnect();
		// The disconnect takes no gid, yet it clears the connected flag of the account that
		// onConnect marked.
		assertEquals(21, events(P2PstatusEvent.class).get(0).getStatus());
		assertFalse(ac.isP2PConnect());
	}

	@Test
	public void mqttCallbackStatusesPostTheirOwnEvents() {
		Account ac = stored("P70A");
		NativeAgent agent = NativeAgent.getInstance();
		agent.onMqttMessageCallback(0, 0, "7", "P70A", "00s/01/x/300/P70A/post/102", "{}");
		agent.onMqttMessageCallback(1, 3, "7", "", "", "");
		agent.onMqttMessageCallback(9, 0, "7", "P70A", "", "");
		// Three callbacks give only two events: status 0 posts the message, status 1 posts a
		// connect callback carrying code 3, and status 9 posts nothing but sets P70A's MQTT status
		// to 0.
		assertEquals(2, events.size());
		assertEquals("00s/01/x/300/P70A/post/102", events(OnMessageCallbackDIB.class).get(0).getTopic());
		assertEquals(3, events(OnConnectCallbackDIB.class).get(0).getCode());
		assertEquals(0, ac.getMqttStatus());
	}

	@Test
	public void playbackRangeListsTheDaysRecordings() {
		// 2024-03-05 12:00 and 13:00 UTC, the second an alarm, and one on the next day
		System.setProperty("standin.records", "1709640000:0,1709643600:1,1709726400:0");
		try {
			NativeAgent.avGetPlaybackTimeRange(20240305);
		} finally {
			System.clearProperty("standin.records");
		}
		PlayBackEvent e = events(PlayBackEvent.class).get(0);
		// Only two of the three records fall in the day asked for. Type 0 is reported as "01" and
		// type 1 as "02".
		assertEquals(2, e.getCount());
		assertEquals(1709640000, e.getSDTime().get(0).getTime());
		assertEquals("01", e.getSDTime().get(0).getRecdType());
		assertEquals("02", e.getSDTime().get(1).getRecdType());
	}

	@Test
	public void accountsAreKeptInTheTable() throws Exception {
		// The field is static, so it is read and written with a null target. Its value is restored
		// in finally so that later tests keep their manager.
		Field field = SelnevikManager.class.getDeclaredField("accountManager");
		field.setAccessible(true);
		Object kept = field.get(null);
		try {
			// Each restart drops the held manager, so whatever is read afterwards must have been
			// written to the table.
			AccountManager first = restart(field);
			first.clear();
			Account door = new Account("ann", "pw");
			door.setGid("P70A");
			door.setModel("300");
			door.setPosition(1);
			first.addAccount(door);
			Account yard = new Account("ann", "pw");
			yard.setGid("P70B");
			yard.setPosition(0);
			first.addAccount(yard);
			yard.setNickName("Yard");
			first.updateAccount("P70B", yard);

			List<Account> list = restart(field).getAccountList();
			assertEquals(2, list.size());
			// yard has position 0 and comes first even though it was added later. Its nickname
			// reaching a new manager shows that updateAccount wrote it to the table.
			assertEquals("Yard", list.get(0).getNickName());
			assertEquals("300", list.get(1).getModel());

			// Removing through one new manager and counting through another shows the removal
			// reached the table.
			restart(field).removeAccount(list.get(1));
			AccountManager third = restart(field);
			assertEquals(1, third.getAccountList().size());
			third.clearAccountList();
			// clearAccountList empties the table as well, since a new manager then finds no rows.
			assertEquals(0, restart(field).getAccountList().size());
		} finally {
			field.set(null, kept);
		}
	}

	/** The manager as a new start of the app builds it from the table. */
	private static AccountManager restart(Field field) throws Exception {
		// Nulling the field makes getAccountManager build a new manager from the table, as it
		// would on a new start.
		field.set(null, null);
		return SelnevikManager.getAccountManager(RuntimeEnvironment.getApplication());
	}
}
