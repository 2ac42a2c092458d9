package com.selnevik;

/**
 * Handles the Back key for the fragment in front; returns true when the key was used.
 */
public interface OnFragmentBackListener {
	boolean onBack();
}
