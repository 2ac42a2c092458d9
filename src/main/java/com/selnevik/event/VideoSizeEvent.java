/*
 * Immutable set of four sizes: w and h for the video, tranW and tranH for the touch area, each
 * stored as given without scaling or checks.
 */
package com.selnevik.event;

/**
 * Video size from the native player and the size of its touch area.
 */
public class VideoSizeEvent {
	private final int w;
	private final int h;
	private final int tranW;
	private final int tranH;

	public VideoSizeEvent(int w, int h, int tranW, int tranH) {
		this.w = w;
		this.h = h;
		this.tranW = tranW;
		this.tranH = tranH;
	}

	public int getW() {
		return w;
	}

	public int getH() {
		return h;
	}

	public int getTranW() {
		return tranW;
	}

	public int getTranH() {
		return tranH;
	}
}
