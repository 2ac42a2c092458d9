/*
 * Edits two settings of the current device. The push switch is stored in PUSH_PREFS under the
 * device id, and the ringtone name is stored through the Cache. Turning push off removes only this
 * device's subscription. Turning it on rebuilds the whole subscription through subscribe, which
 * takes any account list and keeps those whose switch is on. Picking a sound stores its display
 * name and plays a preview. One MediaPlayer is used for previews, released before each new one and
 * on stop.
 */
package com.selnevik.p70.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.database.Account;
import com.selnevik.p70.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Push notices of the current device on this phone, and their sound. Off ends this phone's
 * subscription to the device's pushes on the cloud; on subscribes it again with the other devices
 * that are on. The sound is one of the names the notifications look up through the Cache, in the
 * same order: the default sound first, then the five alarm sounds.
 */
public class IP116sPushMessFragment extends IP116sSettingBaseFragment {

	/** The devices whose pushes are off, one boolean per device id; missing means on. */
	private static final String PUSH_PREFS = "selnevik_push";
	/**
	 * SOUNDS[i] goes with prompt_values[i + 1], because entry 0 is the default sound and has no
	 * raw file. Hence position - 1 in playSound.
	 */
	private static final int[] SOUNDS = { R.raw.classic, R.raw.bleep, R.raw.flow, R.raw.warningalarm, R.raw.woof };
	private View view;
	private String deviceId;
	private SwitchButton push_SwitchBtn;
	private ListView sound_lv;
	/**
	 * The same strings are shown in the list and stored as the ringtone, and index 0 is the
	 * default entry.
	 */
	private String[] prompt_values;
	private MediaPlayer player;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_push_message, null);
		deviceId = getCache().getIP116DeviceId();
		initActionTitle();
		showActionTitle();
		prompt_values = new String[] { getString(R.string.ip116_set_Default), getString(R.string.ip116_set_classic),
				getString(R.string.ip116_set_bleep), getString(R.string.ip116_set_flow),
				getString(R.string.ip116_set_warning), getString(R.string.ip116_set_woof) };
		push_SwitchBtn = (SwitchButton) view.findViewById(R.id.ip116s_push_SwitchBtn);
		sound_lv = (ListView) view.findViewById(R.id.ip116s_push_sound_lv);
		sound_lv.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_single_choice, prompt_values));
		sound_lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// An unset or unknown tone is the default sound, as the notifications treat it.
		String tone = getCache().getPusMsgAW1Ringtone(deviceId);
		// The loop does not stop at a match, so if several entries equal the tone, the last one is
		// checked.
		int index = 0;
		for (int i = 0; i < prompt_values.length; i++) {
			if (TextUtils.equals(prompt_values[i], tone)) {
				index = i;
			}
		}
		sound_lv.setItemChecked(index, true);
		// Set before the listener is attached below, so showing the stored state does not call
		// setPush.
		push_SwitchBtn.setChecked(isPushOn(getActivity(), deviceId));
		// The sound list can be used only while push is on, and setPush keeps it that way.
		sound_lv.setEnabled(push_SwitchBtn.isChecked());
		push_SwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setPush(isChecked);
			}
		});
		sound_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Stored at once. Example: tapping row 2 stores prompt_values[2] and plays
				// SOUNDS[1].
				getCache().setPusMsgAW1Ringtone(deviceId, prompt_values[position]);
				playSound(position);
			}
		});
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(R.string.ip116_push_title);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
	}

	private static boolean isPushOn(Context context, String gid) {
		// The default is true, so a device that was never turned off counts as on.
		return context.getSharedPreferences(PUSH_PREFS, Context.MODE_PRIVATE).getBoolean(gid, true);
	}

	private void setPush(boolean on) {
		SharedPreferences prefs = getActivity().getSharedPreferences(PUSH_PREFS, Context.MODE_PRIVATE);
		// apply updates the in-memory preferences at once, so subscribe below already reads the
		// new value.
		prefs.edit().putBoolean(deviceId, on).apply();
		sound_lv.setEnabled(on);
		if (on) {
			// The whole account list is resubscribed and filtered by isPushOn, so this device
			// joins the others that are on.
			subscribe(getActivity(), acMger.getAccountList());
		} else {
			SystemUtility.sendPsbUserRemoveSub(deviceId);
		}
	}

	/**
	 * Subscribes this phone to the alarm pushes of the accounts whose push switch is on.
	 */
	public static void subscribe(Context context, List<Account> accounts) {
		// Example: three accounts with one switched off give a list of two.
		List<Account> subscribed = new ArrayList<Account>();
		for (Account ac : accounts) {
			if (isPushOn(context, ac.getGid())) {
				subscribed.add(ac);
			}
		}
		try {
			SystemUtility.psbUserListSub(subscribed, context);
		} catch (JSONException e) {
			// A failure to build the request is only printed, and the subscription is left unsent.
			e.printStackTrace();
		}
	}

	/**
	 * Lets the user hear the picked sound; the default one is the phone's and is not played.
	 */
	private void playSound(int position) {
		// Any preview still playing is released first, so previews never overlap.
		releasePlayer();
		if (position > 0) {
			// MediaPlayer.create returns null when the sound cannot be prepared, hence the check.
			player = MediaPlayer.create(getActivity(), SOUNDS[position - 1]);
			if (player != null) {
				player.start();
			}
		}
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Releasing on stop ends a preview when the screen is left.
		releasePlayer();
	}
}
