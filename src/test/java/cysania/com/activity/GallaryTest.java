/*
 * Checks GallaryActivity's grid of media from the camera bucket and the viewers it opens. open()
 * starts MainActivity and prepares the media. It adds a video row, a photo saved into the bucket,
 * a photo saved to a sibling folder, and a JPEG row with orientation 90. It then opens the gallery
 * through the main screen's bottom button and returns the grid. gallery() also waits for
 * thumbnails, which load off the main thread. thumb() and path() read a cell's image view (id 10)
 * and its Thumbnail tag. The tests cover ordering, rotation, viewers, long-press deletion, and
 * thumbnail delivery to a reused cell.
 */
package cysania.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class GallaryTest extends OnPhone {
	/**
	 * The grid is expected to list only files whose path lies under this bucket.
	 */
	private final String dir = CameraActivity.CAMERA_IMAGE_BUCKET_NAME;
	private MainActivity main;
	private GallaryActivity gal;

	// a video (oldest), photos in and out of the bucket, the newest at 90 degrees
	private GridView open() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		ContentResolver cr = main.getContentResolver();
		// The folder must exist before createNewFile can create the video file in it.
		new File(dir).mkdirs();
		new File(dir, "VID_3.mp4").createNewFile();
		ContentValues v = new ContentValues();
		v.put("_data", dir + "/VID_3.mp4");
		v.put("_display_name", "VID_3.mp4");
		cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
		Bitmap wide = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		main.saveImage("IMG_1", 1, null, dir, "IMG_1.jpg", wide, null, new int[1]);
		// IMG_9 goes to an "Other" folder beside the bucket, so it must stay out of the grid,
		// which keeps the count at 3.
		main.saveImage("IMG_9", 9, null, new File(dir).getParent() + "/Other", "IMG_9.jpg", wide, null, new int[1]);
		// IMG_2 is written directly and registered by hand with orientation 90. Its 40x20 bitmap
		// must therefore be shown rotated, 20 wide.
		try (FileOutputStream out = new FileOutputStream(new File(dir, "IMG_2.jpg"))) {
			wide.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		v = new ContentValues();
		v.put("_data", dir + "/IMG_2.jpg");
		v.put("_display_name", "IMG_2.jpg");
		v.put("orientation", 90);
		cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		main.bottomLayout.getChildAt(1).performClick();
		gal = Robolectric.buildActivity(GallaryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		return (GridView) gal.bodyLayout.getChildAt(0);
	}

	private GridView gallery() throws Exception {
		GridView grid = open();
		// Waits until all three cells exist and both photo thumbnails have been delivered. Loading
		// runs on other threads, so a single idle is not enough.
		await(() -> grid.getChildCount() == 3 && thumb(grid, 0) != null && thumb(grid, 1) != null);
		return grid;
	}

	private static Bitmap thumb(GridView grid, int i) {
		// A null result means the thumbnail has not arrived yet. The await in gallery() relies on
		// that.
		ImageView t = grid.getChildAt(i).findViewById(10);
		return t.getDrawable() == null ? null : ((BitmapDrawable) t.getDrawable()).getBitmap();
	}

	private static String path(GridView grid, int i) {
		return ((GallaryActivity.Thumbnail) grid.getChildAt(i).getTag()).path;
	}

	@Test
	public void gridListsBucketNewestFirstAndTapsOpenViewers() throws Exception {
		GridView grid = gallery();
		assertEquals(3, grid.getCount());
		// Newest first: IMG_2 was inserted last, IMG_1 before it, and the video first.
		assertEquals(dir + "/IMG_2.jpg", path(grid, 0));
		assertEquals(dir + "/IMG_1.jpg", path(grid, 1));
		assertEquals(dir + "/VID_3.mp4", path(grid, 2));
		// The 40x20 source becomes 20 wide after the 90-degree turn. Unrotated IMG_1 keeps its 40.
		assertEquals(20, thumb(grid, 0).getWidth());
		assertEquals(40, thumb(grid, 1).getWidth());
		assertNotNull(thumb(grid, 2)); // the video's frame, with the play mark
		// View id 12 carries the play mark drawn over video frames.
		assertNotNull(((ImageView) grid.getChildAt(2).findViewById(12)).getDrawable());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent photo = shadowOf(main).getNextStartedActivity();
		GallaryDetailActivity detail = Robolectric.buildActivity(GallaryDetailActivity.class, photo).setup().get();
		// The detail viewer applies the same rotation to the full image: 20 wide and 40 high.
		Bitmap shown = ((BitmapDrawable) ((ImageView) detail.bodyLayout.getChildAt(0)).getDrawable()).getBitmap();
		assertEquals(20, shown.getWidth());
		assertEquals(40, shown.getHeight());
		// A touch-down alone leaves the viewer open. The matching up finishes it.
		detail.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertFalse(detail.isFinishing());
		detail.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(detail.isFinishing());

		// A video cell starts PlayVideo instead, passing its path in the "srcurl" extra.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayVideo.class.getName(), video.getComponent().getClassName());
		assertEquals(dir + "/VID_3.mp4", video.getStringExtra("srcurl"));
	}

	@Test
	public void longPressAsksThenDeletesFileAndRow() throws Exception {
		GridView grid = gallery();
		View cell = grid.getChildAt(1);
		// Holding the touch for one second of looper time before the up turns the tap on IMG_1's
		// cell into a long press.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cell.getLeft() + 5, cell.getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, cell.getLeft() + 5, cell.getTop() + 5, 0));
		idle();
		// A long press must not also open a viewer.
		assertNull(shadowOf(main).getNextStartedActivity());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to delete?", shadowOf(ask).getMessage());
		// The negative button is the one that deletes. The file and its MediaStore row both go.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(new File(dir, "IMG_1.jpg").exists());
		try (Cursor c = main.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[] { dir + "/IMG_1.jpg" }, null)) {
			assertEquals(0, c.getCount());
		}
		assertTrue(gal.isFinishing());
		assertEquals(1, CommonActivity.whereAreUfrom);
	}

	@Test
	public void rowBackInANewCellWhileLoadingGetsItsThumbnail() throws Exception {
		// Background tasks are queued here instead of running, so the test decides when each
		// loading step happens.
		List<Runnable> jobs = new ArrayList<>(); // the background work, run when the test says
		ShadowPausedAsyncTask.overrideExecutor(jobs::add);
		GridView grid = open();
		while (!jobs.isEmpty()) jobs.remove(0).run();
		idle();
		// Cell 0 is reused for position 2 before the newest photo's thumbnail is delivered, then
		// position 0 gets a new view. The late thumbnail must reach that new cell.
		View cell = grid.getChildAt(0); // the newest photo, still loading
		grid.getAdapter().getView(2, cell, grid); // scrolled away, the cell shows the video
		View again = grid.getAdapter().getView(0, null, grid); // scrolled back, in a new cell
		while (!jobs.isEmpty()) jobs.remove(0).run();
		idle();
		assertNotNull(((ImageView) again.findViewById(10)).getDrawable());
	}
}
