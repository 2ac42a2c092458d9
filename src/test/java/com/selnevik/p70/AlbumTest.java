/*
 * Exercises the album screens of one device with real files written under SystemUtility's snapshot
 * and record paths. CameraHarness logs in an owner of that device. Each test writes files, opens
 * the album from the live page's history button and waits for the counts in the tab labels,
 * because loading finishes later. Several tests send ShadowPausedAsyncTask's work into a list so a
 * reload can be held and run at a chosen moment, checking that the grid and the list keep showing
 * what their adapters hold. tearDown removes the pictures folder's parent after each test.
 */
package com.selnevik.p70;

import static com.selnevik.p70.CameraHarness.idle;
import static com.selnevik.p70.CameraHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.custom.gridimage.ImagePagerActivity;
import com.selnevik.p70.activity.IP116AlbumVideoPlayActivity;
import com.selnevik.p70.fragment.IP116sAlbumFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The album of the current device: snapshots and recordings made for the test under the paths
 * that SystemUtility gives, listed, opened and deleted through the album's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	/**
	 * Device id whose snapshot and record paths hold the test files.
	 */
	private static final String DEVICE = "P70ALBM0001";
	private CameraHarness h;
	private IP116sMainActivity main;
	/**
	 * Folders for this device's snapshots and recordings, filled by make().
	 */
	private String pictures, videos;

	@Before
	public void setUp() throws Exception {
		h = new CameraHarness();
		h.owner("album@mail.example", DEVICE);
		main = h.login("album@mail.example", 1);
		NativeAgent.getCache().setIP116DeviceTime("0");
		pictures = SystemUtility.getSnapshotPath(DEVICE);
		videos = SystemUtility.getRecordPath(DEVICE);
	}

	@After
	public void tearDown() {
		// Deletes the parent of the pictures folder, and with it the pictures the test made.
		SystemUtility.deleteFile(new File(pictures).getParentFile());
		h.finish();
	}

	/**
	 * Creates parent folders as needed and writes four bytes; the album shows the date and time
	 * taken from the file names.
	 */
	private static File make(String folder, String name) throws IOException {
		File f = new File(folder, name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		out.close();
		return f;
	}

	/**
	 * Finds a child page of the album fragment by its tag, album_pictures or album_videos; the
	 * cast fails unless the album fills the content frame.
	 */
	private View page(String tag) {
		IP116sAlbumFragment album = (IP116sAlbumFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		Fragment page = album.getChildFragmentManager().findFragmentByTag(tag);
		return page.getView();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Swipes the list's row left, so that its share and delete actions show. */
	private static ViewGroup swipe(ListView list, int row) {
		// Vertical centre of the row; for example, a row at top 100 with height 80 gives y 140.
		float y = list.getChildAt(row).getTop() + list.getChildAt(row).getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Presses at x 300, then moves to 250 and 60 over 150 ms, a leftward drag of 240 pixels.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 60, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 60, y, 0));
		// Returns the row view; the tests use its children 1 and 2 as the share and delete
		// actions.
		return (ViewGroup) list.getChildAt(row);
	}

	@Test
	public void picturesListByDayOpenAndDelete() throws Exception {
		// Three dated pictures over two days; live.png has no date in its name, and the count
		// waits for 3, so it is left out.
		File a = make(pictures, "IMG_20250101_101010.png");
		File b = make(pictures, "IMG_20250101_111111.png");
		File c = make(pictures, "IMG_20250102_090909.png");
		make(pictures, "live.png");
		CameraHarness.menu(main, R.id.ip116_live_history_imgv);
		final GridView grid = (GridView) page("album_pictures").findViewById(R.id.gridView);
		// Loading finishes later, so the test polls the tab label.
		waitFor("pictures", () -> text(R.id.ip116s_album_pictures_tv).equals("Pictures(3)"));
		// newest first, the day over the first picture of each day
		View first = grid.getAdapter().getView(0, null, grid);
		// c, named for 2025-01-02 at 090909, comes first, shown as day 2025/1/02 and time 9:09:09.
		assertEquals("2025/1/02", ((TextView) first.findViewById(R.id.album_picture_day_tv)).getText().toString());
		assertEquals("9:09:09", ((TextView) first.findViewById(R.id.album_picture_time_tv)).getText().toString());
		// Position 1 is the first picture of 2025-01-01, so it shows its day; position 2 has the
		// same day and hides it.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.album_picture_day_tv).getVisibility());
		assertEquals(View.INVISIBLE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.album_picture_day_tv).getVisibility());

		first.performClick();
		ImagePagerActivity pager = h.next(main, ImagePagerActivity.class);
		// The indicator reads position/total, then the picture's date and time.
		assertEquals("1/3  2025/1/02 9:09:09", ((TextView) pager.findViewById(R.id.image_pager_indicator_tv)).getText().toString());
		pager.findViewById(R.id.image_pager_delete_imgb).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the confirmed delete, the pager moves on to the 11:11:11 picture, now 1 of 2.
		idle();
		assertFalse(c.exists());
		assertEquals("1/2  2025/1/01 11:11:11", ((TextView) pager.findViewById(R.id.image_pager_indicator_tv)).getText().toString());
		// The album reloads behind the pager, and the tab count drops to 2.
		waitFor("reload", () -> text(R.id.ip116s_album_pictures_tv).equals("Pictures(2)"));

		// edit mode: select the older picture and delete it
		main.findViewById(R.id.ip116s_title_right_imgb).performClick();
		// The title's right text shows once edit mode is on.
		assertEquals(View.VISIBLE, main.findViewById(R.id.ip116s_title_right_tv).getVisibility());
		// With the newest first, position 1 is now a, the 10:10:10 picture.
		grid.getAdapter().getView(1, null, grid).performClick();
		page("album_pictures").findViewById(R.id.del_btn2).performClick();
		// The file is gone as soon as the delete is confirmed, while the count updates only after
		// the reload.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertFalse(a.exists());
		assertTrue(b.exists());
		waitFor("reload", () -> text(R.id.ip116s_album_pictures_tv).equals("Pictures(1)"));
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void videosListOpenAndSwipeDelete() throws Exception {
		// Each recording is a png and mp4 pair with one name; the count waits for 2, so a pair
		// makes one row.
		make(videos, "VID_20250101_101010.png");
		make(videos, "VID_20250101_101010.mp4");
		File png = make(videos, "VID_20250103_080000.png");
		File mp4 = make(videos, "VID_20250103_080000.mp4");
		CameraHarness.menu(main, R.id.ip116_live_history_imgv);
		main.findViewById(R.id.ip116s_album_videos_tv).performClick();
		final ListView list = (ListView) page("album_videos").findViewById(R.id.swipeMenuListView);
		waitFor("videos", () -> text(R.id.ip116s_album_videos_tv).equals("Videos(2)"));
		// Idles further so the list has child views to click and swipe.
		CameraHarness.idle(100);

		list.performItemClick(list.getChildAt(0), 0, 0);
		IP116AlbumVideoPlayActivity player = h.next(main, IP116AlbumVideoPlayActivity.class);
		// The player's title comes from the newest video's name, 20250103_080000.
		assertEquals("2025/01/03 8:00:00", ((TextView) player.findViewById(R.id.video_play_title_tv)).getText().toString());

		// swipe the newest row left and tap its delete action
		ViewGroup row = swipe(list, 0);
		// A positive scroll shows the row has slid left.
		assertTrue(row.getScrollX() > 0);
		// Child 2 is the delete action; confirming it removes both the png and the mp4 of the
		// pair.
		row.getChildAt(2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		idle();
		assertFalse(png.exists());
		assertFalse(mp4.exists());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Videos(1)", text(R.id.ip116s_album_videos_tv));
	}

	@Test
	public void backBeforeThePicturesLoadLeavesTheAlbum() {
		List<Runnable> loads = new ArrayList<Runnable>();
		// Tasks are collected here instead of run, so the picture load never finishes during this
		// test.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		CameraHarness.menu(main, R.id.ip116_live_history_imgv);
		main.findViewById(R.id.ip116s_album_pictures_tv).performClick();
		// Opening the pictures tab queues exactly one load.
		assertEquals(1, loads.size());
		// Back while that load is still pending must leave the album.
		main.findViewById(R.id.ip116s_title_left_imgb).performClick();
		idle();
		assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IP116sAlbumFragment);
	}

	@Test
	public void theGridReadsTheListItShowsWhileAReloadRuns() throws Exception {
		make(pictures, "IMG_20250101_101010.png");
		make(pictures, "IMG_20250101_111111.png");
		make(pictures, "IMG_20250102_090909.png");
		CameraHarness.menu(main, R.id.ip116_live_history_imgv);
		main.findViewById(R.id.ip116s_album_pictures_tv).performClick();
		GridView grid = (GridView) page("album_pictures").findViewById(R.id.gridView);
		waitFor("pictures", () -> text(R.id.ip116s_album_pictures_tv).equals("Pictures(3)"));
		List<Runnable> loads = new ArrayList<Runnable>();
		// From here tasks are held in loads, so the reload that the delete starts can be run in
		// steps.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		main.findViewById(R.id.ip116s_title_right_imgb).performClick();
		grid.getAdapter().getView(0, null, grid).performClick();
		page("album_pictures").findViewById(R.id.del_btn2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		// the reload's background work, done before the grid takes its result
		loads.remove(0).run();
		// The result is not yet delivered, so the grid's count must still match the adapter's.
		assertEquals(grid.getCount(), grid.getAdapter().getCount());
		// Idling delivers the reload's result, leaving two pictures.
		idle();
		assertEquals("Pictures(2)", text(R.id.ip116s_album_pictures_tv));
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void aVideoRowSharedWhileAReloadRunsIsTheRowShown() throws Exception {
		make(videos, "VID_20250101_101010.png");
		make(videos, "VID_20250101_101010.mp4");
		make(videos, "VID_20250103_080000.png");
		make(videos, "VID_20250103_080000.mp4");
		CameraHarness.menu(main, R.id.ip116_live_history_imgv);
		main.findViewById(R.id.ip116s_album_videos_tv).performClick();
		ListView list = (ListView) page("album_videos").findViewById(R.id.swipeMenuListView);
		waitFor("videos", () -> text(R.id.ip116s_album_videos_tv).equals("Videos(2)"));
		CameraHarness.idle(100);

		// the newest video deleted in the player reloads the list
		list.performItemClick(list.getChildAt(0), 0, 0);
		IP116AlbumVideoPlayActivity player = h.next(main, IP116AlbumVideoPlayActivity.class);
		List<Runnable> loads = new ArrayList<Runnable>();
		// Held from here, so the reload started by the player's delete can be run only in its
		// background part.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		player.findViewById(R.id.video_play_delete_imgb).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The dialog has finished; the reload's background work runs now, but its result is not
		// yet delivered to the list.
		loads.remove(0).run();
		// the older video, second of the rows still shown, is shared
		swipe(list, 1).getChildAt(1).performClick();
		// The started intent carries the share intent as EXTRA_INTENT; its stream must be the
		// older video's mp4, which the list shows at position 1.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File(videos, "VID_20250101_101010.mp4")), share.getParcelableExtra(Intent.EXTRA_STREAM));
		// Idling delivers the reload, leaving one video.
		idle();
		assertEquals("Videos(1)", text(R.id.ip116s_album_videos_tv));
	}
}
