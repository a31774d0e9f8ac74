/*
 * Common base for the app's tests. phone() runs before each test, resets the statics that would
 * carry state from one test into the next, and takes the tag from Start.phone(). Helpers drive the
 * main looper (idle, idleFor, await) and search view trees (find). They also pair MainActivity
 * with the tag through the device popup, the Device list and a scan (connected, devices, scan),
 * and read provider rows (rows, assertOneSaved).
 */
package cysania.com.activity;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.TagStandIn;
import kr.co.garrolia.common.ApplicationData;
import kr.co.garrolia.common.util.BlueToothUtil;

import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Base of the app's tests: on Start's phone, with the app's statics reset between tests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Start.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class OnPhone {
	protected TagStandIn tag;

	@Before
	public void phone() {
		// Static fields keep their values across tests, so each one the app uses is reset here
		// before anything is built.
		Setting.language = -1;
		ApplicationData.cameramode = 0;
		// Releasing the singleton makes the next getInstance return a new helper, with no
		// connection left from a previous test.
		BlueToothUtil.releaseInstance();
		CommonActivity.popup_device = null;
		CommonActivity.whereAreUfrom = 0;
		CommonActivity.reconnectCount = 0;
		// lastKnowLocation is private, so it is cleared by reflection. A stale fix would otherwise
		// add a position to emergency texts.
		ReflectionHelpers.setStaticField(CommonActivity.class, "lastKnowLocation", null);
		tag = Start.phone();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Idles the main looper until done holds, for what other threads post to it; fails after 20 s. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms of real time with a 20000 ms deadline, idling the looper between
		// checks so posts from other threads get run.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
			Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
		}
	}

	/** MainActivity paired with the tag: device popup, Device list, scan, Connect. */
	protected static MainActivity connected(TagStandIn tag) {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The list's first row is the scanned tag, and its "connected" view starts the connection.
		find(devices(main, tag).getWindow().getDecorView(), ListView.class).getChildAt(0).findViewWithTag("connected").performClick();
		idle();
		// devices() paused main, so it is resumed before being returned.
		return main.resume().get();
	}

	/** The Device list opened from the device popup, after a scan that sees the tag. */
	protected static DeviceActivity devices(ActivityController<? extends CommonActivity> screen, TagStandIn tag) {
		CommonActivity.popup_device.getContentView().findViewWithTag("").performClick();
		// Pausing the screen before reading its next started activity matches leaving it for the
		// Device list.
		DeviceActivity devices = Robolectric.buildActivity(DeviceActivity.class, shadowOf(screen.pause().get()).getNextStartedActivity()).setup().get();
		scan(tag);
		return devices;
	}

	protected static void scan(TagStandIn tag) {
		tag.advertise();
		// Three seconds of looper time give the scan a window to see the advertisement.
		idleFor(3000);
	}

	protected static List<String> rows(Uri uri, String column) {
		List<String> rows = new ArrayList<>();
		// Ordering by _id returns rows in insertion order.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { column }, null, null, "_id")) {
			while (c.moveToNext()) rows.add(c.getString(0));
		}
		return rows;
	}

	/** The one file registered under uri: named by the pattern, in the bucket, on disk. */
	protected static File assertOneSaved(Uri uri, String name) {
		List<String> rows = rows(uri, "_data");
		Assert.assertEquals(1, rows.size());
		File file = new File(rows.get(0));
		// name is a regular expression matched against the whole file name.
		Assert.assertTrue(file.getName().matches(name));
		Assert.assertEquals(CameraActivity.CAMERA_IMAGE_BUCKET_NAME, file.getParent());
		Assert.assertTrue(file.exists());
		return file;
	}

	/**
	 * Depth-first, returns the first view of the given type, or null when none exists.
	 */
	protected static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}
}
