/*
 * Hosts three fragments in one container and switches between them with three tab buttons by
 * hiding and showing rather than replacing, so each page keeps its state. The fragments are
 * tagged, so after the activity is recreated the ones the FragmentManager restored are reused
 * instead of being added again. current always names the page on screen, and ShowPage is the only
 * place that changes it.
 */
package com.meltazo.cw100;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.demo.constant.Constant;

/**
 * Holds the three pages: 0 all devices, 1 host data and 2 siren. All three are added hidden and
 * the page to open is shown afterwards, so that page gets onHiddenChanged(false) and sends its
 * first query. The page opened is the one the "current" preference names; choosing a tab stores
 * it there and in Constant.setPage, so the screens opened from a page come back to it.
 */
public class TabHostActivity extends FragmentActivity {
	/**
	 * Tags in the same order as pages and tabs; index i of each array belongs to the same page.
	 */
	static final String[] TAGS = { "alldevices", "hostdata", "insidering" };
	Fragment[] pages = new Fragment[3];
	Button[] tabs = new Button[3];
	int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost);
		GC.context = this;
		Constant.preferences = getSharedPreferences(Constant.FileName, Context.MODE_PRIVATE);
		tabs[0] = (Button) findViewById(R.id.tab_alldevices);
		tabs[1] = (Button) findViewById(R.id.tab_hostdata);
		tabs[2] = (Button) findViewById(R.id.tab_insidering);

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		for (int i = 0; i < pages.length; i++) {
			pages[i] = manager.findFragmentByTag(TAGS[i]);
			if (pages[i] == null) {
				// Index 0 is AllDevices, 1 is HostData and 2 is InSideRing.
				pages[i] = i == 0 ? new AllDevices() : i == 1 ? new HostData() : new InSideRing();
				transaction.add(R.id.tabcontent, pages[i], TAGS[i]);
			}
			// Restored fragments are hidden too, so exactly one page ends up shown.
			transaction.hide(pages[i]);
		}
		transaction.commit();
		// Runs the hiding now, so that showing the page below is a change of its own.
		manager.executePendingTransactions();

		for (int i = 0; i < tabs.length; i++) {
			final int page = i;
			tabs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// commit writes synchronously, so the choice is stored before the page switch
					// runs.
					Constant.preferences.edit().putInt("current", page).commit();
					Constant.setPage(page);
					ShowPage(page);
				}
			});
		}
		int page = Constant.preferences.getInt("current", 0);
		// A stored index outside 0 to 2 falls back to the first page.
		ShowPage(page >= 0 && page < pages.length ? page : 0);
	}

	public void ShowPage(int page) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// When page equals current, the same fragment is hidden and shown in one transaction and
		// stays visible.
		transaction.hide(pages[current]);
		transaction.show(pages[page]);
		transaction.commit();
		current = page;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == page);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		GC.context = this;
	}

	/**
	 * The Back key goes to MainMenu as the pages' Back buttons do.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Resets the stored page, so the next opening starts on page 0.
			Constant.preferences.edit().putInt("current", 0).commit();
			startActivity(new Intent(this, MainMenu.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
