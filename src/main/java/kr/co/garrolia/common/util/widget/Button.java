/*
 * Builds buttons in code: a StateListDrawable picks the background for each state, the click
 * listener is attached, and Layout.place tags the view, gives it parameters scaled by ControlUtil
 * and adds it to the parent. The shorter overloads pass -1 for the disabled image, which addState
 * then skips, and the shortest also aligns top-left with uniform scaling for every value.
 */
package kr.co.garrolia.common.util.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import kr.co.garrolia.common.util.ControlUtil;

public class Button extends android.widget.Button
{
	public Button(Context context)
	{
		super(context);
	}
	
	// resource ids of 0 or less (no drawable) are left out
	static void addState(Context context, StateListDrawable drawable, int[] state, int resId)
	{
		if(resId > 0)
		{
			drawable.addState(state, context.getResources().getDrawable(resId));
		}
	}
	
	public static Button createButton(String tag, Context context, ViewGroup parent, int x, int y, int w, int h, int normalRes, int pressedRes, View.OnClickListener onClickListener)
	{
		return createButton(tag, context, parent, x, y, w, h, Gravity.LEFT | Gravity.TOP, true, true, true, true, normalRes, pressedRes, -1, onClickListener);
	}
	
	public static Button createButton(String tag, Context context, ViewGroup parent, int x, int y, int w, int h, int gravity, boolean scaleX, boolean scaleY, boolean scaleW, boolean scaleH, int normalRes, int pressedRes, View.OnClickListener onClickListener)
	{
		return createButton(tag, context, parent, x, y, w, h, gravity, scaleX, scaleY, scaleW, scaleH, normalRes, pressedRes, -1, onClickListener);
	}
	
	public static Button createButton(String tag, Context context, ViewGroup parent, int x, int y, int w, int h, int gravity, boolean scaleX, boolean scaleY, boolean scaleW, boolean scaleH, int normalRes, int pressedRes, int disabledRes, View.OnClickListener onClickListener)
	{
		Button button = new Button(context);
		StateListDrawable background = new StateListDrawable();
		// A StateListDrawable uses the first state set that matches, so order matters: disabled,
		// then pressed, and last the empty set, which matches every state; placing normalRes
		// earlier would hide the other two.
		addState(context, background, new int[] { -android.R.attr.state_enabled }, disabledRes);
		addState(context, background, new int[] { android.R.attr.state_pressed }, pressedRes);
		addState(context, background, new int[] {}, normalRes);
		button.setBackground(background);
		button.setOnClickListener(onClickListener);
		Layout.place(button, tag, parent, ControlUtil.getConvertLayoutParams(x, y, w, h, parent, gravity, scaleX, scaleY, scaleW, scaleH));
		return button;
	}
}
