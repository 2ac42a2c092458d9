/*
 * Moves the device to a new router in three steps. onCreateView asks the device for a scan when
 * the list is empty, and onEvent fills the list from the reply. onClick then sends the chosen
 * SSID, password and auth mode and arms a 60 s timer. isWaiting, the disabled OK button and the
 * connecting bar form one wait state that only endWait clears. endWait is reached either from
 * onEventMainThread, when this device reports online, or from the TIMEOUT message. The fragment
 * listens on the event bus from onCreate to onDestroy, and onDestroy also drops a pending timeout.
 */
package com.selnevik.p70.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnevik.NativeAgent;
import com.selnevik.database.Account;
import com.selnevik.event.MediaMsgEvent;
import com.selnevik.event.ViewUpdatePageEvent;
import com.selnevik.p70.IP116sSSIDInfoSeri;
import com.selnevik.p70.R;
import com.selnevik.p70.adapter.IP116sWifiAdapter;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves the current device to another router. The device scans the networks it sees; the user
 * picks one and gives its password, and the setting goes to the device. The device then leaves
 * its router and comes back online on the new one, which ends the wait; after 60 s without it
 * the change counts as failed.
 */
public class IP116sChangeWiFiFragment extends IP116sSettingBaseFragment {

	/** The device joins the router as a station; the AP setup sends 0 from the camera's own AP. */
	private static final int STATION_WIFI = 1;
	/**
	 * The what of the message posted 60 s after sending. endWait removes it, so a success that
	 * comes first never also reports failure.
	 */
	private static final int TIMEOUT = 1;
	private View view;
	private String deviceId;
	/**
	 * Filled in place with clear and addAll rather than reassigned, and the adapter is notified
	 * afterwards. Row positions from the list view index into this list.
	 */
	private List<IP116sSSIDInfoSeri> mWifiLists = new ArrayList<IP116sSSIDInfoSeri>();
	private IP116sWifiAdapter wifiAdapter;
	private TextView ssid_tv;
	private ListView wifi_lv;
	private ProgressBar scan_pbar, connecting_pbar;
	private EditText pwd_et;
	private Button ok_btn;
	/**
	 * Null until a row is tapped. onClick sets it to "OPEN" whenever the password is empty,
	 * whatever was tapped.
	 */
	private String authMode;
	/**
	 * True from sending the setting until endWait. While true, further OK taps send nothing.
	 */
	private boolean isWaiting = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
		// Read once. It is compared with the gid of online reports to recognise this device.
		deviceId = getCache().getIP116DeviceId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_change_wifi, null);
		initActionTitle();
		showActionTitle();
		ssid_tv = (TextView) view.findViewById(R.id.ip116s_change_wifi_ssid_tv);
		wifi_lv = (ListView) view.findViewById(R.id.ip116s_change_wifi_lv);
		scan_pbar = (ProgressBar) view.findViewById(R.id.ip116s_change_wifi_scan_pbar);
		connecting_pbar = (ProgressBar) view.findViewById(R.id.ip116s_change_wifi_connecting_pbar);
		pwd_et = (EditText) view.findViewById(R.id.ip116s_change_wifi_pwd_et);
		ok_btn = (Button) view.findViewById(R.id.ip116s_change_wifi_ok_btn);
		wifiAdapter = new IP116sWifiAdapter(getActivity(), mWifiLists);
		wifi_lv.setAdapter(wifiAdapter);
		ok_btn.setOnClickListener(this);
		wifi_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The tapped position indexes mWifiLists, whose order after parseWiFi is strongest
				// signal first.
				IP116sSSIDInfoSeri wBean = mWifiLists.get(position);
				ssid_tv.setText(wBean.getWifiSsid());
				authMode = wBean.getWifiAuthMode();
			}
		});
		// The scan answers as a media message with the networks in "scan_result_array".
		if (mWifiLists.size() == 0) {
			NativeAgent.avScanWifi();
		} else {
			// mWifiLists is a field, so a view created again for the same fragment shows the
			// earlier scan without scanning again.
			scan_pbar.setVisibility(View.GONE);
		}
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(R.string.ip116_change_wifi_title);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ip116s_change_wifi_ok_btn) {
			String ssid = ssid_tv.getText().toString();
			String pwd = pwd_et.getText().toString();
			// An empty SSID text means no network has been chosen. isWaiting stops a second send
			// while one is pending.
			if (TextUtils.isEmpty(ssid) || isWaiting) {
				return;
			}
			// As in the AP setup, an empty password means an open network.
			if (TextUtils.isEmpty(pwd)) {
				pwd = "";
				authMode = "OPEN";
			}
			hideSoftKeyboard();
			// The wait state is set before sending, so an online report that arrives at once
			// already finds isWaiting true.
			isWaiting = true;
			ok_btn.setEnabled(false);
			connecting_pbar.setVisibility(View.VISIBLE);
			NativeAgent.getInstance().sendWiFiSet(STATION_WIFI, ssid, pwd, authMode, getCache().getUsername());
			// If no matching online report comes within 60000 ms, handleMessage runs endWait and
			// shows the failure toast.
			handler.sendEmptyMessageDelayed(TIMEOUT, 60000);
		} else {
			super.onClick(v);
		}
	}

	public void onEvent(MediaMsgEvent e) {
		String msg = e.getMsg();
		// The substring test skips the JSON parse for all other media messages.
		if (msg != null && msg.contains("scan_result_array")) {
			final List<IP116sSSIDInfoSeri> list = parseWiFi(msg);
			FragmentActivity activity = getActivity();
			// A null list means the reply did not parse, and the old list is kept. A null activity
			// means the fragment is detached, and nothing is drawn.
			if (list != null && activity != null) {
				// onEvent runs on the posting thread, so the list and the views are changed on the
				// UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWifiLists.clear();
						mWifiLists.addAll(list);
						wifiAdapter.notifyDataSetChanged();
						// An empty scan still empties the list and hides the scan bar.
						scan_pbar.setVisibility(View.GONE);
					}
				});
			}
		}
	}

	/**
	 * The scan has the AP setup's form: {"message":{"response":"{..\"scan_result_array\":[..]}"}},
	 * each element JSON text with "ssid", "rssi" and "auth_mode". Networks without a name are left
	 * out, and the strongest comes first. Null when the message does not parse.
	 */
	private List<IP116sSSIDInfoSeri> parseWiFi(String request) {
		try {
			// The reply is nested three deep: the "message" text, then its "response" text, then
			// its "scan_result_array" text. Each level is parsed again as JSON.
			String message = new JSONObject(request).getString("message");
			String jsString = new JSONObject(message).getString("response");
			JSONArray array = new JSONArray(new JSONObject(jsString).getString("scan_result_array"));
			List<IP116sSSIDInfoSeri> list = new ArrayList<IP116sSSIDInfoSeri>();
			for (int i = 0; i < array.length(); i++) {
				// Each array element is itself JSON text, hence getString followed by a new parse.
				JSONObject json = new JSONObject(array.getString(i));
				IP116sSSIDInfoSeri wBean = new IP116sSSIDInfoSeri();
				Iterator<?> keys = json.keys();
				while (keys.hasNext()) {
					String key = keys.next().toString();
					String value = json.getString(key);
					// Empty values are skipped. An empty ssid therefore leaves the name null, and
					// the network is dropped below.
					if (value.length() == 0) {
						continue;
					}
					if (key.equals("ssid")) {
						wBean.setWifiSsid(value);
					} else if (key.equals("rssi")) {
						wBean.setWifiSingnal(Integer.valueOf(value));
					} else if (key.equals("auth_mode")) {
						wBean.setWifiAuthMode(value);
					}
				}
				if (wBean.getWifiSsid() == null) {
					continue;
				}
				// Insertion by signal, strongest first. Example: with -40 and -70 already listed,
				// a new -55 stops at 1, giving -40, -55, -70. Equal signals go after the ones
				// already there, so ties keep the scan order.
				int at = 0;
				while (at < list.size() && list.get(at).getWifiSingnal() >= wBean.getWifiSingnal()) {
					at++;
				}
				list.add(at, wBean);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			// Null tells onEvent to leave the current list unchanged.
			return null;
		}
	}

	/**
	 * The device reporting online again, while waiting, means it joined the new router.
	 */
	public void onEventMainThread(ViewUpdatePageEvent e) {
		Account ac = e.getAccount();
		// All four conditions must hold: a send is pending, the account exists, its gid is this
		// device and its online value is 1. Every other page update is ignored.
		if (isWaiting && ac != null && TextUtils.equals(deviceId, ac.getGid()) && ac.getOnline() == 1) {
			endWait();
			ToastUtil.showToast(R.string.ip116_change_wifi_success);
			onBack();
		}
	}

	private void endWait() {
		isWaiting = false;
		// Cancels the pending timeout, so a success is not followed by a failure toast.
		handler.removeMessages(TIMEOUT);
		ok_btn.setEnabled(true);
		connecting_pbar.setVisibility(View.GONE);
	}

	/**
	 * Created without a looper, so it runs on the thread that constructs the fragment. The timeout
	 * is handled there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TIMEOUT) {
				endWait();
				ToastUtil.showToast(R.string.ip116_change_wifi_failed);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a pending TIMEOUT, so it cannot touch views after the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
		// Undoes the register in onCreate. Scan replies and online reports stop reaching this
		// fragment.
		EventBusFactory.getInstance().unregister(this);
	}
}
