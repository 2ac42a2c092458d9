/*
 * Four-digit lock screen. Ten digit buttons fill four boxes left to right, a delete key clears the
 * rightmost filled box, and the fourth digit triggers a comparison with the stored password. A
 * match finishes the screen, clearing the stored password first when the job is "0"; a mismatch
 * clears all boxes and shows a dialog. The job is read from the current intent each time it
 * matters, so onNewIntent's setIntent changes it while the screen is open.
 */
package com.meltazo.ip6.screenLock;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.demo.constant.MeltazoDialog;
import com.meltazo.cw100.R;
import com.meltazo.cw100.ShowPassword;
import com.meltazo.ip6.BaseActivity;

/**
 * The app lock's password screen. The "ONOFF" extra gives its job: "2" holds the app until the
 * saved four-digit password (CGF "PassNum") is entered, "0" turns the lock off once it is entered,
 * and "1" turns the lock on by handing on to ShowPassword, where a new password is set.
 */
public class PassActivity extends BaseActivity {

	/**
	 * Button i enters the digit i, so the array order must stay 0 to 9.
	 */
	private static final int[] DIGIT_KEYS = { R.id.zore, R.id.one, R.id.two, R.id.three, R.id.four,
			R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine };

	private TextView[] boxes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "1" job forwards before any view is built and returns, so boxes stays null on that
		// path.
		if ("1".equals(getIntent().getStringExtra("ONOFF"))) {
			startActivity(new Intent(this, ShowPassword.class));
			finish();
			return;
		}
		// Must precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showpassword);
		((TextView) findViewById(R.id.showword)).setText(R.string.pass_enter);
		boxes = new TextView[] { (TextView) findViewById(R.id.enter1), (TextView) findViewById(R.id.enter2),
				(TextView) findViewById(R.id.enter3), (TextView) findViewById(R.id.enter4) };
		for (int i = 0; i < DIGIT_KEYS.length; i++) {
			final String digit = String.valueOf(i);
			findViewById(DIGIT_KEYS[i]).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					EnterDigit(digit);
				}
			});
		}
		// Clears the last filled box.
		findViewById(R.id.passback).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Example: boxes "1", "2", "", "" become "1", "", "", "".
				for (int i = boxes.length - 1; i >= 0; i--) {
					if (boxes[i].getText().length() > 0) {
						boxes[i].setText("");
						break;
					}
				}
			}
		});
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Leave();
			}
		});
	}

	/** A lock screen raised again (Home and back) takes the new intent's job. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	private boolean IsTurningOff() {
		// A missing extra is neither "0" nor "1", so it acts like "2", the holding job.
		return "0".equals(getIntent().getStringExtra("ONOFF"));
	}

	/** Fills the first empty box; the fourth digit starts the check. */
	private void EnterDigit(String digit) {
		for (int i = 0; i < boxes.length; i++) {
			// Once all four boxes are filled, a digit finds no empty box and does nothing, though
			// the check always clears them or finishes first.
			if (boxes[i].getText().length() == 0) {
				boxes[i].setText(digit);
				if (i == boxes.length - 1) {
					CheckIsRight();
				}
				return;
			}
		}
	}

	private void CheckIsRight() {
		String password = "";
		for (TextView box : boxes) {
			password += box.getText().toString();
		}
		if (password.equals(CGF.getSaveData("PassNum"))) {
			if (IsTurningOff()) {
				// Turning the lock off stores an empty password.
				CGF.setSaveData("PassNum", "");
			}
			finish();
		} else {
			for (TextView box : boxes) {
				box.setText("");
			}
			MeltazoDialog.showDialog(this, getResources().getString(R.string.pass_wrong));
		}
	}

	/**
	 * Turning the lock off may be given up; the lock itself is not passed by leaving: the app goes
	 * to the background with this screen still in front.
	 */
	private void Leave() {
		if (IsTurningOff()) {
			finish();
		} else {
			// Moves the whole task back rather than finishing, so the lock screen is still on top
			// when the app returns.
			moveTaskToBack(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Leave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
