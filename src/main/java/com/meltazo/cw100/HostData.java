/*
 * Shows a device's host settings, lets the user edit them and sends them back over TCP. The reply
 * listener hostdata parses each reply by fixed character positions and posts a Message to
 * Handlers. For host data, Handlers runs HostMessage, which slices AnlayData into the 17-entry
 * HostData array, the switch states, the labels and the shared preferences. Switch listeners and
 * TimeDialog write edits into the same HostData entries. Done then fills null entries via HOSTDATA
 * and builds the payload from HostData, the stored phone block and GetTimer, so parse order and
 * send order must stay in step. TimeDialog learns what to edit only from the choose and Paramer
 * fields, which the clicked row sets just before calling it.
 */
package com.meltazo.cw100;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.demo.Wheel.ArrayWheelAdapter;
import com.demo.Wheel.NumericWheelAdapter;
import com.demo.Wheel.OnWheelChangedListener;
import com.demo.Wheel.OnWheelScrollListener;
import com.demo.Wheel.WheelView;
import com.demo.constant.MeltazoDialog;
import com.demo.constant.Constant;
import com.demo.constant.CwReListener;
import com.demo.constant.SendData;
import com.demo.constant.SocketConnect;
import com.demo.switches.MySlipSwitch;
import com.demo.switches.MySlipSwitch.OnSwitchListener;

/**
 * The suppressed lint check concerns the Gravity.LEFT and Gravity.RIGHT values that LoadLayout
 * assigns.
 */
