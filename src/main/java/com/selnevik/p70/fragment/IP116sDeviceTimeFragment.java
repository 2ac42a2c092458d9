/*
 * Fragment for a device's time settings: the date format shown on the device and a time-zone sync.
 * On creation it joins the event bus, sets up the activity's title bar and restores the saved
 * date-format index from the memory cache. Picking a format in the wheel popup comes back through
 * onBirthCallBack, which stores the index and passes it to sendSetDateFormat_H. The time-zone row
 * opens a confirm dialog, then an HTTP check, then sendSetTimezone_H. The device's reply arrives
 * as a ResponseMessageIP116Event and is shown as a toast.
 */
package com.selnevik.p70.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.p70.IP116sTimeWheelPopupWindow;
import com.selnevik.p70.R;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;

public class IP116sDeviceTimeFragment extends IP116sSettingBaseFragment {
	private ImageButton actionBack;
	private TextView actionCenterTitleName;
	private ImageButton right_imgb;
	private View view;
	private RelativeLayout timeZone;
	private RelativeLayout dateTime_rl;
	private RelativeLayout dateFormat_rl;
	private TextView dateFormat_tv;
	private TextView timeZone_tv;
	private IP116sTimeWheelPopupWindow DeviceWindow;
	private FragmentManager ftm;
	/**
	 * The position in this list is the index that gets cached and sent: 0 is year/month/day, 1 is
	 * month/day/year and 2 is day/month/year.
	 */
	private List<String> dateList = new ArrayList<String>();
	/**
	 * -1 means no format is known yet; the value is handed to the wheel popup as its starting
	 * choice.
	 */
	private int index = -1;
	/**
	 * Kept in a field so that onStop can close a time-zone dialog that is still open.
	 */
	private Dialog build ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registration is undone in onDestroy; events are only handled between the two calls.
		EventBusFactory.getInstance().register(this);
		view = inflater.inflate(R.layout.ip116s_frag_set_time, null);
		ftm = getActivity().getSupportFragmentManager();
		initActionTitle();
		initView();
		return view;
	}

	/**
	 * The title bar belongs to the activity, not to this fragment's layout, so its views are
	 * looked up through getActivity().
	 */
	private void initActionTitle() {
		setActionTitle();
		actionBack = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_left_imgb);
		actionCenterTitleName = (TextView) getActivity().findViewById(
				R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(R.string.ip116_set_time);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
		// Right button
		right_imgb = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_right_imgb);
		right_imgb.setVisibility(View.GONE);

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initView() {
		timeZone_tv = (TextView)view.findViewById(R.id.timeZone_tv);
		
		dateFormat_rl = (RelativeLayout) view
				.findViewById(R.id.date_format_rl);
		dateFormat_rl.setOnClickListener(this);
		timeZone = (RelativeLayout)view.findViewById(R.id.timeZone);
		timeZone.setOnClickListener(this);
		dateFormat_tv = (TextView) view.findViewById(R.id.date_format_tv);
		
		// The labels come from localized strings, so the same index shows different text per
		// language.
		String year = getResources().getString(R.string.selnevik_year);
		String Month = getResources().getString(R.string.selnevik_month);
		String DAY = getResources().getString(R.string.selnevik_day);
		
		dateList.add(year + " / " + Month + " / " + DAY);
		dateList.add(Month + " / " + DAY + " / " + year);
		dateList.add(DAY + " / " + Month + " / " + year);

		String date = null;
		// The key is the device id with "date_format" appended, so device id "d1" reads
		// "d1date_format".
		date = mApp.getMemoryCache().get(
				NativeAgent.getCache().getIP116DeviceId() + "date_format");
		if (date != null && !date.isEmpty()) {
			// The cached value must be a decimal string; with "2" the label becomes day / month /
			// year, while a number outside 0..2 makes dateList.get throw.
			index = Integer.valueOf(date);
			if (index != -1) {
				// The restored index is written back to the NativeAgent cache as a string, so 1 is
				// stored as "1".
				NativeAgent.getCache().setIP116DeviceTime(index + "");
				dateFormat_tv.setText(dateList.get(index));
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip116s_title_left_imgb:
			ftm.popBackStack();
			break;

		case R.id.date_format_rl:
			// The popup gets this fragment and the current index, which is -1 when no format was
			// cached.
			DeviceWindow = new IP116sTimeWheelPopupWindow(getActivity(),
					IP116sDeviceTimeFragment.this,index);
			// Anchored to the activity's drawer_layout and placed at the bottom centre of the
			// screen.
			DeviceWindow.showAtLocation((View) getActivity().findViewById(
					R.id.drawer_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.timeZone:
			//alert dialog
			sendTimeZone();
			break;
		default:
			break;
		}
	}

	private void sendTimeZone() {
		// A new dialog is built on every tap, and the field always points to the newest one.
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// The layout is shared with another dialog, so the prv_background part is hidden and
		// dialog_back is shown.
		window.setContentView(R.layout.ip116s_formatsd_dialog);
		LinearLayout prvbackgroud = (LinearLayout) build.findViewById(R.id.prv_background);
		LinearLayout backgroud = (LinearLayout) build.findViewById(R.id.dialog_back);
		
		prvbackgroud.setVisibility(View.GONE);
		backgroud.setVisibility(View.VISIBLE);
		
		
		Button cancelButton = (Button) build.findViewById(R.id.dialog_cancel);
		Button okButton = (Button) build.findViewById(R.id.dialog_ok);
		TextView prv_warning = (TextView) build.findViewById(R.id.dialog_title);
		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_content);
		okButton.setText(R.string.selnevik_yes);
		prv_warning.setText(R.string.selnevik_reminder);
		dialog_tv.setText(R.string.ip116_set_sync_time);
		
		
		okButton.setBackgroundResource(R.drawable.ip116_btn_share_yellow_selector);
		cancelButton.setBackgroundResource(R.drawable.ip116_btn_share_white_selector);
		
		okButton.setTextColor(getResources().getColor(R.color.white));
		cancelButton.setTextColor(getResources().getColor(R.color.gray_bg));
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The zone sent is the phone's own default zone, not one the user picks; for
				// example "Europe/Oslo" with short standard name "CET".
				TimeZone tz = TimeZone.getDefault();
				String timeZoneID = tz.getID();
				String timeZone = TimeZone.getTimeZone(timeZoneID).getDisplayName(false,
						TimeZone.SHORT);
				// The zone ID goes first and the abbreviation second. Only the zone ID is ever used.
				sendCheckTimeZone(timeZoneID,timeZone);
				build.dismiss();
			}
		});
	}
	
	
	/**
	 * The device command is sent only after this GET
	 * succeeds; on failure the user is told that the time was not set.
	 */
	public void sendCheckTimeZone(final String timeZoneID,final String timeZoneName){
		 
		String url = SystemUtility.getTimeZoneUrl(timeZoneID);
		
		AsyncHttpClient client = new AsyncHttpClient();
		
		// The request runs asynchronously; sendTimeZone has already closed the dialog by the time
		// a result arrives.
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The response body is ignored, and a success only starts the device command.
				sendSetTimezone_H(timeZoneID);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToastUtil.showToast(R.string.ip116_time_set_fail);
			}
		});
	}
	
	
	/**
	 * EventBus calls this on the main thread for every device reply. Only replies containing
	 * "timezone_set" give a toast: "timezone_set OK" counts as success, and any other text counts
	 * as failure.
	 */
	public void onEventMainThread(ResponseMessageIP116Event event) {
		right_imgb.setVisibility(View.GONE);
		String msg = event.getMsg();
		if (TextUtils.isEmpty(msg))
			return;
		if (msg.contains("timezone_set")) {
			if (msg.contains("OK")) {
				ToastUtil.showToast(R.string.ip116_time_set_success);
			} else {
				ToastUtil.showToast(R.string.ip116_time_set_fail);
			}
		}
	}
	

	@Override
	public void onStop() {
		super.onStop();
		// build is null until the time-zone row has been tapped once.
		if(build != null){
			build.dismiss();
		}
	};

	/**
	 * A null label is ignored. Otherwise the index, label and cache are updated before the command
	 * is sent, so choosing 2 stores "2" and sends 2.
	 */
	public void onBirthCallBack(int indexdata, String data) {
		if (data != null) {
			index = indexdata;
			dateFormat_tv.setText(data);
			NativeAgent.getCache().setIP116DeviceTime(indexdata + "");
			sendSetDateFormat_H(indexdata);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

}
