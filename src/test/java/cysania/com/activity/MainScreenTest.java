/*
 * Drives MainActivity's top and bottom bars, the exit dialog from the back key, and the settings
 * popup. main() builds the activity with an explicit intent and idles. next() reads the class of
 * the activity last started. modeIcon() reads the resource id behind the last bottom child's
 * default-state drawable. back() sends a back key-down and returns the dialog it opened. The popup
 * is reached through the static CommonActivity.popup_device, which each opening replaces.
 */
package cysania.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;

import java.util.Arrays;

import kr.co.garrolia.common.ApplicationData;
import kr.co.garrolia.common.util.BlueToothUtil;
import kr.co.garrolia.common.util.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends OnPhone {
	private MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		idle();
		return main;
	}

	private static String next(MainActivity main) {
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	private static int modeIcon(MainActivity main) {
		View mode = main.bottomLayout.getChildAt(main.bottomLayout.getChildCount() - 1);
		// An empty state set selects the drawable shown when the button is in no pressed or
		// selected state.
		return shadowOf(shadowOf((StateListDrawable) mode.getBackground()).getDrawableForState(new int[0])).getCreatedFromResId();
	}

	private static AlertDialog back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void mainScreenButtonsAndBackAsksToExit() {
		MainActivity main = main();
		main.topLayout.getChildAt(1).performClick();
		assertEquals(InfoActivity.class.getName(), next(main));
		main.bottomLayout.getChildAt(1).performClick();
		assertEquals(GallaryActivity.class.getName(), next(main));
		main.bottomLayout.getChildAt(2).performClick();
		// Bottom child 2 switches to movie mode (cameramode 1). The last bottom child below
		// switches back to 0.
		assertEquals(1, ApplicationData.cameramode);
		assertEquals(R.drawable.nav_movie, modeIcon(main));
		main.bottomLayout.getChildAt(main.bottomLayout.getChildCount() - 1).performClick();
		assertEquals(0, ApplicationData.cameramode);
		assertEquals(R.drawable.nav_camera, modeIcon(main));

		AlertDialog ask = back(main);
		assertEquals("Do you want to exit?", shadowOf(ask).getMessage());
		// The button roles are reversed from the usual: negative is labelled OK and exits, while
		// positive cancels.
		assertEquals("OK", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Cancel
		idle();
		assertFalse(main.isFinishing() || ask.isShowing());
		// Changing the language on the built activity is enough for the next exit dialog to come
		// out in Korean.
		Setting.setLanguage(main, 1);
		ask = back(main);
		assertEquals("종료하시겠습니까?", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingsPopupTogglesFinderAndHotlineAndOpensScreens() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled before the activity is built, so turning finder on can register location
		// updates.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MainActivity main = main();
		BlueToothUtil.getInstance().connectDevice(tag.device());
		idle();
		// Bottom child 4 opens the settings popup, with the tag already connected.
		main.bottomLayout.getChildAt(4).performClick();
		ToggleButton finder = CommonActivity.popup_device.getContentView().findViewWithTag("btnSetFinder");
		assertFalse(finder.isChecked());
		finder.performClick();
		// Finder on sets both finder flags and distance 2, and registers main for location.
		// Turning it off clears all three and unregisters.
		assertTrue(Setting.getBoolean(main, "finder", false) && Setting.getBoolean(main, "finder_sms", false));
		assertEquals(2, Setting.getInt(main, "finder_distance"));
		assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(main));
		finder.performClick();
		assertFalse(Setting.getBoolean(main, "finder", true) || Setting.getBoolean(main, "finder_sms", true));
		assertEquals(0, Setting.getInt(main, "finder_distance"));
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(main));
		idle();
		// After the toggles, the tag has received exactly one alert level, 4.
		assertEquals(Arrays.asList(4), tag.alertLevels());

		main.bottomLayout.getChildAt(4).performClick();
		ToggleButton hotline = CommonActivity.popup_device.getContentView().findViewWithTag("btnSetHotLine");
		// Hotline starts checked. Turning it off clears its three flags, while main stays
		// registered for location.
		assertTrue(hotline.isChecked());
		hotline.performClick();
		assertFalse(Setting.getBoolean(main, "hotline", true) || Setting.getBoolean(main, "hotline_emergency", true) || Setting.getBoolean(main, "hotline_alert", true));
		assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(main));

		String[] buttons = { "btnFinder", "btnHotline", "btnDevice", "btnLanguage" };
		Class<?>[] screens = { FinderActivity.class, HotlineActivity.class, DeviceActivity.class, LanguageSelectActivity.class };
		// Each popup button closes the popup, leaving the static null, and starts its screen. The
		// popup is reopened on every pass.
		for (int i = 0; i < 4; i++) {
			main.bottomLayout.getChildAt(4).performClick();
			CommonActivity.popup_device.getContentView().findViewWithTag(buttons[i]).performClick();
			assertNull(CommonActivity.popup_device);
			assertEquals(screens[i].getName(), next(main));
		}
	}
}
