/*
 * Both hooks call super first, so BaseActivity's own handling runs before GC.context is reassigned
 * to this screen.
 */
package com.meltazo.cw100;

import com.meltazo.ip6.BaseActivity;

/**
 * Base of the alarm host's screens: the app lock and screen registration of BaseActivity, and the
 * screen in front recorded in GC.context whenever it is resumed or restarted.
 */
public class WBaseActivity extends BaseActivity {

	@Override
	protected void onResume() {
		super.onResume();
		GC.context = this;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		GC.context = this;
	}
}
