package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One action of a SwipeMenu: a background, an icon and a width in pixels.
 */
public class SwipeMenuItem {

	private Drawable background;
	private int icon;
	private int width;

	/**
	 * The list builds the action's view in its own context, so the given one is not kept.
	 */
	public SwipeMenuItem(Context context) {
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
