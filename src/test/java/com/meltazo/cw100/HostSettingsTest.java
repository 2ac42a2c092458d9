/*
 * Drives the host-settings screens through Robolectric and checks both what they show and what
 * reaches the host's stored settings. Each test opens a screen and waits with await until the
 * host's reply has been rendered. It then acts on the screen's views, or on the wheel dialog they
 * open, and polls the host with awaitHost until the expected slice of its settings or accessory
 * answer appears. The tabs helper picks the TabHostActivity page through the "current" preference
 * before building the activity, so that preference must be written first. The fit and timers
 * helpers cut fixed slices out of the host's answers so the tests can compare them.
 */
package com.meltazo.cw100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.demo.Wheel.WheelView;
import com.demo.constant.SendData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host settings: TabHostActivity's pages HostData, AllDevices and InSideRing, and the Fit,
 * PhoneNumber and SetTimer screens, against the alarm host stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HostSettingsTest extends HostScreenTest {

	/** TabHostActivity opened on page, once that page has shown the host's answer. */
	private TabHostActivity tabs(int page) throws Exception {
		// The page is picked from this preference when the activity is built, so it is committed
		// beforehand; each later tabs(n) call builds a fresh activity on the same host state.
		prefs.edit().putInt("current", page).commit();
		final TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		if (page == 1) {
			final HostData data = (HostData) tabs.pages[1];
			// Only the HostData page is waited for here, because HostText[23] stays empty until
			// the host's settings reply has been shown; after this, callers can read every field
			// at once.
			await("host data", () -> data.HostText[23].getText().length() > 0);
		}
		return tabs;
	}

	private ConnectivityManager network() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * The wheels belong to the picker dialog that the last Layout or ShowTime click opened, so
	 * this must follow that click.
	 */
	private static WheelView wheel(int id) {
		return (WheelView) latestDialog().findViewById(id);
	}

	/** The host's answer to a query of one accessory: status, joined, zone type, joined. */
	private String fit(String code, String type) {
		// Builds the same accessory query the app sends and passes it, trimmed, straight to the
		// host; the first 24 characters of the answer are cut off and only the rest is compared.
		String query = SendData.QueryFitData("0000", ID + "00", "01", code, type).trim();
		return host.answer(query).substring(24);
	}

	private String timers() {
		String settings = host.getSettings();
		// The last 78 characters hold the timers as 13-character records, six in all, which is why
		// the tests compare 26 characters for the first two records.
		return settings.substring(settings.length() - 78);
	}

	@Test
	public void hostDataShowsEditsAndSavesTheHostSettings() throws Exception {
		HostData data = (HostData) tabs(1).pages[1];
		String min = app.getString(R.string.minute);
		assertEquals("3" + min, data.HostText[23].getText().toString());
		assertEquals(app.getString(R.string.small), data.HostText[15].getText().toString());
		assertEquals("10" + app.getString(R.string.second), data.HostText[16].getText().toString());
		assertEquals("5" + app.getString(R.string.count), data.HostText[17].getText().toString());
		// HostData[2] holds the first switch as "1" or "0"; the tap below flips it, and the
		// reopened page confirms "0".
		assertEquals("1", data.HostData[2]);

		// The ring minutes on the wheel, the first switch off, then Done.
		data.Layout[15].performClick();
		// Item 4 on this wheel reads back as "4" plus the minute suffix once the page is reopened.
		wheel(R.id.second).setCurrentItem(4);
		latestDialog().findViewById(R.id.enter).performClick();
		tap(data.slipswitch_MSL[0]);
		data.Done.performClick();
		// Done sends the whole settings string; the test goes on only once the first eight
		// characters stored on the host match, and then a freshly built page must show the new
		// values.
		awaitHost("03000114", () -> host.getSettings().substring(0, 8));

		data = (HostData) tabs(1).pages[1];
		assertEquals("4" + min, data.HostText[23].getText().toString());
		assertEquals("0", data.HostData[2]);

		// A delay below 5 s is raised to 5 s.
		data.Layout[4].performClick();
		// Items 0 and 3 pick 0 minutes and 3 seconds; the screen raises that to the minimum and
		// stores it zero-padded as "05".
		wheel(R.id.min).setCurrentItem(0);
		wheel(R.id.second).setCurrentItem(3);
		latestDialog().findViewById(R.id.enter).performClick();
		assertEquals("05" + app.getString(R.string.second), data.HostText[16].getText().toString());
		assertEquals("05", data.HostData[6]);

		data.Layout[3].performClick();
		// Clicks only start activities; next() returns the intent that was started, so each target
		// is checked without running it.
		assertEquals(PhoneNumber.class.getName(), next(data.getActivity()).getComponent().getClassName());
		data.Layout[13].performClick();
		assertEquals(SetTimer.class.getName(), next(data.getActivity()).getComponent().getClassName());
		data.Back.performClick();
		assertEquals(MainMenu.class.getName(), next(data.getActivity()).getComponent().getClassName());
	}

	@Test
	public void allDevicesListsTheAccessoriesAndFitSavesOne() throws Exception {
		final AllDevices devices = (AllDevices) tabs(0).pages[0];
		final ListView list = devices.listView;
		// The adapter appears only after the host has listed its accessories; three rows are
		// expected, each named by its accessory type.
		await("accessories", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals(app.getString(R.string.menci), text(list.getAdapter().getView(0, null, list), R.id.fitname));
		assertEquals(app.getString(R.string.hongwai), text(list.getAdapter().getView(1, null, list), R.id.fitname));
		assertEquals(app.getString(R.string.alldayfit), text(list.getAdapter().getView(2, null, list), R.id.fitname));

		// getView builds a fresh row; clicking its fititemback starts Fit, and that intent is
		// reused below to open the screen twice.
		list.getAdapter().getView(1, null, list).findViewById(R.id.fititemback).performClick();
		Intent open = next(devices.getActivity());
		assertEquals(Fit.class.getName(), open.getComponent().getClassName());

		final Fit fit = Robolectric.buildActivity(Fit.class, open).setup().get();
		assertEquals(app.getString(R.string.hongwai), fit.FitName.getText().toString());
		// The infrared accessory is an at-home zone.
		await("zone type", () -> fit.AtHome.getCurrentTextColor() == Color.BLACK);
		fit.NorMal.performClick();
		fit.FitName.setText("Hall");
		fit.Done.performClick();
		// After choosing NorMal, characters 1 to 3 of the accessory's answer must read "111"; the
		// typed name is kept in preferences under the accessory code "01".
		awaitHost("111", () -> fit("01", "01").substring(1, 4));
		assertEquals("Hall", prefs.getString("01", ""));

		// A second Fit built from the same intent must read the saved zone type back from the
		// host.
		final Fit again = Robolectric.buildActivity(Fit.class, open).setup().get();
		await("saved zone type", () -> again.NorMal.getCurrentTextColor() == Color.BLACK);
		again.Back.performClick();
		assertEquals(TabHostActivity.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void fitTakesAllDayBeforeItsSettingsArrive() throws Exception {
		// Without an intent, Fit takes the accessory code and type from these preferences.
		prefs.edit().putString("FitCode", "01").putString("FitType", "01").commit();
		// With no active network, no settings reply reaches the screen, so AllDay is clicked on a
		// screen that still holds its starting state.
		shadowOf(network()).setActiveNetworkInfo(null);
		Fit fit = Robolectric.buildActivity(Fit.class).setup().get();
		fit.AllDay.performClick();
		assertEquals("0", fit.ZoneType);
		// AllDay sets ZoneType to "0" and hides the join option even before any settings arrive.
		assertEquals(View.INVISIBLE, fit.JoinLayout.getVisibility());
	}

	@Test
	public void hostDataSavedBeforeItsSettingsArriveKeepsTheFieldWidths() throws Exception {
		// The first call logs in and shows the settings; the second activity is built with the
		// network removed, so its HostData never gets them and Done sends the page's defaults.
		tabs(1);
		ConnectivityManager network = network();
		NetworkInfo active = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		HostData data = (HostData) Robolectric.buildActivity(TabHostActivity.class).setup().get().pages[1];
		// The network comes back before Done, so the save itself does reach the host.
		shadowOf(network).setActiveNetworkInfo(active);
		data.Done.performClick();
		awaitHost("03000000", () -> host.getSettings().substring(0, 8));
		// Characters 21 to 38 must be 18 zeros: the empty fields are still sent at full width, so
		// every later field keeps its position.
		assertEquals("000000000000000000", host.getSettings().substring(21, 39));
	}

	@Test
	public void insideRingReadsAndWritesTheSiren() throws Exception {
		final InSideRing ring = (InSideRing) tabs(2).pages[2];
		final String min = app.getString(R.string.minute);
		await("siren", () -> ring.HostText[3].getText().toString().equals("3" + min));
		assertEquals("1", ring.StatueOn);
		assertEquals("0", ring.DisArmOn);

		// Tapping the second switch turns DisArmOn from "0" to "1", as the reopened page shows.
		tap(ring.slipswitch_MSL[1]);
		ring.Layout[1].performClick();
		WheelView minutes = wheel(R.id.second);
		// The wheel opens on the current value, item 3 for the 3 minutes shown.
		assertEquals(3, minutes.getCurrentItem());
		minutes.setCurrentItem(5);
		latestDialog().findViewById(R.id.enter).performClick();
		ring.Done.performClick();
		// This queries accessory "00" of type "11"; the save counts as done once the tail of the
		// answer reads "115".
		String query = SendData.QueryFitData("0000", ID + "00", "01", "00", "11").trim();
		awaitHost("115", () -> host.answer(query).substring(24));

		final InSideRing again = (InSideRing) tabs(2).pages[2];
		await("saved siren", () -> again.HostText[3].getText().toString().equals("5" + min));
		assertEquals("1", again.DisArmOn);
	}

	@Test
	public void phoneNumbersAreSavedAndEmptyOnesSentEmpty() throws Exception {
		HostData data = (HostData) tabs(1).pages[1];
		data.Layout[3].performClick();
		Intent open = next(data.getActivity());
		PhoneNumber phones = Robolectric.buildActivity(PhoneNumber.class, open).setup().get();
		phones.Edit[0].setText("5551234");
		phones.Edit[2].setText("+4930123456789");
		phones.Done.performClick();
		// Each number goes out as a two-digit length followed by its characters: "07" plus 7
		// digits, "00" for the empty second field, and "14" plus the 14-character third number.
		awaitHost("03001113" + "6" + "075551234" + "00" + "14+4930123456789" + "000000",
				() -> host.getSettings().substring(0, 42));
		// The numbers are also kept in preferences, the third field under phonenumber4; the
		// reopened screen reads them from there or from the host.
		await("numbers kept", () -> prefs.getString("phonenumber4", "").equals("+4930123456789"));

		PhoneNumber again = Robolectric.buildActivity(PhoneNumber.class, open).setup().get();
		assertEquals("5551234", again.Edit[0].getText().toString());
		assertEquals("", again.Edit[1].getText().toString());
		again.Back.performClick();
		assertEquals(TabHostActivity.class.getName(), next(again).getComponent().getClassName());

		// The fields after the numbers are read at their new places.
		data = (HostData) tabs(1).pages[1];
		assertEquals("10" + app.getString(R.string.second), data.HostText[16].getText().toString());
	}

	@Test
	public void timersAreSavedToTheHostAndShownAgain() throws Exception {
		HostData data = (HostData) tabs(1).pages[1];
		data.Layout[13].performClick();
		Intent open = next(data.getActivity());
		SetTimer timer = Robolectric.buildActivity(SetTimer.class, open).setup().get();
		// A timer that has never been set shows 00:00.
		assertEquals("00:00", timer.ShowTime[0].getText().toString());

		timer.ShowTime[0].performClick();
		// Hour item 7 and minute item 5 give 07:05.
		wheel(R.id.hour).setCurrentItem(7);
		wheel(R.id.min).setCurrentItem(5);
		latestDialog().findViewById(R.id.enter).performClick();
		assertEquals("07:05", timer.ShowTime[0].getText().toString());
		tap(timer.slipswitch_MSL[0]);
		// The first timer's actions swap: disarm first, then arm.
		timer.Statue[0].performClick();
		timer.Done.performClick();
		// Two consecutive 13-character records: the first carries "0705" for the time picked, and
		// the second follows with no separator.
		awaitHost("1070500000000" + "1000010000000", () -> timers().substring(0, 26));

		data = (HostData) tabs(1).pages[1];
		data.Layout[13].performClick();
		SetTimer again = Robolectric.buildActivity(SetTimer.class, next(data.getActivity())).setup().get();
		assertEquals("07:05", again.ShowTime[0].getText().toString());
		// After the swap, statue[0] reads back as 0 from the host's settings.
		assertEquals(0, again.statue[0]);
		again.Back.performClick();
		assertEquals(TabHostActivity.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void timersKeepTheTwoActionsOfATimerApart() {
		// SixTimer2 and SixTimer6 each mark one action, and GetTimer must put them in different
		// records: index 5 of the first record stays '0', while index 18, the same place in the
		// second record (13 + 5), is '1'.
		prefs.edit().putString("SixTimer2", "1").putString("SixTimer6", "1").commit();
		SetTimer timer = Robolectric.buildActivity(SetTimer.class).setup().get();
		String all = timer.GetTimer();
		assertEquals(78, all.length());
		assertEquals('0', all.charAt(5));
		assertEquals('1', all.charAt(18));
	}
}
