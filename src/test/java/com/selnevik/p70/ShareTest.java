/*
 * One test follows a share from both accounts. The owner creates it through the settings
 * fragment's addDevice, the owner's device list is polled for it, the owner is signed out, and the
 * guest signs in with the device made current. The guest's list row, auth level and landing
 * fragment are checked. Then the guest removes the share from its settings page, and both the
 * owner's share list and the guest's accounts are polled until empty.
 */
package com.selnevik.p70;

import static com.selnevik.p70.CameraHarness.idle;
import static com.selnevik.p70.CameraHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevik.NativeAgent;
import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.p70.fragment.IP116AuthFragment;
import com.selnevik.p70.fragment.IP116sBaseFragment;
import com.selnevik.p70.fragment.IP116sSettingShareFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A device shared, with no name, with another account for a time span, as the cloud stand-in keeps
 * it: the other account lists it under the default name, out of its span it shows the share's page,
 * and the share can be removed.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private static final String DEVICE = "P70SHAR0001";
	private static final String OWNER = "owner@mail.example";
	private static final String GUEST = "guest@mail.example";
	private CameraHarness h;

	@Before
	public void setUp() throws Exception {
		h = new CameraHarness();
		h.owner(OWNER, DEVICE);
		h.signUp(GUEST);
	}

	@After
	public void tearDown() {
		h.finish();
	}

	private static Fragment shown(IP116sMainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Rethrown unchecked so that the waitFor lambdas and plain assertions can call it directly.
	 */
	private String ownersList() {
		try {
			return h.cloud("getDevicelist2?email=" + OWNER);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void sharedDeviceIsListedForTheGuestAndRemovedOutOfItsSpan() throws Exception {
		IP116sMainActivity main = h.login(OWNER, 1);
		CameraHarness.menu(main, R.id.ip116_live_set_imgv);
		((IP116sBaseFragment) shown(main)).addDevice(DEVICE, "", OWNER, "", "2020-01-01", "2020-01-31", "", GUEST);
		waitFor("share", () -> ownersList().contains("\"userEmail\":\"guest@mail.example\",\"shareAlias\":\"\""));
		assertTrue(ownersList().contains("\"auth\":\"2\",\"period\":\"2020-01-01,2020-01-31\""));
		// the owner signs out, as the drawer's logout leaves the app
		h.closeScreens();
		NativeAgent.AccountManager.clear();

		// the guest used the device last, so it is current again
		NativeAgent.getCache().setIP116DeviceId(DEVICE);
		main = h.login(GUEST, 1);
		ListView list = (ListView) main.findViewById(R.id.ip116_devices_list_lv);
		View row = list.getAdapter().getView(0, null, list);
		// With no alias, the guest's row shows the default name HD WiFi Camera and the share
		// marker.
		assertEquals("HD WiFi Camera", ((TextView) row.findViewById(R.id.device_name_tv)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.device_share).getVisibility());
		assertEquals(2, NativeAgent.AccountManager.getAccount(DEVICE).getAuth());
		// The share's span lies wholly in the past, so the guest is outside it and gets
		// IP116AuthFragment rather than the camera.
		assertTrue(shown(main) instanceof IP116AuthFragment);

		main.findViewById(R.id.ip116s_title_right_imgb).performClick();
		// For an auth-2 account the settings entry opens the share settings page, not the full
		// settings.
		CameraHarness.popup().findViewById(R.id.ip116_live_set_imgv).performClick();
		idle();
		assertTrue(shown(main) instanceof IP116sSettingShareFragment);
		assertEquals("HD WiFi Camera", ((TextView) main.findViewById(R.id.ip116s_set_share_et)).getText().toString());
		main.findViewById(R.id.ip116s_share_delete_device_rlt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
		// The owner's list is read again until the share is gone; then the guest's local accounts
		// are expected to empty as well.
		waitFor("removed", () -> ownersList().contains("\"shareList\":[]"));
		waitFor("guest's list", () -> NativeAgent.AccountManager.getAccountList().isEmpty());
	}
}
