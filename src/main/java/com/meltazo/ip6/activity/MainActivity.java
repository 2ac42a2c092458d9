/*
 * Shows a single centred text from a string resource as its whole content, built in code with no
 * layout file.
 */
package com.meltazo.ip6.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.meltazo.cw100.R;
import com.meltazo.ip6.BaseActivity;

/**
 * Stand-in for the IP116 camera client's main screen, the first choice of IP116TypeActivity. That
 * client is not part of this program: this plain screen, under the app lock like every other,
 * says so, and Back returns to the screen below.
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android refuses window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText(R.string.ip116_standin);
		setContentView(text);
	}
}
