/*
 * Adapts a list of Wi-Fi networks into rows showing the SSID, a lock icon for secured networks and
 * a three-step signal icon. Rows are recycled through a ViewHolder kept in the view tag. An entry
 * whose SSID is "Others" shows as plain text with both icons hidden.
 */
package com.selnevik.p70.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevik.p70.IP116sSSIDInfoSeri;
import com.selnevik.p70.R;

import java.util.ArrayList;
import java.util.List;

public class IP116sWifiAdapter extends BaseAdapter {
    private Context context;
    private List<IP116sSSIDInfoSeri> wifiList = new ArrayList<>();

    public IP116sWifiAdapter(Context context, List<IP116sSSIDInfoSeri> wifiList) {
        this.context = context;
        this.wifiList = wifiList;
    }

    /**
     * Swaps the backing list by reference. getCount and getView read whichever list is held at the
     * moment they are called.
     */
    public void setData(List<IP116sSSIDInfoSeri> mWifiLists) {
        this.wifiList = mWifiLists;
    }

    @Override
    public int getCount() {
        return wifiList.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled view is offered; otherwise it reuses the holder saved in
        // the tag. Because of this, every icon state below must be set explicitly rather than
        // taken from the layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ip116s_item_ap_wifi, parent,
                    false);
            TextView nameText = (TextView) convertView.findViewById(R.id.ip116s_wifi_name_tv);
            ImageView lockImage = (ImageView) convertView.
                    findViewById(R.id.ip116s_wifi_lock_imagv);
            ImageView signalImage = (ImageView) convertView.findViewById(
                    R.id.ip116s_wifi_singal_imagv);
            holder = new ViewHolder(nameText, lockImage, signalImage);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String ssid = wifiList.get(position).getWifiSsid();
        String authMode = wifiList.get(position).getWifiAuthMode();
        int level = wifiList.get(position).getWifiSingnal();

        holder.nameText.setText(ssid);
        if (!ssid.equals("Others")) {
            // Both icons are made visible again because a recycled row may come from an "Others"
            // row where they were hidden. The signal icon starts at the weakest level for values
            // not matched below.
            holder.lockImage.setVisibility(View.VISIBLE);
            holder.signalImage.setVisibility(View.VISIBLE);
            holder.lockImage.setBackgroundResource(R.drawable.ip116s_icon_lock);
            holder.signalImage.setBackgroundResource(R.drawable.ip116s_icon_wifi1);

            // The lock is hidden for a null, empty or "NONE" auth mode and shown for any other
            // value.
            if (authMode == null || authMode.length() == 0) {
                holder.lockImage.setVisibility(View.GONE);
            } else {
                if (authMode.equals("NONE")) {
                    holder.lockImage.setVisibility(View.GONE);
                } else {
                    holder.lockImage.setVisibility(View.VISIBLE);
                }
            }

            // Signal buckets are 0–33 weak, 34–66 medium and above 66 strong; for example, 50
            // gives the medium icon. A negative level keeps the weak icon set above.
            if (level >= 0 && level <= 33) {
                holder.signalImage.setBackgroundResource(R.drawable.ip116s_icon_wifi1);
            } else if (level > 33 && level <= 66) {
                holder.signalImage.setBackgroundResource(R.drawable.ip116s_icon_wifi2);
            } else if (level > 66) {
                holder.signalImage.setBackgroundResource(R.drawable.ip116s_icon_wifi3);
            }
        } else {
            holder.signalImage.setVisibility(View.GONE);
            holder.lockImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView nameText;
        ImageView signalImage, lockImage;

        /**
         * The parameter order is name, lock, signal, which differs from the order the fields are
         * declared in.
         */
        public ViewHolder(TextView nameText, ImageView lockImage, ImageView signalImage) {
            this.nameText = nameText;
            this.signalImage = signalImage;
            this.lockImage = lockImage;
        }

        public TextView getNameText() {
            return nameText;
        }

        public ImageView getLockImage() {
            return lockImage;
        }

        public void setLockImage(ImageView lockImage) {
            this.lockImage = lockImage;
        }

        public void setNameText(TextView nameText) {
            this.nameText = nameText;
        }

        public ImageView getSignalImage() {
            return signalImage;
        }

        public void setSignalImage(ImageView signalImage) {
            this.signalImage = signalImage;
        }
    }
}
