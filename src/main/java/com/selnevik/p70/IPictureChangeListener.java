package com.selnevik.p70;

/**
 * Told when the album's files change on disk outside the list that shows them, for example after
 * a delete in the picture pager or the video player, so the list reloads.
 */
public interface IPictureChangeListener {

	void onPictureChange();
}
