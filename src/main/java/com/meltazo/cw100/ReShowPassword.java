/*
 * Confirmation step for a new lock password. It reuses ShowPassword's four digit boxes and
 * replaces only the prompt and the check.
 */
package com.meltazo.cw100;

import android.content.Context;
import android.os.Bundle;

import com.demo.constant.MeltazoDialog;
import com.meltazo.ip6.screenLock.CGF;

/**
 * Second entry of a new password. The four digits must repeat the ones ShowPassword stored under
 * "words"; they then become the app lock's password (CGF "PassNum") and the screen closes. A
 * different entry is refused and the boxes are cleared for another try.
 */
public class ReShowPassword extends ShowPassword {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShowaPassword.setText(R.string.pass_confirm);
	}

	@Override
	public void CheckIsRight() {
		// The four boxes are read in order and joined, so "1", "2", "3" and "4" give "1234".
		String password = Showtext1.getText().toString() + Showtext2.getText().toString()
				+ Showtext3.getText().toString() + Showtext4.getText().toString();
		sp = getSharedPreferences("password", Context.MODE_PRIVATE);
		if (password.equals(sp.getString("words", ""))) {
			// Saved with commit, so a lock screen opened next reads the new password.
			CGF.setSaveData("PassNum", password);
			finish();
		} else {
			// Only this attempt is cleared; the first entry stays stored under "words", so the
			// user retries just the confirmation.
			Showtext1.setText("");
			Showtext2.setText("");
			Showtext3.setText("");
			Showtext4.setText("");
			MeltazoDialog.showDialog(this, getResources().getString(R.string.pass_mismatch));
		}
	}
}
