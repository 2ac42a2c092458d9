/*
 * Holds a direct reference to the TextView to update, so a handler changes that view rather than
 * looking one up.
 */
package com.selnevik.event;

import android.widget.TextView;

/**
 * One tick of a running count, shown in the given view.
 */
public class StartRecordEvent {
	private final TextView timingView;

	public StartRecordEvent(TextView timingView) {
		this.timingView = timingView;
	}

	public TextView getTimingView() {
		return timingView;
	}
}
