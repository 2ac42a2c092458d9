/*
 * Flattens NativeAgent's two share collections into name and user rows for a SimpleAdapter: first
 * each owned device's shares, one row per receiving user, then each device that others share with
 * the user. The fragment registers on the event bus in onCreate and unregisters in onDestroy, and
 * it rebuilds the rows on DeviceListEvent or ViewUpdateShareDevice once the adapter exists. Back
 * pops the fragment stack and shows the main toggle.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selnevik.AMShareDevice;
import com.selnevik.NativeAgent;
import com.selnevik.database.Account;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.event.ViewUpdateShareDevice;
import com.selnevik.p70.R;
import com.selnevik.p70.fragment.IP116sSettingBaseFragment;
import com.selnevik.utils.EventBusFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drawer page "My shares": the devices that the user shares, one row a device and user, then the
 * devices that others share with the user. Both come from NativeAgent's share lists, which the
 * device list fills, and the page is redrawn when the list or a share changes.
 */
public class MySharesFragment extends IP116sSettingBaseFragment {

	private View view;
	private ListView shares_lv;
	private TextView empty_tv;
	private FragmentManager ftm;
	/**
	 * The same list object backs the adapter; updateView clears and refills it in place, then
	 * notifyDataSetChanged makes the adapter redraw.
	 */
	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_my_shares, null);
		ftm = getActivity().getSupportFragmentManager();
		initActionTitle();
		shares_lv = (ListView) view.findViewById(R.id.my_shares_lv);
		empty_tv = (TextView) view.findViewById(R.id.my_shares_empty_tv);
		adapter = new SimpleAdapter(getActivity(), rows,
				R.layout.selnevik_my_shares_item, new String[] { "name",
						"user" }, new int[] { R.id.share_name_tv,
						R.id.share_user_tv });
		shares_lv.setAdapter(adapter);
		// With no rows the ListView hides itself and shows empty_tv instead.
		shares_lv.setEmptyView(empty_tv);
		updateView();
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_left_imgb);
		TextView actionTitle = (TextView) getActivity().findViewById(
				R.id.ip116s_title_center_tv);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
		actionTitle.setVisibility(View.VISIBLE);
		actionTitle.setText(R.string.selnevik_main_left_my_shares);
	}

	private void updateView() {
		rows.clear();
		// Keys are device ids, as devicesAnalyzeMsg puts them; rows follow the map's own iteration
		// order.
		for (Map.Entry<String, List<AMShareDevice>> e : NativeAgent.getSareList().entrySet()) {
			for (AMShareDevice share : e.getValue()) {
				addRow(deviceName(e.getKey(), share.getDeviceAlias()),
						getString(R.string.selnevik_share_to, share.getUsetEmail()));
			}
		}
		for (AMShareDevice share : NativeAgent.getForSareUserList()) {
			String name = share.getShareAlias();
			// A receiver's own alias wins; when it is empty, the name falls back through
			// deviceName.
			if (TextUtils.isEmpty(name)) {
				name = deviceName(share.getDeviceId(), share.getDeviceAlias());
			}
			addRow(name, getString(R.string.selnevik_share_from, share.getUsetEmail()));
		}
		adapter.notifyDataSetChanged();
	}

	/** The account's nickname, else the alias from the list, else the device id. */
	private String deviceName(String gid, String alias) {
		// An unknown gid gives null here; for example, with no nickname and an empty alias, the
		// row shows the gid itself.
		Account ac = acMger.getAccount(gid);
		if (ac != null && !TextUtils.isEmpty(ac.getNickName())) {
			return ac.getNickName();
		}
		return TextUtils.isEmpty(alias) ? gid : alias;
	}

	private void addRow(String name, String user) {
		Map<String, String> row = new HashMap<String, String>();
		row.put("name", name);
		row.put("user", user);
		rows.add(row);
	}

	/**
	 * adapter is null until onCreateView, while registration happens earlier in onCreate, so
	 * events before the view exists are skipped; the view then builds from the current lists
	 * anyway.
	 */
	public void onEventMainThread(DeviceListEvent event) {
		if (adapter != null) {
			updateView();
		}
	}

	public void onEventMainThread(ViewUpdateShareDevice event) {
		if (adapter != null) {
			updateView();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the title back button is handled; other clicks are not passed to the base class.
		if (v.getId() == R.id.ip116s_title_left_imgb) {
			onBack();
		}
	}

	@Override
	public boolean onBack() {
		// ftm is set in onCreateView, so this relies on the view having been created.
		ftm.popBackStack();
		main.showToggle();
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate.
		EventBusFactory.getInstance().unregister(this);
	}
}