@SuppressLint("RtlHardcoded")
public class HostData extends WBaseFragmentActivity {
	Button Done, Refresh;
	RelativeLayout Topbg;
	TextView SetAlarmTemp, ShowTemp;
	Button Back;
	/**
	 * Paramer holds up to three single-digit strings that seed the TimeDialog wheels. In
	 * phonenumber, even slots hold a two-digit length and odd slots hold the number that follows
	 * it.
	 */
	String[] Paramer, phonenumber;
	/**
	 * Complete keeps the payload last built by Done; a reply with code "02" at positions 22 to 24
	 * re-parses Complete minus its "02" prefix.
	 */
	String Temp, TempParamer, BackLightTime, AnlayData, ShowValue, Complete,
			IsTongBu, IsArmorDisarm, VolunmType, AlarmLightIsOn, ProtectKeyOnOff,
			FunctionStatue, WaitLightOnOff, DisCountAlarmOnOff, RingCount,
			RingTime, OutDelayTime, InDelayTime, DeviceID, Phonenumberdata,
			FitID, Zone, Type;
	/**
	 * Six groups of four entries with widths 1, 4, 1 and 7, so 13 characters per group and 78 in
	 * total.
	 */
	String[] SixTimer;
	MySlipSwitch[] slipswitch_MSL;
	Handlers handlers;
	/**
	 * DataSend is true until the first visible onHiddenChanged has sent the query; later showings
	 * rely on Refresh. The wheel listeners set timeScrolled while a wheel is being dragged.
	 */
	boolean DataSend = true, timeChanged = false, timeScrolled = false;
	FrameLayout[] Layout;
	/**
	 * Seventeen fields. Index 0 is three chars, 6, 15 and 16 are two chars, 13 and 14 are three
	 * chars, and every other index is one char. HOSTDATA() and HostMessage() rely on these widths.
	 */
	String[] HostData = new String[17];
	/**
	 * Layout[i] is found from LayRD[i], and SetListner attaches its handlers by these indexes, so
	 * reordering the ids moves the handlers.
	 */
	int[] LayRD = { R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4,
			R.id.layout5, R.id.layout6, R.id.layout7, R.id.layout8,
			R.id.layout9, R.id.layout10, R.id.layout11, R.id.layout12,
			R.id.layout13, R.id.layout14, R.id.layout15, R.id.layoutringtime };
	TextView[] HostText;
	/**
	 * HostText[i] comes from RD[i]. By use: 15 shows volume text, 16 a two-digit seconds value, 17
	 * a count, 18 and 19 three-digit seconds values, 20 and 21 raw two-character values, 23 a
	 * minutes value.
	 */
	int[] RD = { R.id.hosttext1, R.id.hosttext2, R.id.hosttext3,
			R.id.hosttext4, R.id.hosttext5, R.id.hosttext6, R.id.hosttext7,
			R.id.hosttext8, R.id.hosttext9, R.id.hosttext10, R.id.hosttext11,
			R.id.hosttext12, R.id.hosttext13, R.id.hosttext14,
			R.id.hosttext15, R.id.volumntype, R.id.backlight, R.id.ringtime,
			R.id.outdelay, R.id.indelay, R.id.hightemp, R.id.lowtemp,
			R.id.hosttext30, R.id.ringcount };
	/**
	 * Selects what TimeDialog edits: 0 is HostData[3], 1 is HostData[5], 2 is HostData[6], 3 is
	 * HostData[10], 4 is HostData[13] and 5 is HostData[14].
	 */
	int choose = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hostdata, container, false);
		// Preferences and DeviceID are loaded before any query, because every send embeds
		// DeviceID.
		Constant.preferences = GC.context.getSharedPreferences(
				Constant.FileName, Context.MODE_PRIVATE);
		DeviceID = Constant.GetSpData(Constant.preferences, Constant.Keyvalue);
		// onCreateView runs on the main thread, so Handlers delivers messages there and
		// HostMessage can touch views.
		Looper looper = Looper.myLooper();
		handlers = new Handlers(looper);
		// FindView must run first: LoadLayout and SetListner index the HostText, Layout and switch
		// arrays that it fills.
		FindView(view);
		LoadLayout();
		SetListner();
		return view;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Queries only while shown and before the first query; clearing DataSend stops repeat
		// queries on later showings.
		if (!hidden&&DataSend) {
			GC.context = getActivity();
			// The listener is registered before the send so that the reply reaches senddata.
			CwReListener.setListener(hostdata);
			Constant.Complete = SendData.QueryHostMessage(
					"0000", DeviceID, "00",
					Constant.GetLocalTime());
			SocketConnect.TcpSend(Constant.Complete);
			MeltazoDialog.showUploading.show(getActivity());
			DataSend = false;
		}
	}
	

	public void FindView(View view) {
		Paramer = new String[3];
		// SixTimer must stay at 24 entries: GetTimer and HostMessage both walk it in groups of
		// four.
		SixTimer = new String[24];
		slipswitch_MSL = new MySlipSwitch[7];
		slipswitch_MSL[0] = (MySlipSwitch) view
				.findViewById(R.id.main_myslipswitch1);
		slipswitch_MSL[1] = (MySlipSwitch) view
				.findViewById(R.id.main_myslipswitch2);
		slipswitch_MSL[2] = (MySlipSwitch) view
				.findViewById(R.id.main_myslipswitch3);
		slipswitch_MSL[3] = (MySlipSwitch) view
				.findViewById(R.id.main_myslipswitch4);
		slipswitch_MSL[4] = (MySlipSwitch) view
				.findViewById(R.id.main_myslipswitch5);
		slipswitch_MSL[5] = (MySlipSwitch) view
				.findViewById(R.id.main_myslipswitch6);
		slipswitch_MSL[6] = (MySlipSwitch) view
				.findViewById(R.id.main_myslipswitch7);
		// Sized to match RD (24 ids); Layout below matches LayRD (16 ids).
		HostText = new TextView[24];
		for (int i = 0; i < HostText.length; i++) {
			HostText[i] = (TextView) view.findViewById(RD[i]);
		}
		Layout = new FrameLayout[16];
		for (int i = 0; i < Layout.length; i++) {
			Layout[i] = (FrameLayout) view.findViewById(LayRD[i]);
		}
		Back = (Button) view.findViewById(R.id.back);
		Topbg = (RelativeLayout) view.findViewById(R.id.topbg);
		Done = (Button) view.findViewById(R.id.done);
		SetAlarmTemp = (TextView) view.findViewById(R.id.SetTempAlarm);
		ShowTemp = (TextView) view.findViewById(R.id.hosttemp);
		Refresh = (Button) view.findViewById(R.id.refresh);
		// The preset "05" gives Layout[4]'s click two digits to split before any reply. It matches
		// the lowest value the choose-2 dialog accepts.
		HostText[16].setText("05" + getResources().getString(R.string.second));
	}

	public void SetListner() {
		Refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sends the same query as onHiddenChanged but leaves DataSend alone, so it works
				// any number of times.
				Constant.Complete = SendData.QueryHostMessage(
						"0000", DeviceID, "00",
						Constant.GetLocalTime());
				SocketConnect.TcpSend(Constant.Complete);
				MeltazoDialog.showUploading.show(GC.context);
			}
		});
		Back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// "current" is reset to 0 before MainMenu opens; the hosting activity is finished
				// so it is not left on the back stack.
				Constant.preferences.edit().putInt("current", 0).commit();
				Intent intent = new Intent(HostData.this.getActivity(),
						MainMenu.class);
				startActivity(intent);
				HostData.this.getActivity().finish();
			}
		});

		Done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Null entries are filled first, so the concatenation below never holds the text
				// "null".
				HOSTDATA();
				String allphone = Constant.GetSpData(Constant.preferences,
						"allphone");
				String value1 = "";
				String value2 = "";
				// Entries 0 to 5 (3+1+1+1+1+1 = 8 chars when all are defaults) go before the phone
				// block and entries 6 to 16 (18 chars) after it.
				for (int i = 0; i < HostData.length; i++) {
					if (i < 6) {
						value1 += HostData[i];
					} else {
						value2 += HostData[i];
					}
				}
				// Layout: "02", 8 chars of entries, the stored phone block, 18 chars of entries,
				// then 78 timer chars. This is the order HostMessage parses, so a "02" reply can
				// re-read this string after stripping "02".
				Complete = "02" + value1 + allphone + value2 + GetTimer();
				Constant.Complete = SendData.SetHostData("0000",
						DeviceID, Complete);
				SocketConnect.TcpSend(Constant.Complete);
				MeltazoDialog.showUploading.show(GC.context);
			}
		});

		Layout[3].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the phone number screen and finishes the hosting activity, so this
				// fragment is rebuilt on return.
				Intent intent = new Intent(GC.context, PhoneNumber.class);
				startActivity(intent);
				HostData.this.getActivity().finish();
			}
		});

		Layout[1].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				choose = 0;
				// VOL(String) maps the shown label back to 0, 1 or 2 so the wheel starts at the
				// current volume.
				Paramer[0] = VOL(HostText[15].getText().toString()) + "";
				TimeDialog();
			}
		});
		Layout[15].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keeps only the digits, so a label such as "3" plus the minute suffix gives "3".
				Paramer[0] = HostText[23].getText().toString()
						.replaceAll("[^0-9]", "");
				choose = 1;
				TimeDialog();
			}
		});
		Layout[4].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs at least two digits in the label: "05" plus the seconds suffix splits into
				// "0" and "5" for the two wheels.
				Paramer[0] = HostText[16].getText().toString()
						.replaceAll("[^0-9]", "").substring(0, 1);
				Paramer[1] = HostText[16].getText().toString()
						.replaceAll("[^0-9]", "").substring(1, 2);
				choose = 2;
				TimeDialog();
			}
		});
		Layout[8].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// All digits are kept; the choose-3 wheel runs 0 to 9, so one digit is expected.
				Paramer[0] = HostText[17].getText().toString()
						.replaceAll("[^0-9]", "");

				choose = 3;
				TimeDialog();
			}
		});

		// Each switch writes its state into its HostData field, as "1" or "0": switches 0 to 4
		// into fields 2, 4, 7, 8 and 9, switches 5 and 6 into fields 11 and 12.
		final int[] SwitchField = { 2, 4, 7, 8, 9 };
		for (int i = 0; i < SwitchField.length; i++) {
			final int field = SwitchField[i];
			slipswitch_MSL[i].setOnSwitchListener(new OnSwitchListener() {
				@Override
				public void onSwitched(boolean isSwitchOn) {
					HostData[field] = isSwitchOn ? "1" : "0";
				}
			});
		}
		slipswitch_MSL[5].setOnSwitchListener(new OnSwitchListener() {

			@Override
			public void onSwitched(boolean isSwitchOn) {
				if (isSwitchOn) {
					HostData[11] = "1";
				} else {
					HostData[11] = "0";
				}
			}
		});
		slipswitch_MSL[6].setOnSwitchListener(new OnSwitchListener() {

			@Override
			public void onSwitched(boolean isSwitchOn) {
				if (isSwitchOn) {
					HostData[12] = "1";
				} else {
					HostData[12] = "0";
				}
			}
		});
		Layout[11].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs at least three digits: "120" plus the seconds suffix gives "1", "2" and
				// "0" for the hour, minute and second wheels.
				Paramer[0] = HostText[18].getText().toString()
						.replaceAll("[^0-9]", "").substring(0, 1);
				Paramer[1] = HostText[18].getText().toString()
						.replaceAll("[^0-9]", "").substring(1, 2);
				Paramer[2] = HostText[18].getText().toString()
						.replaceAll("[^0-9]", "").substring(2, 3);
				choose = 4;
				TimeDialog();
			}
		});
		Layout[12].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same three-digit split as the row above, for HostText[19] and HostData[14].
				Paramer[0] = HostText[19].getText().toString()
						.replaceAll("[^0-9]", "").substring(0, 1);
				Paramer[1] = HostText[19].getText().toString()
						.replaceAll("[^0-9]", "").substring(1, 2);
				Paramer[2] = HostText[19].getText().toString()
						.replaceAll("[^0-9]", "").substring(2, 3);
				choose = 5;
				TimeDialog();
			}
		});
		Layout[13].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the timer screen and finishes the hosting activity. GetTimer reads the
				// SixTimer0 to SixTimer23 preference keys when Done builds the payload.
				Intent intent = new Intent(GC.context, SetTimer.class);
				startActivity(intent);
				HostData.this.getActivity().finish();
			}
		});
	}

	/**
	 * Runs on the looper passed from onCreateView. what 1 applies AnlayData, 2 shows ShowValue and
	 * 3 shows an alarm; any other value, including the default 0, does nothing.
	 */
	class Handlers extends Handler {

		public Handlers(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				HostMessage();
				break;
			case 2:
				MeltazoDialog.showDialog(GC.context, ShowValue);
				break;
			case 3:
				String ZoneName;
				// For these three Type codes the alarm dialog gets an empty zone name; any other
				// type looks up Zone's name in preferences.
				if (Type.equals("00") || Type.equals("FC") || Type.equals("FD")) {
					MeltazoDialog.showDialogAlarm(GC.context, "",
							Constant.AlarmType(GC.context, Type), DeviceID,
							FitID);
				} else {
					ZoneName = Constant.ZoneName(Zone, Constant.preferences,
							GC.context);
					MeltazoDialog.showDialogAlarm(GC.context, ZoneName,
							Constant.AlarmType(GC.context, Type), DeviceID,
							FitID);
				}
				break;
			}
		}
	}

	CwReListener.SendData hostdata = new CwReListener.SendData() {

		@Override
		public void senddata(String str) {
			System.out.println("str3======" + str);
			MeltazoDialog.showUploading.close();
			// what stays 0 unless a branch sets it, so a reply no branch handles reaches Handlers
			// and is ignored.
			Message message = new Message();
			try {
				if (str.equals("00")) {
					ShowValue = getResources().getString(R.string.timeoutfailed);
					message.what = 2;
				} else if (str.equals("AAAA")) {
					ShowValue = getResources().getString(
							R.string.networkexception);
					message.what = 2;
				} else if (str.substring(6, 8).equals("01")) {
					FitID = str.substring(22, 24);
					Zone = str.substring(24, 26);
					Type = str.substring(26, 28);
					message.what = 3;
				} else if (str.substring(6, 8).equals("50")) {
					// Checked before the generic "F" test below, so a "50" reply with F at 22 is
					// handled here and never reaches that test.
					if (str.substring(22, 23).equals("T")) {
						Constant.StoreSpData(Constant.preferences, "outin", "1");
						// Positions 23 to 25 give a decimal length, and that many characters from
						// 25 are stored; "05" stores positions 25 to 30. The last sent command is
						// then sent again.
						int leng = Integer.parseInt(str.substring(23, 25));
						Constant.StoreSpData(Constant.preferences,
								Constant.InsideAddress,
								str.substring(25, leng + 25));
						SocketConnect.TcpSend(Constant.Complete);
					} else if (str.substring(22, 23).equals("F")) {
						MeltazoDialog.showUploading.close();
						if (str.substring(23, 25).equals("00")) {
							Constant.IsBeDelete = 1;
							ShowValue = getResources().getString(
									R.string.usernameisdelete);
							// Clearing preferences also drops DeviceID, allphone, the timers and
							// the stored HostData values.
							Constant.preferences.edit().clear().commit();
							message.what = 2;
						}
					} else if (str.substring(22, 23).equals("1")) {
						SocketConnect.TcpSend(Constant.Complete);
					}
					// Runs for every "50" reply, whichever sub-branch ran.
					Constant.StoreSpData(Constant.preferences, "auto", "");
				} else if (str.substring(22, 23).equals("F")) {
					MeltazoDialog.showUploading.close();
					if (str.substring(23, 25).equals("03")) {
						ShowValue = getResources().getString(
								R.string.deviceoffline);
					} else if (str.substring(23, 25).equals("00")) {
						Constant.IsBeDelete = 1;
						ShowValue = getResources().getString(
								R.string.usernameisdelete);
					} else {
						ShowValue = getResources().getString(R.string.operationfailed);
					}
					message.what = 2;
				} else if (str.substring(6, 8).equals("51")) {
					// "00" takes everything from 24 as fresh host data. "02" re-parses the payload
					// Done last sent; if Done has not run, Complete is null, the call throws, and
					// the catch drops the message.
					if (str.substring(22, 24).equals("00")) {
						AnlayData = str.substring(24, str.length());
						message.what = 1;
					}
					if (str.substring(22, 24).equals("02")) {
						AnlayData = Complete.substring(2);
						message.what = 1;
					}
				}
				// Hands the parsed result to the UI looper; HostMessage and the dialogs then run
				// on that thread.
				handlers.sendMessage(message);
			} catch (Exception e) {
			}
		}
	};

	public void HOSTDATA() {
		// Entry 0 is set to "030" on every Done, whatever was parsed.
		HostData[0] = "030";
		// Only null entries get zero defaults at the widths below; values already set keep their
		// own width. For example, a choose-4 edit always stores three digits, such as "120".
		for (int i = 1; i < HostData.length; i++) {
			if (i == 13 || i == 14) {
				if (HostData[i] == null) {
					HostData[i] = "000";
				}
			} else {
				if (i == 6 || i == 15 || i == 16) {
					if (HostData[i] == null) {
						HostData[i] = "00";
					}
				} else {
					if (HostData[i] == null) {
						HostData[i] = "0";
					}
				}
			}
		}
	}

	public String GetTimer() {
		String Value = "";
		// Defaults depend on i % 4: 1 gives "0000", 3 gives "0000000", others "0". With nothing
		// stored, each group is 1+4+1+7 = 13 zeros and the whole result is 78 zeros.
		for (int i = 0; i < SixTimer.length; i++) {
			if (i % 4 == 1) {
				SixTimer[i] = Constant.preferences.getString("SixTimer" + i,
						"0000");
			} else {
				if (i % 4 == 3) {
					SixTimer[i] = Constant.preferences.getString("SixTimer" + i,
							"0000000");
				} else {
					SixTimer[i] = Constant.preferences.getString("SixTimer" + i,
							"0");
				}
			}
			Value += SixTimer[i];
		}
		for (int i = 0; i < SixTimer.length; i++) {
			System.out.println("sixtimer" + i + "============" + SixTimer[i]);
		}
		return Value;
	}

	public void HostMessage() {
		try {
			// Any index or number error below jumps to the catch, so earlier fields and views stay
			// updated, later ones stay stale, and the HostData preference save at the end is
			// skipped.
			HostData[0] = AnlayData.substring(0, 3);
			HostData[1] = AnlayData.substring(3, 4);
			if (AnlayData.substring(4, 5).equals("0")) {
				slipswitch_MSL[0].setCheck(false);
			} else {
				slipswitch_MSL[0].setCheck(true);
			}
			slipswitch_MSL[0].invalidate();
			HostData[2] = AnlayData.substring(4, 5);
			// Only "0", "1" and "2" change the volume label; any other digit leaves it as it was,
			// though HostData[3] still takes the digit.
			if (AnlayData.substring(5, 6).equals("0")) {
				HostText[15].setText(getResources().getString(R.string.mute));
			} else if (AnlayData.substring(5, 6).equals("1")) {
				HostText[15].setText(getResources().getString(R.string.small));
			} else if (AnlayData.substring(5, 6).equals("2")) {
				HostText[15].setText(getResources().getString(R.string.larger));
			}
			HostData[3] = AnlayData.substring(5, 6);
			if (AnlayData.substring(6, 7).equals("0")) {
				slipswitch_MSL[1].setCheck(false);
			} else {
				slipswitch_MSL[1].setCheck(true);
			}
			slipswitch_MSL[1].invalidate();
			HostData[4] = AnlayData.substring(6, 7);
			HostText[23].setText(AnlayData.substring(7, 8)
					+ getResources().getString(R.string.minute));
			HostData[5] = AnlayData.substring(7, 8);
			phonenumber = new String[12];
			// Parsing starts at 9, so the character at 8 is skipped here yet included in allphone
			// below.
			int add = 9;
			for (int i = 0; i < phonenumber.length; i += 2) {
				// Each of six pairs is a two-digit decimal length and then that many chars.
				// Lengths "03" then "00" read a 3-char number and an empty one, moving add by 5
				// and then 2.
				phonenumber[i] = AnlayData.substring(add, add + 2);
				phonenumber[i + 1] = AnlayData.substring(add + 2, add + 2
						+ Integer.parseInt(phonenumber[i]));
				add += 2 + Integer.parseInt(phonenumber[i]);
				// Keys use the even index i, so numbers are stored as phonenumber0, 2, 4, 6, 8 and
				// 10.
				Constant.preferences.edit()
						.putString("phonenumber" + i, phonenumber[i + 1])
						.commit();
			}
			// Stores everything from 8 up to the end of the phone pairs verbatim; Done reinserts
			// it between entries 5 and 6.
			Constant.preferences.edit()
					.putString("allphone", AnlayData.substring(8, add)).commit();
			// From here on, offsets are relative to add, which depends on the phone lengths. With
			// six "00" lengths, add is 9 + 12 = 21.
			HostText[16].setText(AnlayData.substring(add, add + 2)
					+ getResources().getString(R.string.second));
			HostData[6] = AnlayData.substring(add, add + 2);
			if (AnlayData.substring(add + 2, add + 3).equals("0")) {
				slipswitch_MSL[2].setCheck(false);
			} else {
				slipswitch_MSL[2].setCheck(true);
			}
			slipswitch_MSL[2].invalidate();
			HostData[7] = AnlayData.substring(add + 2, add + 3);
			if (AnlayData.substring(add + 3, add + 4).equals("0")) {
				slipswitch_MSL[3].setCheck(false);
			} else {
				slipswitch_MSL[3].setCheck(true);
			}
			slipswitch_MSL[3].invalidate();
			HostData[8] = AnlayData.substring(add + 3, add + 4);
			if (AnlayData.substring(add + 4, add + 5).equals("0")) {
				slipswitch_MSL[4].setCheck(false);
			} else {
				slipswitch_MSL[4].setCheck(true);
			}
			slipswitch_MSL[3].invalidate();
			HostData[9] = AnlayData.substring(add + 4, add + 5);
			HostText[17].setText(AnlayData.substring(add + 5, add + 6)
					+ getResources().getString(R.string.count));
			HostData[10] = AnlayData.substring(add + 5, add + 6);
			if (AnlayData.substring(add + 6, add + 7).equals("0")) {
				slipswitch_MSL[5].setCheck(false);
			} else {
				slipswitch_MSL[5].setCheck(true);
			}
			slipswitch_MSL[4].invalidate();
			HostData[11] = AnlayData.substring(add + 6, add + 7);
			System.out.println("HostData[11]=====" + HostData[11]);
			if (AnlayData.substring(add + 7, add + 8).equals("0")) {
				slipswitch_MSL[6].setCheck(false);
			} else {
				slipswitch_MSL[6].setCheck(true);
			}
			slipswitch_MSL[5].invalidate();
			HostData[12] = AnlayData.substring(add + 7, add + 8);
			// Entries 13 and 14 are three chars each, entries 15 and 16 two chars each; 15 and 16
			// are shown without a suffix.
			HostText[18].setText(AnlayData.substring(add + 8, add + 11)
					+ getResources().getString(R.string.second));
			HostData[13] = AnlayData.substring(add + 8, add + 11);
			HostText[19].setText(AnlayData.substring(add + 11, add + 14)
					+ getResources().getString(R.string.second));
			HostData[14] = AnlayData.substring(add + 11, add + 14);
			HostText[20].setText(AnlayData.substring(add + 14, add + 16));
			HostData[15] = AnlayData.substring(add + 14, add + 16);
			HostText[21].setText(AnlayData.substring(add + 16, add + 18));
			HostData[16] = AnlayData.substring(add + 16, add + 18);
			// Timer groups start 18 chars after add and take 13 chars each (1, 4, 1 and 7). They
			// are stored under the keys GetTimer reads back.
			int count = add + 18;
			for (int i = 0; i < SixTimer.length; i += 4) {
				SixTimer[i] = AnlayData.substring(count, count + 1);
				SixTimer[i + 1] = AnlayData.substring(count + 1, count + 5);
				SixTimer[i + 2] = AnlayData.substring(count + 5, count + 6);
				SixTimer[i + 3] = AnlayData.substring(count + 6, count + 13);
				count += 13;
				Constant.StoreSpData(Constant.preferences, "SixTimer" + i,
						SixTimer[i]);
				Constant.StoreSpData(Constant.preferences, "SixTimer"
						+ (i + 1), SixTimer[i + 1]);
				Constant.StoreSpData(Constant.preferences, "SixTimer"
						+ (i + 2), SixTimer[i + 2]);
				Constant.StoreSpData(Constant.preferences, "SixTimer"
						+ (i + 3), SixTimer[i + 3]);
			}
			// Each entry is saved under HostData0 to HostData16.
			for (int i = 0; i < HostData.length; i++) {
				Constant.preferences.edit().putString("HostData" + i, HostData[i])
						.commit();
			}
		} catch (Exception e) {
			System.out.println("error");
		}
	}

	public void LoadLayout() {
		// Sizes are screen fractions rounded by adding 0.5 before the int cast. On 720 by 1280,
		// 0.58 × 720 + 0.5 = 418.1, giving 418, and 0.08984375 × 1280 = 115.
		DisplayMetrics dm = new DisplayMetrics();

		this.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int displayWidth = dm.widthPixels;
		int displayHeight = dm.heightPixels;
		LinearLayout.LayoutParams params;
		FrameLayout.LayoutParams ParamsText = new FrameLayout.LayoutParams(
				(int) (0.58f * displayWidth + 0.5f),
				(int) (0.08984375f * displayHeight + 0.5f));
		ParamsText.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		ParamsText.leftMargin = (int) (0.0675f * displayWidth + 0.5f);
		// One params object is shared by all sixteen left-aligned labels; reassigning ParamsText
		// below makes a new object and does not touch them.
		HostText[0].setLayoutParams(ParamsText);
		HostText[1].setLayoutParams(ParamsText);
		HostText[2].setLayoutParams(ParamsText);
		HostText[3].setLayoutParams(ParamsText);
		HostText[4].setLayoutParams(ParamsText);
		HostText[5].setLayoutParams(ParamsText);
		HostText[6].setLayoutParams(ParamsText);
		HostText[7].setLayoutParams(ParamsText);
		HostText[8].setLayoutParams(ParamsText);
		HostText[9].setLayoutParams(ParamsText);
		HostText[10].setLayoutParams(ParamsText);
		HostText[11].setLayoutParams(ParamsText);
		HostText[12].setLayoutParams(ParamsText);
		HostText[13].setLayoutParams(ParamsText);
		HostText[14].setLayoutParams(ParamsText);
		HostText[22].setLayoutParams(ParamsText);

		LinearLayout.LayoutParams paramsalarmtemp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsalarmtemp.gravity = Gravity.LEFT;
		paramsalarmtemp.topMargin = (int) (0.0234375f * displayHeight + 0.5f);
		paramsalarmtemp.leftMargin = (int) (0.0675f * displayWidth + 0.5f);
		SetAlarmTemp.setLayoutParams(paramsalarmtemp);

		ParamsText = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		ParamsText.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		ParamsText.rightMargin = (int) (0.0675f * displayWidth + 0.5f);

		HostText[18].setLayoutParams(ParamsText);
		HostText[19].setLayoutParams(ParamsText);
		HostText[15].setLayoutParams(ParamsText);
		HostText[16].setLayoutParams(ParamsText);
		HostText[17].setLayoutParams(ParamsText);

		HostText[20].setLayoutParams(ParamsText);
		HostText[21].setLayoutParams(ParamsText);
		HostText[23].setLayoutParams(ParamsText);

		LinearLayout.LayoutParams ParamLayout = new LinearLayout.LayoutParams(
				(int) ((0.94444f * displayWidth + 0.5f)),
				(int) (0.08984375f * displayHeight + 0.5f));
		ParamLayout.gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL;
		ParamLayout.topMargin = (int) (0.0390625f * displayHeight + 0.5f);
		// Only the first row gets a top margin; the other rows share params with no margin.
		Layout[0].setLayoutParams(ParamLayout);
		ParamLayout = new LinearLayout.LayoutParams(
				(int) ((0.94444f * displayWidth + 0.5f)),
				(int) (0.08984375f * displayHeight + 0.5f));
		ParamLayout.gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL;
		Layout[1].setLayoutParams(ParamLayout);
		Layout[3].setLayoutParams(ParamLayout);
		Layout[4].setLayoutParams(ParamLayout);
		Layout[6].setLayoutParams(ParamLayout);

		ParamLayout = new LinearLayout.LayoutParams(
				(int) ((0.94444f * displayWidth + 0.5f)),
				(int) (0.08984375f * displayHeight + 0.5f));
		ParamLayout.gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL;
		Layout[2].setLayoutParams(ParamLayout);
		Layout[5].setLayoutParams(ParamLayout);
		Layout[7].setLayoutParams(ParamLayout);
		Layout[8].setLayoutParams(ParamLayout);
		Layout[9].setLayoutParams(ParamLayout);
		Layout[10].setLayoutParams(ParamLayout);
		Layout[11].setLayoutParams(ParamLayout);
		Layout[12].setLayoutParams(ParamLayout);
		Layout[13].setLayoutParams(ParamLayout);
		Layout[14].setLayoutParams(ParamLayout);
		Layout[15].setLayoutParams(ParamLayout);

		// On a 720-pixel-wide screen the back button is 0.16527778 × 720 + 0.5 = 119.5, which is
		// 119 px wide.
		RelativeLayout.LayoutParams Paramsbutton = new RelativeLayout.LayoutParams(
				(int) (0.16527778f * displayWidth + 0.5f),
				(int) (0.05078125f * displayHeight + 0.5f));
		Paramsbutton.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		Paramsbutton.leftMargin = (int) (0.0417f * displayWidth + 0.5f);
		Back.setLayoutParams(Paramsbutton);

		RelativeLayout.LayoutParams Paramsdone = new RelativeLayout.LayoutParams(
				(int) (0.25f * displayWidth + 0.5f),
				(int) (0.05078125f * displayHeight + 0.5f));
		Paramsdone.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		Paramsdone.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		Paramsdone.rightMargin = (int) (0.0417f * displayWidth + 0.5f);
		Done.setLayoutParams(Paramsdone);

		LinearLayout.LayoutParams paramstop = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (0.07890625f * displayHeight + 0.5f));
		Topbg.setLayoutParams(paramstop);

		// All seven switches share one right-aligned params object, so changing it resizes them
		// all.
		FrameLayout.LayoutParams Paramsswitch = new FrameLayout.LayoutParams(
				(int) (0.26f * displayWidth + 0.5f),
				(int) (0.065f * displayHeight + 0.5f));
		Paramsswitch.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		Paramsswitch.topMargin = (int) (0.00625f * displayHeight + 0.5f);
		Paramsswitch.rightMargin = (int) (0.01f * displayWidth + 0.5f);
		slipswitch_MSL[0].setLayoutParams(Paramsswitch);
		slipswitch_MSL[1].setLayoutParams(Paramsswitch);
		slipswitch_MSL[2].setLayoutParams(Paramsswitch);
		slipswitch_MSL[3].setLayoutParams(Paramsswitch);
		slipswitch_MSL[4].setLayoutParams(Paramsswitch);
		slipswitch_MSL[5].setLayoutParams(Paramsswitch);
		slipswitch_MSL[6].setLayoutParams(Paramsswitch);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (0.053125f * displayHeight + 0.5f));
		// Refresh spans the width and is 0.053125 of the screen height; 1280 gives 68.5, which is
		// 68 px.
		Refresh.setLayoutParams(params);
	}

	public void TimeDialog() {
		// A new dialog is built on each call. It reads choose and Paramer as left by the clicked
		// row, so those must be set first.
		final Dialog alertDialog = new Dialog(GC.context, R.style.my_dialog);
		alertDialog.setContentView(R.layout.temperature);
		final WheelView Second = (WheelView) alertDialog
				.findViewById(R.id.second);
		final WheelView Hour = (WheelView) alertDialog.findViewById(R.id.hour);
		final WheelView Minute = (WheelView) alertDialog.findViewById(R.id.min);
		// All wheels are made visible here, and each branch hides the ones its setting does not
		// use.
		Hour.setVisibility(View.VISIBLE);
		Minute.setVisibility(View.VISIBLE);

		// Volume uses only the Second wheel, with three text items, starting at index Paramer[0].
		if (choose == 0) {
			Hour.setVisibility(View.GONE);
			Minute.setVisibility(View.GONE);
			String vol[] = new String[3];
			vol[0] = getResources().getString(R.string.mute);
			vol[1] = getResources().getString(R.string.small);
			vol[2] = getResources().getString(R.string.larger);
			Second.setAdapter(new ArrayWheelAdapter<String>(vol));
			Second.setCurrentItem(Integer.parseInt(Paramer[0]));
		} else {
			if (choose == 1 || choose == 3) {
				Hour.setVisibility(View.GONE);
				Minute.setVisibility(View.GONE);
				// One digit wheel, 0 to 9.
				Second.setAdapter(new NumericWheelAdapter(0, 9));
				Second.setCurrentItem(Integer.parseInt(Paramer[0]));
			} else if (choose == 2) {
				Hour.setVisibility(View.GONE);
				// Two digit wheels give a value from 00 to 99.
				Minute.setAdapter(new NumericWheelAdapter(0, 9));
				Minute.setCurrentItem(Integer.parseInt(Paramer[0]));
				Second.setAdapter(new NumericWheelAdapter(0, 9));
				Second.setCurrentItem(Integer.parseInt(Paramer[1]));
			} else if (choose == 4 || choose == 5) {
				// The hour wheel runs 0 to 2, so the largest value is 299.
				Hour.setAdapter(new NumericWheelAdapter(0, 2));
				Hour.setCurrentItem(Integer.parseInt(Paramer[0]));
				Minute.setAdapter(new NumericWheelAdapter(0, 9));
				Minute.setCurrentItem(Integer.parseInt(Paramer[1]));
				Second.setAdapter(new NumericWheelAdapter(0, 9));
				Second.setCurrentItem(Integer.parseInt(Paramer[2]));
			}
		}

		// 设置可见条目数量
		Hour.setVisibleItems(5);
		Minute.setVisibleItems(5);
		Second.setVisibleItems(5);
		// The same change and scroll listeners are attached to all three wheels.
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!timeScrolled) {
					timeChanged = true;
					timeChanged = false;
				}
			}
		};

		Hour.addChangingListener(wheelListener);
		Minute.addChangingListener(wheelListener);
		Second.addChangingListener(wheelListener);
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
				timeChanged = true;
				timeChanged = false;
			}
		};
		Hour.addScrollingListener(scrollListener);
		Minute.addScrollingListener(scrollListener);
		Second.addScrollingListener(scrollListener);

		Button Enter = (Button) alertDialog.findViewById(R.id.enter);
		Button Cancel = (Button) alertDialog.findViewById(R.id.cancel);
		LinearLayout layouts = (LinearLayout) alertDialog
				.findViewById(R.id.layout);

		Enter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (choose == 0) {
					// The wheel index 0 to 2 is stored directly as the volume digit.
					HostData[3] = Second.getCurrentItem() + "";
					HostText[15].setText(VOL(Second.getCurrentItem()));
				} else if (choose == 1) {
					HostText[23].setText(Second.getCurrentItem()
							+ getResources().getString(R.string.minute));
					HostData[5] = Second.getCurrentItem() + "";
				} else if (choose == 2) {
					HostData[6] = Minute.getCurrentItem() + ""
							+ Second.getCurrentItem();
					HostText[16].setText(Minute.getCurrentItem() + ""
							+ Second.getCurrentItem()
							+ getResources().getString(R.string.second));
					// Values under 5 become "05": wheels 0 and 3 give "03", which becomes "05";
					// wheels 1 and 2 give "12", which is kept.
					if (Integer.parseInt(HostData[6]) < 5) {
						HostData[6] = "05";
						HostText[16].setText("05"
								+ getResources().getString(R.string.second));
					}
				} else if (choose == 3) {
					HostData[10] = Second.getCurrentItem() + "";
					HostText[17].setText(Second.getCurrentItem()
							+ getResources().getString(R.string.count));
				} else if (choose == 4) {
					// Three digits are joined as text: wheels 1, 2 and 0 give "120", always three
					// characters.
					HostData[13] = Hour.getCurrentItem() + ""
							+ Minute.getCurrentItem() + Second.getCurrentItem()
							+ "";
					HostText[18].setText(Hour.getCurrentItem() + ""
							+ Minute.getCurrentItem() + Second.getCurrentItem()
							+ getResources().getString(R.string.second));
				} else if (choose == 5) {
					HostData[14] = Hour.getCurrentItem() + ""
							+ Minute.getCurrentItem() + Second.getCurrentItem()
							+ "";
					HostText[19].setText(Hour.getCurrentItem() + ""
							+ Minute.getCurrentItem() + Second.getCurrentItem()
							+ getResources().getString(R.string.second));
				}

				alertDialog.dismiss();
			}
		});
		Cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
		// Button sizes and margins are set after show. On 720 by 1280, the side margins are
		// 0.16667 × 720 + 0.5 = 120.5, which is 120, and the buttons are 258 by 100 px.
		DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int displayWidth = dm.widthPixels;
		int displayHeight = dm.heightPixels;
		LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsLinear.gravity = Gravity.CENTER_HORIZONTAL;
		paramsLinear.topMargin = (int) (0.05f * displayHeight + 0.5f);
		paramsLinear.leftMargin = (int) (0.16667f * displayWidth + 0.5f);
		paramsLinear.rightMargin = (int) (0.16667f * displayWidth + 0.5f);
		layouts.setLayoutParams(paramsLinear);
		RelativeLayout.LayoutParams ParamsEnter = new RelativeLayout.LayoutParams(
				(int) (0.35833f * displayWidth + 0.5f),
				(int) (0.078125f * displayHeight + 0.5f));
		ParamsEnter.leftMargin = (int) (0.08333f * displayWidth + 0.5f);
		ParamsEnter.topMargin = (int) (0.334375f * displayHeight + 0.5f);
		Enter.setLayoutParams(ParamsEnter);
		RelativeLayout.LayoutParams ParamsCancel = new RelativeLayout.LayoutParams(
				(int) (0.35833f * displayWidth + 0.5f),
				(int) (0.078125f * displayHeight + 0.5f));
		ParamsCancel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		ParamsCancel.topMargin = (int) (0.334375f * displayHeight + 0.5f);
		ParamsCancel.rightMargin = (int) (0.08333f * displayWidth + 0.5f);
		Cancel.setLayoutParams(ParamsCancel);
	}

	public String VOL(int id) {

		String value = null;
		if (id == 0) {
			value = getResources().getString(R.string.mute);
		}
		if (id == 1) {
			value = getResources().getString(R.string.small);

		}
		if (id == 2) {
			value = getResources().getString(R.string.larger);

		}
		return value;
	}

	public int VOL(String str) {
		// Reverse of VOL(int); text matching none of the three labels gives 0, so the wheel then
		// starts at mute.
		int id = 0;
		if (str.equals(getResources().getString(R.string.mute))) {
			id = 0;
		}
		if (str.equals(getResources().getString(R.string.small))) {
			id = 1;

		}
		if (str.equals(getResources().getString(R.string.larger))) {
			id = 2;
		}
		return id;
	}
}
