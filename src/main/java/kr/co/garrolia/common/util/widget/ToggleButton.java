/*
 * Builds toggle buttons that show only images: the on and off captions are emptied so no text is
 * drawn, and a StateListDrawable picks the image from the checked, pressed and enabled states. The
 * shorter overloads fill in -1, which addState skips, and the shortest one aligns top-left with
 * uniform scaling. Like Button, each is tagged, scaled and added to its parent through
 * Layout.place.
 */
package kr.co.garrolia.common.util.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import kr.co.garrolia.common.util.ControlUtil;

public class ToggleButton extends android.widget.ToggleButton
{
	public ToggleButton(Context context)
	{
		super(context);
	}
	
	public static ToggleButton createToggleButton(String tag, Context context, ViewGroup parent, int x, int y, int w, int h, int offRes, int onRes, View.OnClickListener onClickListener)
	{
		return createToggleButton(tag, context, parent, x, y, w, h, Gravity.LEFT | Gravity.TOP, true, true, true, true, offRes, onRes, -1, -1, -1, onClickListener);
	}
	
	public static ToggleButton createToggleButton(String tag, Context context, ViewGroup parent, int x, int y, int w, int h, int gravity, boolean scaleX, boolean scaleY, boolean scaleW, boolean scaleH, int offRes, int onRes, View.OnClickListener onClickListener)
	{
		return createToggleButton(tag, context, parent, x, y, w, h, gravity, scaleX, scaleY, scaleW, scaleH, offRes, onRes, -1, -1, -1, onClickListener);
	}
	
	// pressedRes shows while pressed, checked or not
	public static ToggleButton createToggleButton(String tag, Context context, ViewGroup parent, int x, int y, int w, int h, int gravity, boolean scaleX, boolean scaleY, boolean scaleW, boolean scaleH, int offRes, int onRes, int pressedRes, View.OnClickListener onClickListener)
	{
		return createToggleButton(tag, context, parent, x, y, w, h, gravity, scaleX, scaleY, scaleW, scaleH, offRes, onRes, pressedRes, pressedRes, -1, onClickListener);
	}
	
	public static ToggleButton createToggleButton(String tag, Context context, ViewGroup parent, int x, int y, int w, int h, int gravity, boolean scaleX, boolean scaleY, boolean scaleW, boolean scaleH, int offRes, int onRes, int offPressedRes, int onPressedRes, int disabledRes, View.OnClickListener onClickListener)
	{
		ToggleButton button = new ToggleButton(context);
		button.setTextOn("");
		button.setTextOff("");
		// Changing the captions does not replace the text already shown, so it is cleared here as
		// well.
		button.setText("");
		StateListDrawable background = new StateListDrawable();
		// First match wins: disabled comes first, then the pressed states split by checked, then
		// plain checked and unchecked; those last two between them cover every state, so no empty
		// fallback is needed. Example: a checked button being pressed shows onPressedRes, or onRes
		// when onPressedRes was -1 and skipped.
		Button.addState(context, background, new int[] { -android.R.attr.state_enabled }, disabledRes);
		Button.addState(context, background, new int[] { android.R.attr.state_checked, android.R.attr.state_pressed }, onPressedRes);
		Button.addState(context, background, new int[] { -android.R.attr.state_checked, android.R.attr.state_pressed }, offPressedRes);
		Button.addState(context, background, new int[] { android.R.attr.state_checked }, onRes);
		Button.addState(context, background, new int[] { -android.R.attr.state_checked }, offRes);
		button.setBackground(background);
		button.setOnClickListener(onClickListener);
		Layout.place(button, tag, parent, ControlUtil.getConvertLayoutParams(x, y, w, h, parent, gravity, scaleX, scaleY, scaleW, scaleH));
		return button;
	}
}
