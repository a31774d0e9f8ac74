/*
 * Keeps the screen size and its ratios to the 720x1280 base layout, set by setScreenInfo and read
 * by every convert and reverse helper. Until setScreenInfo runs all rates are 1, so conversions
 * return their input unchanged. The widget factories build their RelativeLayout parameters through
 * getConvertLayoutParams, and the remaining helpers read or move a view's margins. Every
 * conversion rounds to the nearest pixel or base unit.
 */
package kr.co.garrolia.common.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Screen scaling. Screens give positions and sizes in base units of a 720x1280 layout; these
 * convert them to pixels along the width, along the height, or with one uniform scale.
 */
public class ControlUtil
{
	public static final int bWidth  = 720;
	public static final int bHeight = 1280;
	
	public static int HEIGHT = bHeight;
	
	private static int   screenWidth  = bWidth;
	private static int   screenHeight = bHeight;
	private static float widthRate    = 1.0f;
	private static float heightRate   = 1.0f;
	private static float scaleRate    = 1.0f;
	
	public static void setScreenInfo(Context context, DisplayMetrics displayMetrics, int orientation)
	{
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		// Example: a 1080x1920 screen gives widthRate 1.5 and heightRate 1.5, while a 1080x2340
		// screen gives 1.5 and 1.828125, so scaleRate is 1.5.
		widthRate = (float)screenWidth / bWidth;
		heightRate = (float)screenHeight / bHeight;
		// the smaller rate, so a uniformly scaled base layout fits the screen both ways
		scaleRate = Math.min(widthRate, heightRate);
		HEIGHT = reverseHeight(screenHeight);
	}
	
	public static int convertWidth(int value)
	{
		// Example: with widthRate 1.5 a base width of 101 becomes round(151.5) = 152 pixels.
		return Math.round(value * widthRate);
	}
	
	public static int convertHeight(int value)
	{
		return Math.round(value * heightRate);
	}
	
	public static int reverseHeight(int value)
	{
		// Inverse of convertHeight: 1500 pixels at heightRate 1.5 give 1000 base units.
		return Math.round(value / heightRate);
	}
	
	public static int convertScale(int value)
	{
		return Math.round(value * scaleRate);
	}
	
	public static int reverseScale(int value)
	{
		return Math.round(value / scaleRate);
	}
	
	public static int getConvertHeight()
	{
		// The screen height in pixels from setScreenInfo, returned as is with no conversion.
		return screenHeight;
	}
	
	public static RelativeLayout.LayoutParams getFullLayoutParams()
	{
		return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	public static RelativeLayout.LayoutParams getLayoutParams(int w, int h)
	{
		return new RelativeLayout.LayoutParams(w, h);
	}
	
	/**
	 * One flag per value, x, y, w, h: true converts it with convertScale, false along its own axis.
	 * gravity aligns the view to a side of its parent with x or y as the margin there, or centres it.
	 */
	public static RelativeLayout.LayoutParams getConvertLayoutParams(int x, int y, int w, int h, ViewGroup parent, int gravity, boolean scaleX, boolean scaleY, boolean scaleW, boolean scaleH)
	{
		// Each value picks its own rate, so a view can keep its shape by uniform scaling while its
		// place follows the screen. On 1080x2340, x=100 unscaled gives 150, y=100 unscaled gives
		// 183 (182.8 rounded) and w=100 scaled gives 150.
		int left = scaleX ? convertScale(x) : convertWidth(x);
		int top = scaleY ? convertScale(y) : convertHeight(y);
		int width = scaleW ? convertScale(w) : convertWidth(w);
		int height = scaleH ? convertScale(h) : convertHeight(h);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		
		// Only the horizontal bits are tested: CENTER_HORIZONTAL ignores x, RIGHT turns x into the
		// gap to the parent's right edge, and any other value, none included, aligns left with x
		// as the left margin.
		int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		if(horizontal == Gravity.CENTER_HORIZONTAL)
		{
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		else if(horizontal == Gravity.RIGHT)
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.rightMargin = left;
		}
		else
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.leftMargin = left;
		}
		
		// The same for the vertical bits: CENTER_VERTICAL ignores y, BOTTOM makes y the gap to the
		// bottom edge, and anything else aligns to the top.
		int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
		if(vertical == Gravity.CENTER_VERTICAL)
		{
			params.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		else if(vertical == Gravity.BOTTOM)
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.bottomMargin = top;
		}
		else
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.topMargin = top;
		}
		return params;
	}
	
	public static RelativeLayout.LayoutParams getConvertRateLayoutParams(int x, int y, int w, int h)
	{
		// Every value is scaled along its own axis and no rule is added, so the view sits at the
		// parent's top-left and the margins offset it from there.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(convertWidth(w), convertHeight(h));
		params.leftMargin = convertWidth(x);
		params.topMargin = convertHeight(y);
		return params;
	}
	
	public static int getControlWidth(View view)
	{
		// This is the width in the layout parameters, which may be MATCH_PARENT or WRAP_CONTENT
		// rather than a measured size.
		return view.getLayoutParams().width;
	}
	
	public static int getControlX(View view)
	{
		// The cast needs margin-capable parameters, as the RelativeLayout ones built here are; any
		// other kind throws ClassCastException.
		return ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).leftMargin;
	}
	
	public static int getControlY(View view)
	{
		return ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).topMargin;
	}
	
	public static void setControlPosition(View view, int x, int y)
	{
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
		params.leftMargin = x;
		params.topMargin = y;
		// Setting the parameters again requests a layout pass, so the new margins take effect.
		view.setLayoutParams(params);
	}
	
	public static Point getImageSize(Context context, int resId)
	{
		// The intrinsic size is in pixels for the device density, and -1 for drawables with none,
		// such as a plain colour.
		Drawable drawable = context.getResources().getDrawable(resId);
		return new Point(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	}
}
