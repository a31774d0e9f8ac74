/*
 * Checks how ControlUtil scales design coordinates to the screen set by setScreenInfo and turns a
 * gravity into RelativeLayout rules. It also checks how the custom toggle, button and image view
 * creators attach views and pick drawables. The scale is static: screen() changes it, and the
 * @After method restores the base bWidth x bHeight so one test cannot skew the next.
 */
package kr.co.garrolia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.RelativeLayout;

import cysania.com.activity.OnPhone;
import cysania.com.activity.R;
import kr.co.garrolia.common.util.widget.Button;
import kr.co.garrolia.common.util.widget.ImageView;
import kr.co.garrolia.common.util.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LayoutRulesTest extends OnPhone {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Sets a screen of w x h pixels with density 1, from which ControlUtil derives per-axis
	 * factors and one uniform scale.
	 */
	private void screen(int w, int h) {
		DisplayMetrics metrics = new DisplayMetrics();
		metrics.widthPixels = w;
		metrics.heightPixels = h;
		ControlUtil.setScreenInfo(app, metrics, 1);
	}

	@After
	public void baseScreen() {
		screen(ControlUtil.bWidth, ControlUtil.bHeight);
	}

	@Test
	public void flagsPickScaleOrAxisAndGravityPlaces() {
		// The four flags, in order x, y, width and height, choose the uniform scale when true and
		// that axis's own factor when false. Here x is 10 x 1.5 = 15 and width is 30 x 2 = 60. A
		// rule value of -1 is RelativeLayout.TRUE, and 0 means unset.
		screen(1440, 1920); // width x2, height and scale x1.5
		RelativeLayout.LayoutParams p = ControlUtil.getConvertLayoutParams(10, 20, 30, 40, null, Gravity.LEFT | Gravity.TOP, true, false, false, true);
		assertEquals(15, p.leftMargin);
		assertEquals(60, p.width);
		assertEquals(-1, p.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
		assertEquals(-1, p.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		// With RIGHT|BOTTOM, x becomes the right margin: x uses the axis factor, giving 10 x 2 =
		// 20, and width uses the scale, giving 30 x 1.5 = 45. The left rule stays unset.
		p = ControlUtil.getConvertLayoutParams(10, 20, 30, 40, null, Gravity.RIGHT | Gravity.BOTTOM, false, true, true, false);
		assertEquals(20, p.rightMargin);
		assertEquals(45, p.width);
		assertEquals(-1, p.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertEquals(0, p.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);

		screen(1080, 2560); // height x2, width and scale x1.5
		// Here the height factor is 2. y takes the axis, giving 20 x 2 = 40, and height takes the
		// scale, giving 40 x 1.5 = 60.
		p = ControlUtil.getConvertLayoutParams(10, 20, 30, 40, null, Gravity.LEFT | Gravity.TOP, true, false, false, true);
		assertEquals(40, p.topMargin);
		assertEquals(60, p.height);
		// Now y takes the scale and becomes the bottom margin, 20 x 1.5 = 30, while height takes
		// the axis, 40 x 2 = 80.
		p = ControlUtil.getConvertLayoutParams(10, 20, 30, 40, null, Gravity.RIGHT | Gravity.BOTTOM, false, true, true, false);
		assertEquals(30, p.bottomMargin);
		assertEquals(80, p.height);
		assertEquals(-1, p.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(0, p.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);

		// CENTER sets both centering rules. CENTER_HORIZONTAL with TOP centers across but keeps a
		// top margin of 20 x 1.5 = 30.
		p = ControlUtil.getConvertLayoutParams(10, 20, 30, 40, null, Gravity.CENTER, true, true, true, true);
		assertEquals(-1, p.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
		assertEquals(-1, p.getRules()[RelativeLayout.CENTER_VERTICAL]);
		p = ControlUtil.getConvertLayoutParams(10, 20, 30, 40, null, Gravity.CENTER_HORIZONTAL | Gravity.TOP, true, true, true, true);
		assertEquals(-1, p.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
		assertEquals(30, p.topMargin);
	}

	@Test
	public void toggleShowsCheckedImageAndToleratesMissingIds() {
		// The toggle is added to the parent under tag "t". It shows the off drawable, switches to
		// the on drawable when checked, and switches back on click.
		RelativeLayout parent = new RelativeLayout(app);
		ToggleButton toggle = ToggleButton.createToggleButton("t", app, parent, 0, 0, 132, 66, R.drawable.btn_toggle_off, R.drawable.btn_toggle_on, null);
		assertEquals(toggle, parent.findViewWithTag("t"));
		assertEquals(R.drawable.btn_toggle_off, shadowOf(toggle.getBackground().getCurrent()).getCreatedFromResId());
		toggle.setChecked(true);
		assertEquals(R.drawable.btn_toggle_on, shadowOf(toggle.getBackground().getCurrent()).getCreatedFromResId());
		toggle.performClick();
		assertEquals(R.drawable.btn_toggle_off, shadowOf(toggle.getBackground().getCurrent()).getCreatedFromResId());

		// Resource ids 0 and -1 produce no drawable in any state. The image view can also be
		// created with a null parent.
		ToggleButton none = ToggleButton.createToggleButton(null, app, parent, 0, 0, 132, 66, 0, -1, null);
		none.setChecked(true);
		assertNull(none.getBackground().getCurrent());
		none.setChecked(false);
		assertNull(none.getBackground().getCurrent());
		assertNull(Button.createButton(null, app, parent, 0, 0, 10, 10, 0, -1, null).getBackground().getCurrent());
		assertNull(ImageView.createImageView(null, app, parent, 0, 0, 10, 10, Gravity.LEFT | Gravity.TOP, true, true, true, true, 0).getDrawable());
		assertNull(ImageView.createImageView(null, app, null, 0, 0, 10, 10, Gravity.LEFT | Gravity.TOP, true, true, true, true, -1, Gravity.CENTER).getDrawable());
	}
}
