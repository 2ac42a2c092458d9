/*
 * Lists Wi-Fi networks in an Android list view, one row per WifiBean, ordered by signal strength.
 * The constructor sorts the given list in place with the comparator, so the positions used by
 * getCount, getItem and getView refer to the sorted order. getView reuses recycled rows through a
 * ViewHolder stored as the view tag. It picks the row background, lock icon and signal icon from
 * the selection state, the row's position and the network's level, and setSelectItem changes which
 * row is drawn as selected.
 */
package com.demo.Wheel;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.bean.WifiBean;
import com.meltazo.cw100.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiListAdapter extends BaseAdapter{
	
	private Activity mContext;
	private List<WifiBean> listWifi;
	// Strongest signal (smallest absolute level) first
	Comparator<WifiBean> comparator = new Comparator<WifiBean>(){ 
		  // Compares by absolute level, so -40 sorts before -70; ties keep their order because
		  // Collections.sort is stable.
		  public int compare(WifiBean s1, WifiBean s2) { 
		  int l1 = Math.abs(s1.getLevel());
		  int l2 = Math.abs(s2.getLevel());
		  return l1 < l2 ? -1 : (l1 == l2 ? 0 : 1);
		  } 
		  
		};
	/**
	 * Index of the highlighted row; -1 matches no position, so no row starts highlighted.
	 */
	public int selectItem;
	private LayoutInflater mLayoutInflater;
	
	public WifiListAdapter(Activity context,List<WifiBean> list) {
		selectItem = -1;
		mContext = context;
		// Sorts the caller's list object itself, which the adapter then keeps by reference.
		Collections.sort(list, comparator);
		this.listWifi = list;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return listWifi.size();
	}
	
	@Override
	public Object getItem(int position) {
		return listWifi.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the sorted order rather than the networks.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// Inflates the row and looks up its child views once per new row; reused rows get their
		// holder back from the tag instead.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_wifilist_listview, null);
			
			holder = new ViewHolder();
			holder.mWifiNameTv = (TextView) convertView.findViewById(R.id.adapter_netlist_name);
			holder.mWifiSignalImg = (ImageView) convertView.findViewById(R.id.adapter_netlist_level);
			holder.mWifiSafeImg = (ImageView) convertView.findViewById(R.id.adapter_netlist_safe);
			holder.mWifibgLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_netlist_linear);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		WifiBean wifi = listWifi.get(position);
		
		holder.mWifiNameTv.setText(wifi.getSSID());
		// Marks a network as secured when its capabilities string contains WPA or WEP in all-upper
		// or all-lower case; "[WPA2-PSK]" matches through "WPA".
		if (wifi.getCapabilities().indexOf("WPA", 0) >= 0 || wifi.getCapabilities().indexOf("wpa", 0) >= 0
				|| wifi.getCapabilities().indexOf("wep", 0) >= 0 || wifi.getCapabilities().indexOf("WEP", 0) >= 0) {
			holder.mWifiSafeImg.setVisibility(View.VISIBLE);
		}else{
			holder.mWifiSafeImg.setVisibility(View.INVISIBLE);
		}
		Log.e("", "ddd---->/ssid="+wifi.getSSID()+"/level="+wifi.getLevel());
		if (position == selectItem) {
			// The last row gets its own background drawable, whether selected or not.
			if (position == listWifi.size()-1) {
				holder.mWifibgLayout.setBackgroundResource(R.drawable.btn_enter_3_on);
			}else{
				holder.mWifibgLayout.setBackgroundResource(R.drawable.btn_enter_2_on);
			}
			holder.mWifiSafeImg.setBackgroundResource(R.drawable.icon_lock_on);
			// Buckets the absolute level: below 35 gives four bars, 35 to 49 three, 50 to 74 two,
			// 75 to 100 one; level -60 gives 60 and two bars. At 101 or more no image is set, so a
			// recycled row keeps its previous icon.
			if (Math.abs(wifi.getLevel()) < 35) {
				holder.mWifiSignalImg.setImageResource(com.selnevik.p70.R.drawable.icon_wifi_4);
			} else if (Math.abs(wifi.getLevel()) >= 35 && Math.abs(wifi.getLevel()) < 50) {
				holder.mWifiSignalImg.setImageResource(com.selnevik.p70.R.drawable.icon_wifi_3);
			} else if (Math.abs(wifi.getLevel()) >= 50 && Math.abs(wifi.getLevel()) < 75) {
				holder.mWifiSignalImg.setImageResource(com.selnevik.p70.R.drawable.icon_wifi_2);
			} else if (Math.abs(wifi.getLevel()) >= 75 && Math.abs(wifi.getLevel()) < 101) {
				holder.mWifiSignalImg.setImageResource(com.selnevik.p70.R.drawable.icon_wifi_1);
			}	
		}else{
			if (position == listWifi.size()-1) {
				holder.mWifibgLayout.setBackgroundResource(R.drawable.btn_enter_3);
			}else{
				holder.mWifibgLayout.setBackgroundResource(R.drawable.btn_enter_2);
			}
			holder.mWifiSafeImg.setBackgroundResource(R.drawable.icon_lock_default);
			// Same buckets as the selected branch, using the unselected icon set.
			if (Math.abs(wifi.getLevel()) < 35) {
				holder.mWifiSignalImg.setImageResource(R.drawable.wifi_4);
			} else if (Math.abs(wifi.getLevel()) >= 35 && Math.abs(wifi.getLevel()) < 50) {
				holder.mWifiSignalImg.setImageResource(R.drawable.wifi_3);
			} else if (Math.abs(wifi.getLevel()) >= 50 && Math.abs(wifi.getLevel()) < 75) {
				holder.mWifiSignalImg.setImageResource(R.drawable.wifi_2);
			} else if (Math.abs(wifi.getLevel()) >= 75 && Math.abs(wifi.getLevel()) < 101) {
				holder.mWifiSignalImg.setImageResource(R.drawable.wifi_1);
			}
		}

		return convertView;
	}

	/**
	 * Only stores the index; rows pick it up the next time getView draws them.
	 */
	public void setSelectItem(int position) {
		selectItem = position;
	}
	
	/**
	 * Holds the looked-up child views of one inflated row, kept in that row's tag.
	 */
	private class ViewHolder {
		TextView mWifiNameTv;
		ImageView mWifiSignalImg, mWifiSafeImg;
		RelativeLayout mWifibgLayout;
	}
}
