/*
 * Shows a screen whose version label is the Version string resource followed by the installed
 * package's versionName. Pressing back opens Setting and closes this screen.
 */
package com.meltazo.cw100;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

public class CMainActivity extends Activity {
	public TextView Version;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cactivity_main);
		Version = (TextView)findViewById(R.id.version);
		try {
			// If either lookup fails, the stack trace is printed and the label keeps the text it
			// has from the layout.
			Version.setText(getResources().getString(R.string.Version)+getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_BACK:
			{
				// Back always leads to Setting, and this screen is finished. False is returned, so
				// the key is reported as unhandled.
				Intent intent = new Intent(CMainActivity.this,Setting.class);
				startActivity(intent);
				finish();
			}
			break;
			default:
		}
		return false;
	}
}
