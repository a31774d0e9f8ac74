/*
 * Checks SlideMenu's open and close animation on a plain activity at the base screen size, where
 * design coordinates map one to one. The status goes CLOSE, MOVE, OPEN and back, and while it is
 * MOVE both open() and mask clicks are ignored.
 */
package kr.co.garrolia.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import java.time.Duration;

import cysania.com.activity.OnPhone;
import kr.co.garrolia.common.util.ControlUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SlideMenuTest extends OnPhone {
	@Test
	public void slidesInFromLeftAndMaskClosesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout container = new RelativeLayout(activity);
		activity.setContentView(container);
		DisplayMetrics metrics = new DisplayMetrics();
		metrics.widthPixels = ControlUtil.bWidth;
		metrics.heightPixels = ControlUtil.bHeight;
		ControlUtil.setScreenInfo(activity, metrics, 1);
		// The menu is 300 wide and placed at x -300, off screen, so opening slides it to x 0.
		SlideMenu menu = new SlideMenu(activity, container, Gravity.LEFT | Gravity.TOP, false, -300, 0, 300, 1280, SlideMenu.SLIDE_LEFT_IN, true);
		// The constructor adds a mask as the container's first child and the menu above it, and
		// the mask stays invisible until the menu opens.
		View mask = container.getChildAt(0);
		assertEquals(menu, container.getChildAt(1));
		assertEquals(View.INVISIBLE, mask.getVisibility());

		menu.open();
		assertEquals(SlideMenu.MOVE, menu.status);
		assertEquals(View.VISIBLE, mask.getVisibility());
		mask.performClick(); // ignored while moving
		// 400 ms of looper time lets the slide finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(SlideMenu.OPEN, menu.status);
		assertEquals(0, ControlUtil.getControlX(menu));

		// A click on the mask once the menu is open starts the closing slide.
		mask.performClick();
		assertEquals(SlideMenu.MOVE, menu.status);
		menu.open(); // ignored while moving
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(SlideMenu.CLOSE, menu.status);
		// Closing brings the menu back to -300, hides the mask and makes it unclickable again.
		assertEquals(-300, ControlUtil.getControlX(menu));
		assertEquals(View.INVISIBLE, mask.getVisibility());
		assertFalse(mask.isClickable());
	}
}
