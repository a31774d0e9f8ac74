package cysania.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsScreensTest extends OnPhone {
	@Test
	public void findToggleAlertsTagAndSoundSettingsStored() {
		connected(tag);
		FinderActivity finder = Robolectric.buildActivity(FinderActivity.class).setup().get();

		View root = finder.getWindow().getDecorView();
		ToggleButton findTag = find(root, ToggleButton.class); // the first, untagged one
		// Each click writes one alert level to the tag: 2 when the find is switched on, then 0
		// when it is switched off. idle() lets each write reach the tag.
		findTag.performClick();
		idle();
		assertEquals(Arrays.asList(2), tag.alertLevels());
		findTag.performClick();
		idle();
		assertEquals(Arrays.asList(2, 0), tag.alertLevels());

		// The sound-mode toggles tagged "0" to "2" behave as a radio group: after each click only
		// the clicked one is checked, and its number is stored as finder_soundMode.
		for (int mode : new int[] { 1, 2, 0 }) {
			root.findViewWithTag("" + mode).performClick();
			assertEquals(mode, Setting.getInt(finder, "finder_soundMode"));
			for (int i = 0; i < 3; i++)
				assertEquals(i == mode, ((ToggleButton) root.findViewWithTag("" + i)).isChecked());
		}
		root.findViewWithTag("btnSelect").performClick();
		Intent sounds = shadowOf(finder).getNextStartedActivity();
		assertEquals(SoundSelectActivity.class.getName(), sounds.getComponent().getClassName());
		assertEquals("finder", sounds.getStringExtra("kinds"));
	}

	@Test
	public void hotlineTogglesKeepHotlineAndButtonsOpenScreens() {
		HotlineActivity hotline = Robolectric.buildActivity(HotlineActivity.class).setup().get();
		View root = hotline.getWindow().getDecorView();
		View sms = root.findViewWithTag("btnSms"), alert = root.findViewWithTag("btnAlert");
		// Turning SMS off clears hotline_emergency, but hotline stays on while the alert is still
		// on. Turning the alert off as well clears hotline, and turning SMS back on sets it again.
		sms.performClick();
		assertFalse(Setting.getBoolean(hotline, "hotline_emergency", true));
		assertTrue(Setting.getBoolean(hotline, "hotline", false));
		alert.performClick();
		assertFalse(Setting.getBoolean(hotline, "hotline_alert", true));
		assertFalse(Setting.getBoolean(hotline, "hotline", true));
		sms.performClick();
		assertTrue(Setting.getBoolean(hotline, "hotline", false));

		// The alert row's select button has the same "btnSelect" tag as the SMS row's, so it is
		// looked up inside the alert button's parent. Each of the three buttons opens its screen
		// with kinds "hotline".
		View[] buttons = { root.findViewWithTag("btnSelect"), root.findViewWithTag("btnEdit"), ((View) alert.getParent()).findViewWithTag("btnSelect") };
		Class<?>[] screens = { SmsMessageActivity.class, PhoneNumberActivity.class, SoundSelectActivity.class };
		for (int i = 0; i < 3; i++) {
			buttons[i].performClick();
			Intent next = shadowOf(hotline).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals("hotline", next.getStringExtra("kinds"));
		}
	}
}
