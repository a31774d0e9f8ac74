/*
 * Drives HotlineActivity and MainActivity to check the emergency path: hotline settings written
 * through Setting, a trigger (a tag press or a direct emergencyCall), an SMS captured by the
 * shadow SmsManager, and the looping alarm sound. start() points the shared screen and lm fields
 * at the activity under test and clears the last captured SMS. As a result, every later SMS
 * assertion only sees messages sent after that point. number() fills one hotline slot, and
 * positions come from the shadow LocationManager before the trigger.
 */
package cysania.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.telephony.SmsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class EmergencyTest extends OnPhone {
	CommonActivity screen;
	LocationManager lm;

	/**
	 * Builds a fresh HotlineActivity that is fully set up, for tests that only need the hotline
	 * screen.
	 */
	void start() {
		start(Robolectric.buildActivity(HotlineActivity.class).setup().get());
	}

	void start(CommonActivity on) {
		screen = on;
		lm = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		// Clearing here means a later null check on the last SMS proves nothing was sent since
		// this start, not merely since the test began.
		sms().clearLastSentTextMessageParams();
	}

	static Location at(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/**
	 * Writes the two keys one slot is read from. For example, slot 4 writes hotline_phone_number_4
	 * and hotline_phone_selected_4.
	 */
	void number(int slot, String number, boolean selected) {
		Setting.setString(screen, "hotline_phone_number_" + slot, number);
		Setting.setBoolean(screen, "hotline_phone_selected_" + slot, selected);
	}

	@Test
	public void tagPressTextsPositionAndLoopsSoundUntilStopped() {
		MainActivity main = connected(tag);
		// The flag is switched off first, so the SMS asserted later can only have been enabled by
		// the btnSms click below.
		Setting.setBoolean(main, "hotline_emergency", false);
		ActivityController<HotlineActivity> hotline = Robolectric.buildActivity(HotlineActivity.class).setup();
		start(hotline.get());
		number(0, "0101112222", true);
		// Sound index 1 is what makes the alarm source emergency002 in the assertion further down.
		Setting.setInt(screen, "hotline_sound", 1);
		hotline.get().getWindow().getDecorView().findViewWithTag("btnSms").performClick(); // SMS on, GPS on
		// The simulated fix reaches the listener that the click registered. It then reappears as
		// "37.5, 127.25" in the SMS text.
		shadowOf(lm).simulateLocation(at(37.5, 127.25));
		hotline.pause().stop().destroy(); // back on the main screen
		// Re-pointing screen at main makes mp_emergency be read from MainActivity and clears the
		// SMS captured so far.
		start(main);
		idle();
		// The press must be accepted. The idle after it runs the posted work that sends the SMS
		// and starts the sound.
		assertTrue(tag.press(4));
		idle();
		assertEquals("0101112222", sms().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Send my location.Current GPS Position 37.5, 127.25", sms().getLastSentTextMessageParams().getText());
		MediaPlayer sound = screen.mp_emergency;
		assertEquals(R.raw.emergency002, shadowOf(sound).getSourceResId());
		assertTrue(sound.isPlaying() && sound.isLooping());
		// The positive button of the alarm dialog is the one that stops the sound and drops
		// mp_emergency.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState()); // stopped and released
		assertNull(screen.mp_emergency);
	}

	@Test
	public void emergencySmsOnlyToSelectedNumbersWithPositionWhenKnown() {
		start();
		Setting.setBoolean(screen, "hotline_alert", false);
		// Slot 0 is unselected and slot 1 is selected but empty, so neither qualifies and no SMS
		// goes out.
		number(0, "0101112222", false);
		number(1, "", true);
		screen.emergencyCall();
		assertNull(sms().getLastSentTextMessageParams());
		// A selected, non-empty number still gets no SMS while hotline_emergency is off.
		number(4, "0105556666", true);
		Setting.setBoolean(screen, "hotline_emergency", false);
		screen.emergencyCall();
		assertNull(sms().getLastSentTextMessageParams());
		Setting.setBoolean(screen, "hotline_emergency", true);
		// Message index 4 selects the text asserted below. No position is appended because no
		// location is known: the base class cleared lastKnowLocation and none was simulated.
		Setting.setInt(screen, "hotline_message", 4);
		screen.emergencyCall();
		assertEquals("0105556666", sms().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("I am a dangerous situation. Help me for GPS location reported.", sms().getLastSentTextMessageParams().getText());
	}

	@Test
	public void gpsFixKeptToastsWhenGpsOffAndAsksForLocationSettings() {
		start();
		number(0, "0101112222", true);
		Setting.setBoolean(screen, "hotline_alert", false);
		// Only a last known GPS fix is set, no live update, so setGPS(true) must pick it up for
		// the text to end in "1.5, 2.5".
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(1.5, 2.5));
		screen.setGPS(true);
		screen.emergencyCall();
		assertEquals("Send my location.Current GPS Position 1.5, 2.5", sms().getLastSentTextMessageParams().getText());

		String off = screen.getString(R.string.msg_not_enable_gps_eng);
		// Turning the provider off while listening produces the not-enabled toast once the looper
		// idles.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle();
		assertEquals(off, ShadowToast.getTextOfLatestToast());
		// Resetting the toasts makes the next assertion show that setGPS itself also warns while
		// GPS is off.
		ShadowToast.reset();
		screen.setGPS(true);
		assertEquals(off, ShadowToast.getTextOfLatestToast());

		// With only GPS enabled, chkGpsService reports false and opens a dialog whose positive
		// button starts the location settings screen. After the network provider is also enabled
		// it returns true and starts nothing.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertFalse(screen.chkGpsService());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		assertTrue(screen.chkGpsService());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
