/*
 * Runs the Wi-Fi setup screen for a device reached through its own access point. While no scan
 * result has arrived, a handler message asks NativeAgent for the device's Wi-Fi list and time zone
 * every 6 s. The MediaMsgEvent carrying that list fills mWifiLists, which the adapter shows sorted
 * by signal, with a manual "Others" entry added. The next button sends the chosen SSID, password
 * and auth mode and starts a countdown (the Countdown flag plus a 60 s TIMEOUT message). During
 * the countdown, network events drive repeated addDevice calls, and the screen switches to the
 * success fragment when the scanned device reports online, or to the failed fragment on timeout.
 */
package com.selnevik.p70.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.event.EventMessage;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.MediaMsgEvent;
import com.selnevik.event.NetworkChangeEvent;
import com.selnevik.event.ViewUpdatePageEvent;
import com.selnevik.p70.IP116sSSIDInfoSeri;
import com.selnevik.p70.R;
import com.selnevik.p70.activity.P70ApWifiActivity;
import com.selnevik.p70.adapter.IP116sWifiAdapter;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class IP116sAPGetWiFiFragment extends Fragment implements android.view.View.OnClickListener {
	private static final Log LOG = Log.getLog();
	private View view;
	/**
	 * The four message codes below share one handler and are told apart by value in handleMessage;
	 * GETWIFIlIST_TIMEOUT is a code, not a duration.
	 */
	private static final int GETWIFIlIST_TIMEOUT = 10;
	private static final int WIFI_SUCCESS = 1;
	/**
	 * The same list object is handed to the adapter, so parseAPWiFi's clear and add calls show
	 * once the adapter is notified. An empty list means no scan result yet and keeps the poll
	 * running; after the first parse it holds at least the "Others" entry.
	 */
	private List<IP116sSSIDInfoSeri> mWifiLists = new ArrayList<IP116sSSIDInfoSeri>();
	private RelativeLayout ip116s_wifilist_rlt;
    private ProgressBar ip116s_wifilist_pbar,ip116_connecting_pbar;
    private ImageView ip116s_process_page_imgv;
    private TextView ip116s_process_set_wifi_tv;
    private EditText ip116s_process_set_pwd_et;
    private ListView ip116s_wifilist_lv;;
    private Button ip116s_next_btn,btn_get_wifilist;
    private IP116sWifiAdapter wifiAdapter;
    protected String securityType;
    private RelativeLayout ip116_ap_other,ip116s_ap_rlt,ip116_pwd_rlt2;
    private EditText ip116s_ssid_et2,ip116s_pwd_et2;
    private TextView ip116s_key_tv2;
    protected PopupWindow popupWindow;
	private FragmentManager ftm;
    /**
     * Taken from the tapped list item, replaced by the selector label in manual mode, and forced
     * to "OPEN" when the password is empty.
     */
    protected String authMode;
    private ImageButton ip116_ap_pwd_eye_imgbtn,ip116_ap_pwd_eye_imgbtn2;
    private NativeAgent mApp;
    private P70ApWifiActivity apActivity;
    private String deviceId;
    private String email;
    private ImageView right_imgb;
    private String pwd;
	/**
	 * Null until a non-scan MediaMsgEvent carries a "passwd" value; slashes are turned into
	 * underscores before use in addDevice.
	 */
	private String passwd_key;
	/**
	 * True from sendWiFiSet until TIMEOUT, DEVICE_ONLINE or a matching ViewUpdatePageEvent; it
	 * gates network events, the WIFI_SUCCESS loop and the timeout re-armed in onResume.
	 */
	private boolean Countdown = false;
    private boolean isstatus = false;
	/**
	 * Whether the network list panel is open; toggled by tapping the SSID field and cleared when a
	 * real network is picked.
	 */
	private boolean showListView = false;
	/**
	 * Set when an add request starts and cleared only in its failure callback, so after a success
	 * later WIFI_SUCCESS ticks send no request.
	 */
	private boolean isAdd   =false;
	private static final int TIMEOUT = 2;
	private static final int DEVICE_ONLINE = 0;
    /**
     * True means the next eye tap reveals the password; isChecked2 does the same for the manual
     * password field.
     */
    private boolean isChecked = true;
    private boolean isChecked2 = true;
    /**
     * Manual-entry mode; decides which pair of fields the next button reads.
     */
    private boolean isOtherFlags = false;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts until onDestroy, so events still arrive while the fragment is stopped
		// and its handler queue is empty.
		EventBusFactory.getInstance().register(this);
		// Each creation starts without a device key, so the first scan result shown triggers a key
		// fetch.
		passwd_key = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Used both for back navigation and for swapping in the success or failed fragment.
		ftm = getActivity().getSupportFragmentManager();
		view = inflater.inflate(R.layout.ip116s_frag_process_set_wifi, null);
		// The host must be P70ApWifiActivity; any other activity fails this cast, and initTitle
		// relies on its back_button.
		apActivity = (P70ApWifiActivity) getActivity();
		initFindById();
        initTitle();
        isChecked = true;
        isChecked2 = true;
        if (mApp == null) {
			mApp = NativeAgent.getInstance();
		}
        email = NativeAgent.getCache().getUsername();
        pwd = NativeAgent.getCache().getPassword();
        // When the fragment comes back from the back stack with its list already filled, no poll
        // is started.
        if(mWifiLists.size() == 0){
        	handler.sendEmptyMessageDelayed(GETWIFIlIST_TIMEOUT, 6000);
        }
		return view;
	}

	private void initTitle() {
		// Both the toolbar button and the activity's back callback pop the back stack, so either
		// leaves this screen the same way.
		apActivity.back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ftm.popBackStack();
			}
		});
		apActivity.setOnBackClickListener(new P70ApWifiActivity.OnBackClickListener() {
			public boolean onBack() {
				ftm.popBackStack();
				return true;
			}
		});
	}

	/**
	 * Binds the views, routes clicks to onClick, builds the adapter over mWifiLists and prepares
	 * the security popup. The screen starts in list mode with the manual panel hidden.
	 */
	private void initFindById() {
		ip116s_wifilist_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_wifilist_rlt);
		ip116s_wifilist_pbar = (ProgressBar) view.findViewById(R.id.ip116s_wifilist_pbar);
		ip116_connecting_pbar = (ProgressBar) view.findViewById(R.id.ip116_connecting_pbar);
		ip116s_process_page_imgv = (ImageView) view.findViewById(R.id.ip116s_process_page_imgv);
		ip116s_process_set_wifi_tv = (TextView) view.findViewById(R.id.ip116s_process_set_wifi_tv);
		ip116s_process_set_pwd_et = (EditText) view.findViewById(R.id.ip116s_process_set_pwd_et);
		ip116_ap_pwd_eye_imgbtn = (ImageButton) view.findViewById(R.id.ip116_ap_pwd_eye_imgbtn);
		ip116_ap_other = (RelativeLayout) view.findViewById(R.id.ip116_ap_other);
		ip116s_ap_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_ap_rlt);
		ip116_pwd_rlt2 = (RelativeLayout) view.findViewById(R.id.ip116_pwd_rlt2);
		ip116s_wifilist_lv = (ListView) view.findViewById(R.id.ip116s_wifilist_lv);
		ip116s_next_btn = (Button) view.findViewById(R.id.ip116s_next_btn);
		btn_get_wifilist = (Button) view.findViewById(R.id.btn_get_wifilist);
		ip116s_process_set_wifi_tv.setOnClickListener(this);
		ip116_ap_pwd_eye_imgbtn.setOnClickListener(this);
		btn_get_wifilist.setOnClickListener(this);
		ip116s_next_btn.setOnClickListener(this);
		wifiAdapter = new IP116sWifiAdapter(getActivity(), mWifiLists);
		ip116s_wifilist_lv.setAdapter(wifiAdapter);
		ip116_ap_other.setVisibility(View.GONE);
		ip116s_ap_rlt.setVisibility(View.VISIBLE);
		ip116s_ssid_et2 = (EditText) view.findViewById(R.id.ip116s_process_set_ssid_et2);
		ip116s_pwd_et2 = (EditText) view.findViewById(R.id.ip116s_process_set_pwd_et2);
		ip116s_key_tv2 = (TextView) view.findViewById(R.id.ip116s_process_set_key_tv2);
		ip116_ap_pwd_eye_imgbtn2 = (ImageButton) view.findViewById(R.id.ip116_ap_pwd_eye_imgbtn2);
		ip116_ap_pwd_eye_imgbtn2.setOnClickListener(this);
		ip116s_key_tv2.setOnClickListener(this);
		// Inflated once here and reused as the content of each PopupWindow built on a tap of the
		// selector.
		final View contxtView = LayoutInflater.from(getActivity()).inflate(R.layout.selnevik_wifi_others_list, null);
		TextView open_tv = (TextView) contxtView.findViewById(R.id.opne_tv);
		TextView wep_tv = (TextView) contxtView.findViewById(R.id.wep_tv);
		TextView wpa2_tv = (TextView) contxtView.findViewById(R.id.wpa2_tv);
		TextView wpa_tv = (TextView) contxtView.findViewById(R.id.wpa_tv);
		open_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OPEN hides the manual password row; WEP, WPA and WPA2 show it. Each option
				// closes the popup that is currently open.
				securityType = "OPEN";
				ip116s_key_tv2.setText(getString(R.string.selnevik_nothing));
				ip116_pwd_rlt2.setVisibility(View.GONE);
				popupWindow.dismiss();
			}
		});
		wep_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				securityType = "WEP";
				ip116s_key_tv2.setText(getString(R.string.selnevik_wep));
				ip116_pwd_rlt2.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		wpa_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				securityType = "WPA";
				ip116s_key_tv2.setText(getString(R.string.selnevik_wpa));
				ip116_pwd_rlt2.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		wpa2_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				securityType = "WPA2";
				ip116s_key_tv2.setText(getString(R.string.selnevik_wpa2));
				ip116_pwd_rlt2.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		// Replaces the listener set above, so a tap opens the popup; onClick has no branch for
		// this view.
		ip116s_key_tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup width matches the selector, and the last argument makes it focusable.
				popupWindow = new PopupWindow(contxtView, ip116s_key_tv2.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popupWindow.setTouchable(true);
                popupWindow.showAsDropDown(ip116s_key_tv2, 0, 0);
			}
		});
        // "Others" switches to the manual panel and keeps showListView as it was. Any other item
        // puts its SSID in the field and closes the list.
        ip116s_wifilist_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				ip116s_process_set_wifi_tv.setBackgroundResource(R.drawable.ip116s_btn_network_nor);
				IP116sSSIDInfoSeri wBean = mWifiLists.get(position);
				// For the "Others" entry this is the empty string set in parseAPWiFi; the next
				// button then replaces it with the selector label.
				authMode = mWifiLists.get(position).getWifiAuthMode();
				String name =  wBean.getWifiSsid();
				// Which entry opens the manual panel is decided by the SSID text alone.
				if(name.equals("Others")){
					ip116_ap_other.setVisibility(View.VISIBLE);
					ip116s_ap_rlt.setVisibility(View.GONE);
					ip116_pwd_rlt2.setVisibility(View.VISIBLE);
					isOtherFlags = true;
				}else{
					ip116s_process_set_wifi_tv.setText(name);
					ip116s_wifilist_rlt.setVisibility(View.GONE);
					ip116s_process_set_pwd_et.setVisibility(View.VISIBLE);
					showListView = false;
					isOtherFlags = false;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The SSID field toggles between the list panel and the password field; with no scan
		// result yet, the progress bar is shown in place of the list.
		if (viewId == R.id.ip116s_process_set_wifi_tv) {
			if (showListView == false) {
				ip116s_process_set_wifi_tv.setBackgroundResource(R.drawable.ip116s_btn_network_press);
				ip116s_wifilist_rlt.setVisibility(View.VISIBLE);
				ip116s_process_set_pwd_et.setVisibility(View.GONE);
				if (mWifiLists.size() > 0) {
					ip116s_wifilist_lv.setVisibility(View.VISIBLE);
					ip116s_wifilist_pbar.setVisibility(View.GONE);
				} else {
					ip116s_wifilist_lv.setVisibility(View.GONE);
					ip116s_wifilist_pbar.setVisibility(View.VISIBLE);
				}
				showListView = true;
			} else {
				ip116s_process_set_wifi_tv.setBackgroundResource(R.drawable.ip116s_btn_network_nor);
				ip116s_wifilist_rlt.setVisibility(View.GONE);
				ip116s_process_set_pwd_et.setVisibility(View.VISIBLE);
				showListView = false;
			}
		} else if (viewId == R.id.ip116s_next_btn) {
			ip116s_process_set_pwd_et.clearFocus();
			ip116s_pwd_et2.setFocusable(true);
			ip116s_pwd_et2.setFocusableInTouchMode(true);
			ip116s_pwd_et2.requestFocus();
			ip116s_pwd_et2.findFocus();
			String ssid,pwd;
			// Manual mode reads the second pair of fields; list mode reads the picked SSID and the
			// first password field.
			if(isOtherFlags){
				ssid = ip116s_ssid_et2.getText().toString();
				pwd = ip116s_pwd_et2.getText().toString();
				// In manual mode the auth mode is the label shown on the security selector, not
				// the securityType field set by the popup.
				authMode = ip116s_key_tv2.getText().toString();
			}else{
				ssid = ip116s_process_set_wifi_tv.getText().toString();
				pwd = ip116s_process_set_pwd_et.getText().toString();
			}
			// An empty SSID does nothing: no request, no countdown.
			if (ssid != null && !ssid.equals("")) {
				// An empty password overrides any chosen mode. For example, a WPA2 network with a
				// blank field is sent as OPEN with "".
				if (pwd == null || pwd.equals("")) {
					pwd = "";
					authMode = "OPEN";
				}
				isAdd = false;
				int apWifi = 0;
				NativeAgent.getInstance().sendWiFiSet(apWifi, ssid, pwd, authMode, email);
				// The spinner replaces the next button for the countdown, and both success and
				// timeout restore them.
				handler.sendEmptyMessageDelayed(TIMEOUT, 60000);
				Countdown = true;
				ip116_connecting_pbar.setVisibility(View.VISIBLE);
				ip116s_next_btn.setVisibility(View.GONE);
			}
		}else if (viewId == R.id.ip116_ap_pwd_eye_imgbtn) {
			String pass = ip116s_process_set_pwd_et.getText().toString();
			if (pass == null || pass.length() == 0) {
				return;
			}
			if (isChecked) {
				// The visible-password variation alone, without the text class. The hidden one below
				// carries the text class.
				ip116s_process_set_pwd_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				ip116_ap_pwd_eye_imgbtn.setImageResource(R.drawable.selnevik_eye_show);
				ip116s_process_set_pwd_et.setSelection(ip116s_process_set_pwd_et.getText().toString().length());
			} else {
				ip116s_process_set_pwd_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				ip116_ap_pwd_eye_imgbtn.setImageResource(R.drawable.selnevik_eye_hide);
				ip116s_process_set_pwd_et.setSelection(ip116s_process_set_pwd_et.getText().toString().length());
			}
			isChecked = !isChecked;
		}else if(viewId == R.id.ip116_ap_pwd_eye_imgbtn2){
			String pass = ip116s_pwd_et2.getText().toString();
			if (pass == null || pass.length() == 0) {
				return;
			}
			if (isChecked2) {
				ip116s_pwd_et2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				ip116_ap_pwd_eye_imgbtn2.setImageResource(R.drawable.selnevik_eye_show);
				ip116s_pwd_et2.setSelection(ip116s_pwd_et2.getText().toString().length());
			} else {
				ip116s_pwd_et2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				ip116_ap_pwd_eye_imgbtn2.setImageResource(R.drawable.selnevik_eye_hide);
				ip116s_pwd_et2.setSelection(ip116s_pwd_et2.getText().toString().length());
			}
			isChecked2 = !isChecked2;
		}else if(viewId == R.id.btn_get_wifilist){
			ip116_ap_other.setVisibility(View.GONE);
			ip116s_ap_rlt.setVisibility(View.VISIBLE);
			ip116_pwd_rlt2.setVisibility(View.GONE);
			isOtherFlags = false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onStop cleared all handler messages, so a countdown still running gets a fresh 40 s
		// timeout here, and the scan poll starts again while no list has arrived. The WIFI_SUCCESS
		// loop is not re-armed; only a new NetworkChangeEvent restarts it.
		if(Countdown)
			handler.sendEmptyMessageDelayed(TIMEOUT, 40000);
		// onCreateView may already have posted the poll before the first resume; the check stops a
		// second chain that would double the request rate.
		if(mWifiLists.size() == 0 && !handler.hasMessages(GETWIFIlIST_TIMEOUT))
			handler.sendEmptyMessageDelayed(GETWIFIlIST_TIMEOUT, 6000);
	}

	/**
	 * Scan results are spotted by substring. Any other message is read as message, then response,
	 * then passwd, each level read as a string and parsed again. A missing key throws
	 * JSONException, leaving passwd_key as it was.
	 */
	public void onEvent(MediaMsgEvent e) {
		String msg = e.getMsg();
		if (msg.contains("scan_result_array")) {
			parseAPWiFi(msg);
		}else{
			try {
				String message = new JSONObject(msg).getString("message");
				String jsString = new JSONObject(message).getString("response");
				passwd_key = new JSONObject(jsString).getString("passwd");
				if (passwd_key != null) {
					passwd_key = passwd_key.replaceAll("/", "_");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Stores the device id in the field and the cache before the list is parsed, so the id
	 * survives even if a network entry fails to parse. The list is cleared and rebuilt in place,
	 * which stops the 6 s poll once it is non-empty.
	 */
	public void parseAPWiFi(String request) {
		try {
			String message = new JSONObject(request).getString("message");
			String jsString = new JSONObject(message).getString("response");
			deviceId = new JSONObject(jsString).getString("device_id");
			NativeAgent.getCache().setIP116DeviceId(deviceId);
			String respons = new JSONObject(jsString).getString("scan_result_array");
			JSONArray jsonArrayResult = new JSONArray(respons);
			mWifiLists.clear();
			final int networkCount = jsonArrayResult.length();
			for (int i = 0; i < networkCount; i++) {
				String networkText = jsonArrayResult.getString(i);
				JSONObject jsonNetwork = new JSONObject(networkText);
				Iterator<?> keys = jsonNetwork.keys();
				// Only the ssid, rssi and auth_mode keys are read; empty values leave the bean
				// field unset.
				IP116sSSIDInfoSeri wBean = new IP116sSSIDInfoSeri();
				while (keys.hasNext()) {
					String resultKey = keys.next().toString();
					String resultValue = jsonNetwork.getString(resultKey);
					if (resultKey.equals("ssid")) {
						if (resultValue != null && resultValue.length() != 0) {
							wBean.setWifiSsid(resultValue);
						}
					} else if (resultKey.equals("rssi")) {
						if (resultValue != null && resultValue.length() != 0){
							// A non-numeric rssi throws NumberFormatException, which the
							// JSONException catch below does not handle.
							wBean.setWifiSingnal(Integer.valueOf(resultValue));
						}
					}  else if(resultKey.equals("auth_mode")){
						if(resultValue != null && resultValue.length() != 0){
							wBean.setWifiAuthMode(resultValue);
						}
					}
				}
				// Entries without an SSID are dropped.
				if(wBean.getWifiSsid() != null)
					mWifiLists.add(wBean);
			}
			// Extra entry that lets the user type in a network manually
			IP116sSSIDInfoSeri wBean = new IP116sSSIDInfoSeri();
			wBean.setWifiSsid("Others");
			wBean.setWifiSingnal(0);
			wBean.setWifiAuthMode("");
			mWifiLists.add(wBean);
			
			// Always true here, because "Others" was just added.
			if (mWifiLists.size() > 0) {
				// Where "Others" (signal 0) lands depends on the rssi scale: with -40 and -70 it
				// sorts first, and with positive values it sorts last.
				sortWifiList(mWifiLists);
				// A detached fragment keeps the rebuilt list but skips the view refresh and the
				// key fetch.
				if(getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						wifiAdapter.setData(mWifiLists);
						wifiAdapter.notifyDataSetChanged();
						ip116s_wifilist_lv.setVisibility(View.VISIBLE);
						ip116s_wifilist_pbar.setVisibility(View.GONE);
						// The key is requested with a timestamp in seconds, on each scan result
						// shown while no key has arrived.
						if(passwd_key == null){
							NativeAgent.getInstance().onGetPasswdFetch(email, System.currentTimeMillis()/1000);
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Ignored outside the countdown. Each connected event posts one more WIFI_SUCCESS at once, so
     * two events run two interleaved 5 s chains, while isAdd still limits requests to one in
     * flight.
     */
    public void onEvent(NetworkChangeEvent msg) {
		if(Countdown){
			if (msg.isConnected) {
	           isstatus = true;
	           handler.sendEmptyMessage(WIFI_SUCCESS);
	       } else {
	           isstatus = false;
	       }
		}
    }
    
    /**
     * Synchronized on the fragment and sorted in place; null or empty input returns unchanged.
     */
    public synchronized void sortWifiList(List<IP116sSSIDInfoSeri> wifiLists) {

		if (wifiLists == null) {
			return;
		}
		final int size = wifiLists.size();
		if (size <= 0) {
			return;
		}

		// Strongest signal first
		Collections.sort(wifiLists,new Comparator<IP116sSSIDInfoSeri>() {

					@Override
					public int compare(IP116sSSIDInfoSeri lhs, IP116sSSIDInfoSeri rhs) {

						// Higher signal sorts first. Equal signals keep their scan order.
						int lhs_signal = lhs.getWifiSingnal(), rhs_signal = rhs
								.getWifiSingnal();
						// For example, lhs -70 and rhs -40 returns 1, so -40 comes first.
						if (lhs_signal < rhs_signal) {
							return 1;
						}

						return lhs_signal == rhs_signal ? 0 : -1;
					}
				});
	}

	public void onEvent(EventMessage msg) {
	}

	/**
	 * Requires a device id from a scan result, an active countdown, a matching gid and online
	 * equal to 1. Countdown is cleared at once, so repeat events and the WIFI_SUCCESS loop stop
	 * before the delayed switch.
	 */
	public void onEvent(ViewUpdatePageEvent e) {
		Account ac = e.getAccount();
		String device = ac.getGid();
		int online = ac.getOnline();
		if (device != null && deviceId != null && Countdown && deviceId.equals(device) && online == 1) {
			Countdown = false;
			handler.sendEmptyMessageDelayed(DEVICE_ONLINE, 500);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Re-posts itself every 5 s and calls addDevice each time. Only one request runs at a
			// time, because addDevice is guarded by isAdd. The loop ends once Countdown turns
			// false, through a ViewUpdatePageEvent, DEVICE_ONLINE or TIMEOUT.
			case WIFI_SUCCESS:
				if (!Countdown) {
					handler.removeCallbacksAndMessages(null);
					break;
				}
				// Retry adding the device until it reports online or the countdown ends
				handler.sendEmptyMessageDelayed(WIFI_SUCCESS, 5000);
				// deviceId is still null here if no scan result has arrived, and that null is
				// passed as the gid.
				addDevice(deviceId, "300");
				break;
			case TIMEOUT:
				if (Countdown) {
					// Clearing with null drops every pending message: the scan poll, any
					// WIFI_SUCCESS retry and the 5 s loop. The countdown is over, so neither a resume
					// nor a network event starts it again.
					Countdown = false;
					handler.removeCallbacksAndMessages(null);
					ip116_connecting_pbar.setVisibility(View.GONE);
					ip116s_next_btn.setVisibility(View.VISIBLE);
					FragmentTransaction ft = ftm
							.beginTransaction();
					// Added to the back stack, so back returns to this screen with the button
					// visible again.
					ft.replace(R.id.ip116s_ap_wifi_content, new IP116sAPFailedFragment());
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
				}
				break;
			case DEVICE_ONLINE:
				Countdown = false;
				handler.removeCallbacksAndMessages(null);
				ip116_connecting_pbar.setVisibility(View.GONE);
				ip116s_next_btn.setVisibility(View.VISIBLE);
				FragmentTransaction transaction = ftm.beginTransaction();
				transaction.replace(R.id.ip116s_ap_wifi_content,new IP116sAPSuccessfullyFragment());
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				transaction.addToBackStack(null);
				// The device may come online while the screen is stopped, after its state is saved.
				transaction.commitAllowingStateLoss();
				break;
			// Re-posts itself before each request, so the poll keeps running until a scan result
			// fills the list or onStop clears the queue.
			case GETWIFIlIST_TIMEOUT:
				if(mWifiLists.size() == 0){
					handler.sendEmptyMessageDelayed(GETWIFIlIST_TIMEOUT, 6000);
					TimeZone tz = TimeZone.getDefault(); 
					String timeZoneID = tz.getID();
					// The device is sent the phone's time zone ID unchanged, unlike addDevice,
					// which rewrites it.
					NativeAgent.getInstance().getWifiAndSetTimeZone("device_ap_all",timeZoneID);
				}
				break;
			default:
				break;
			}
		};
	};    
	
	/**
	 * Sends the add request once per isAdd cycle. The time zone has "/" turned into "-", for
	 * example "Europe/Oslo" becomes "Europe-Oslo". The credential is the admin constant, plus ":"
	 * and the key when one is known.
	 */
	private void addDevice(final String gid,String addDevModel){
		if(!isAdd){
			isAdd = true;
			final String email = NativeAgent.getCache().getUsername();
			String timeZone = TimeZone.getDefault().getID().replace("/", "-");
			String pass = SystemUtility.AM_AUTH_ADMIN;
			if (passwd_key != null && !passwd_key.isEmpty()) {
				pass  = pass + ":" + passwd_key;
			}
			final String addDeviceUrl = SystemUtility.addDevice2(email, gid,timeZone, pass, "", "", "");
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(addDeviceUrl, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String mPassword = NativeAgent.getCache().getPassword();
					// Success triggers a device-list request with the stored credentials;
					// getActivity() may be null if the fragment is detached by then.
					EventBusFactory.postEvent(new GetDeviceList(getActivity(), email, mPassword));
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	                // Cleared before the body is checked, so the next 5 s tick retries even when
	                // the body is missing or unparsable.
	                isAdd = false;
					if (responseBody == null) {
						return;
					}
					String response = new String(responseBody);
					try {
						JSONObject jo = new JSONObject(response);
						String mresponse = jo.getString("status");
						if(mresponse == null || mresponse.length() == 0)
							return;
						mresponse.equals("468");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops the poll, the countdown timeout and the add loop; onResume rebuilds the first two.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		EventBusFactory.getInstance().unregister(this);
	}
	
}
