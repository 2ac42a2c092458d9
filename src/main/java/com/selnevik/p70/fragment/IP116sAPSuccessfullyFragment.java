/*
 * Shows the final setup screen and registers the camera with the user's account. onCreateView
 * blocks back and sends one add request. Either reply hides the spinner, shows the success text,
 * and posts an event that fetches the device list with the cached username and password. Done
 * resets the guide's static state and closes the activity.
 */
package com.selnevik.p70.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.event.GetDeviceList;
import com.selnevik.p70.R;
import com.selnevik.p70.activity.P70ApWifiActivity;
import com.selnevik.utils.EventBusFactory;

import java.util.TimeZone;

import org.apache.http.Header;

/**
 * Last screen of the AP setup: the camera is on the router. The device, whose id the Wi-Fi step
 * took from the camera's scan, is added to the user's account on the cloud with the phone's time
 * zone, and the device list is fetched again. Done closes the setup and shows the device list.
 */
public class IP116sAPSuccessfullyFragment extends Fragment implements View.OnClickListener {
    private View view;
    private P70ApWifiActivity apActivity;
    private ProgressBar adding_pbar;
    private TextView success_tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ip116s_frag_process_success, null);
        apActivity = (P70ApWifiActivity) getActivity();
        // Hidden together with the swallowing back handler below, so the finished setup cannot be
        // stepped back into.
        apActivity.hideBack();
        apActivity.setTitle(getString(R.string.ip116_process_success_title));
        // Back is kept here, so the setup ends only through Done.
        apActivity.setOnBackClickListener(new P70ApWifiActivity.OnBackClickListener() {
            @Override
            public boolean onBack() {
                return true;
            }
        });
        adding_pbar = (ProgressBar) view.findViewById(R.id.ip116s_success_pbar);
        success_tv = (TextView) view.findViewById(R.id.ip116s_success_tv);
        Button done_btn = (Button) view.findViewById(R.id.ip116s_success_done_btn);
        done_btn.setOnClickListener(this);
        addDevice();
        return view;
    }

    /**
     * Adds the device as its owner, as the Wi-Fi step does: the zone id with '/' as '-', e.g.
     * "Europe-Berlin". The list is fetched again on either answer, since a device already added
     * by the Wi-Fi step is refused the second time.
     */
    private void addDevice() {
        final String email = NativeAgent.getCache().getUsername();
        // Read from the cache, where the earlier Wi-Fi step stored it.
        String gid = NativeAgent.getCache().getIP116DeviceId();
        String timeZone = TimeZone.getDefault().getID().replace("/", "-");
        String url = SystemUtility.addDevice2(email, gid, timeZone, SystemUtility.AM_AUTH_ADMIN, "", "", "");
        adding_pbar.setVisibility(View.VISIBLE);
        // A plain GET; everything the server needs is in the URL built by addDevice2.
        new AsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Both replies lead to the same result; neither the status nor the body is read.
                added(email);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                added(email);
            }
        });
    }

    private void added(String email) {
        // The reply can arrive after the user has left. Without an activity there is no context
        // for the event, so nothing is done.
        if (getActivity() == null) {
            return;
        }
        adding_pbar.setVisibility(View.GONE);
        success_tv.setText(R.string.ip116_process_success);
        String mPassword = NativeAgent.getCache().getPassword();
        // The event carries the activity as its context along with the cached credentials.
        EventBusFactory.postEvent(new GetDeviceList(getActivity(), email, mPassword));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ip116s_success_done_btn) {
            // The next setup starts again from the guide's first page.
            IP116sAPGuideFragment.pageCount = 1;
            IP116sAPGuideFragment.isSetAp = false;
            IP116sAPGuideFragment.AP = 0;
            getActivity().finish();
        }
    }
}
