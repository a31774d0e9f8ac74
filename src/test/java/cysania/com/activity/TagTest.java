package cysania.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import host.TagStandIn;
import kr.co.garrolia.common.util.BlueToothUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class TagTest extends OnPhone {
	@Test
	public void deviceListScansConnectsAndDisconnects() {
		DeviceActivity devices = devices(Robolectric.buildActivity(MainActivity.class).setup(), tag);
		ListView list = find(devices.getWindow().getDecorView(), ListView.class);
		assertEquals(1, list.getCount());
		assertEquals(tag.device().getName(), text(list.getChildAt(0), "name"));
		assertEquals(TagStandIn.ADDRESS, text(list.getChildAt(0), "adress"));
		shadowOf(devices).clearNextStartedActivities();
		// Refresh starts no activity for result and only empties the list until scan() reports the
		// tag again.
		devices.getWindow().getDecorView().findViewWithTag("refresh").performClick();
		assertNull(shadowOf(devices).getNextStartedActivityForResult());
		assertEquals(0, list.getCount());
		scan(tag);
		assertEquals(1, list.getCount());
		assertEquals(BluetoothDevice.BOND_NONE, tag.device().getBondState());
		// Clicking the row's "connected" view bonds the tag, closes the screen, writes link-loss
		// level 2 and posts a notification naming the device.
		list.getChildAt(0).findViewWithTag("connected").performClick();
		idle();
		assertEquals(BluetoothDevice.BOND_BONDED, tag.device().getBondState());
		assertTrue(devices.isFinishing());
		assertEquals(Arrays.asList(2), tag.linkLossLevels());
		assertTrue(BlueToothUtil.getInstance().checkDevice());
		Notification shown = shadowOf(devices.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Connected to " + tag.device().getName(), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// A fresh device screen lists the paired tag, and clicking the same view now disconnects
		// it, after which checkDevice() is false.
		devices = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		list = find(devices.getWindow().getDecorView(), ListView.class);
		list.getChildAt(0).findViewWithTag("connected").performClick();
		idle();
		assertFalse(tag.connected());
		assertFalse(BlueToothUtil.getInstance().checkDevice());
	}

	@Test
	public void startFlowShowsDevicePopupUntilTheTagIsSelected() {
		FinderActivity finder = Robolectric.buildActivity(FinderActivity.class).setup().get();
		// The first dialog shown is the loading one with a progress bar, and it is already hidden
		// when setup ends. The device popup stays open because no tag is connected yet.
		Dialog loading = ShadowDialog.getShownDialogs().get(0);
		assertNotNull(find(loading.getWindow().getDecorView(), ProgressBar.class));
		assertFalse(loading.isShowing());
		assertTrue(CommonActivity.popup_device.isShowing());
		CommonActivity.popup_device.getContentView().findViewWithTag("").performClick();
		assertEquals(DeviceActivity.class.getName(), shadowOf(finder).getNextStartedActivity().getComponent().getClassName());
		// With the tag connected, a new finder screen creates no popup, so the static field stays
		// null.
		connected(tag);
		Robolectric.buildActivity(FinderActivity.class).setup();
		assertNull(CommonActivity.popup_device);
		assertTrue(BlueToothUtil.getInstance().checkDevice());
	}

	@Test
	public void startFlowWithoutBleOrBluetooth() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Without BLE, the screen shows the English not-enabled message instead of the popup, and
		// the dialog's button finishes the activity.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		FinderActivity finder = Robolectric.buildActivity(FinderActivity.class).setup().get();
		assertEquals(finder.getString(R.string.msg_not_enable_bluetooth_eng), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(CommonActivity.popup_device);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // its one button
		idle();
		assertTrue(finder.isFinishing());
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// With BLE present but the adapter off, the screen asks to enable Bluetooth with request
		// code 1000 and holds back the popup.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		finder = Robolectric.buildActivity(FinderActivity.class).setup().get();
		ShadowActivity.IntentForResult enable = shadowOf(finder).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
		assertEquals(1000, enable.requestCode);
		assertNull(CommonActivity.popup_device);
		shadowOf(finder).receiveResult(enable.intent, Activity.RESULT_CANCELED, null); // declined: not asked again
		assertNull(shadowOf(finder).getNextStartedActivityForResult());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// An OK result, with the adapter now on, goes on to show the device popup.
		shadowOf(finder).receiveResult(enable.intent, Activity.RESULT_OK, null);
		idle();
		assertTrue(CommonActivity.popup_device.isShowing());
	}

	@Test
	public void tagButtonsZoomShootAndFindThePhone() {
		MainActivity main = connected(tag);
		// The parameters come from the camera held in the view's private field. Button 1 zooms in
		// one step and button 2 zooms back out.
		Camera.Parameters camera = ((Camera) ReflectionHelpers.getField(main.cameraView, "camera")).getParameters();
		tag.press(1);
		assertEquals(1, camera.getZoom());
		tag.press(2);
		assertEquals(0, camera.getZoom());
		// Button 3 takes a photo, which is saved to the media store under a timestamped IMG_ name.
		tag.press(3);
		idle();
		assertOneSaved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "IMG_\\d{8}_\\d{6}\\.jpg");
		// Button 5 toggles the find call. The first press loops the ring and shows a dialog, and
		// the second press stops the ring, clears the player and hides the dialog.
		tag.press(5);
		idle();
		assertTrue(main.mp_findCall.isPlaying() && main.mp_findCall.isLooping());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		tag.press(5);
		idle();
		assertNull(main.mp_findCall);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void findCallFollowsSoundMode() throws Exception {
		MainActivity main = connected(tag);
		Vibrator vibrator = main.getSystemService(Vibrator.class);
		// Threads alive before the loop are excluded, so only timers started by the find calls are
		// counted at the end.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// Mode 0 only rings, mode 1 rings and vibrates for 1000 ms, and mode 2 only vibrates. The
		// second press of each round clears both the player and vibe.
		for (int mode = 0; mode < 3; mode++) {
			Setting.setInt(main, "finder_soundMode", mode);
			shadowOf(vibrator).reset();
			tag.press(5);
			// The vibration starts from a timer thread rather than the main looper, so await polls
			// for it.
			if (mode != 0) await(() -> shadowOf(vibrator).getMilliseconds() > 0);
			assertEquals("sound " + mode, mode != 2, main.mp_findCall != null);
			assertEquals("vibration " + mode, mode != 0 ? 1000 : 0, shadowOf(vibrator).getMilliseconds());
			tag.press(5);
			idle();
			assertNull(main.mp_findCall);
			assertNull(main.vibe);
		}
		// Modes 1 and 2 both vibrate, yet only one new Timer- thread appears, so the timer is
		// reused across calls.
		assertEquals("one timer thread for both vibrations", 1, Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).count());
		// With finder switched off, the button neither rings nor vibrates.
		Setting.setBoolean(main, "finder", false);
		tag.press(5);
		assertNull(main.mp_findCall);
		assertNull(main.vibe);
	}

	@Test
	public void distanceAlarmAndSignalBarsFollowRssi() {
		MainActivity main = connected(tag);
		// A finder_distance of 2 arms the alarm, and each idleFor(2000) gives the screen time to
		// act on the new RSSI.
		Setting.setInt(main, "finder_distance", 2);
		FinderActivity finder = Robolectric.buildActivity(FinderActivity.class).setup().get();
		// At -90 there are 3 bars and no alarm. At -110 there are no bars, alert level 2 is
		// written and the find call loops. At -60 all 5 bars show, level 0 is written and the call
		// stops.
		tag.rssi(-90);
		idleFor(2000);
		assertEquals(3, bars(finder));
		assertNull(finder.mp_findCall);
		tag.rssi(-110);
		idleFor(2000);
		assertEquals(0, bars(finder));
		assertEquals(Arrays.asList(2), tag.alertLevels());
		assertTrue(finder.mp_findCall.isPlaying() && finder.mp_findCall.isLooping());
		tag.rssi(-60);
		idleFor(2000);
		assertEquals(5, bars(finder));
		assertEquals(Arrays.asList(2, 0), tag.alertLevels());
		assertNull(finder.mp_findCall);
	}

	@Test
	public void noDistanceAlarmWhileFinderDistanceIsZero() {
		// With finder_distance left at 0, -110 writes nothing and plays nothing, and the bars stay
		// at 0 even at -60.
		connected(tag);
		FinderActivity finder = Robolectric.buildActivity(FinderActivity.class).setup().get();
		tag.rssi(-110);
		idleFor(2000);
		assertEquals(Collections.emptyList(), tag.alertLevels());
		assertNull(finder.mp_findCall);
		tag.rssi(-60);
		idleFor(2000);
		assertEquals(0, bars(finder));
	}

	/**
	 * Reads the text of the TextView carrying the given tag inside one list row.
	 */
	private static String text(View row, String tag) {
		return ((TextView) row.findViewWithTag(tag)).getText().toString();
	}

	/**
	 * Counts the visible views among signal_1 to signal_5, giving 0 to 5 bars.
	 */
	private static int bars(Activity finder) {
		int shown = 0;
		for (int i = 1; i <= 5; i++)
			if (finder.getWindow().getDecorView().findViewWithTag("signal_" + i).getVisibility() == View.VISIBLE) shown++;
		return shown;
	}
}
