/*
 * Builds container views and holds place, the step every factory in this package ends with: it
 * tags the view, sets its layout parameters and adds it to the parent. The positioned overloads
 * scale through ControlUtil.getConvertLayoutParams, while the others take ready-made parameters. A
 * null parent leaves the view detached for the caller to add later.
 */
package kr.co.garrolia.common.util.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import kr.co.garrolia.common.util.ControlUtil;

public class Layout
{
	static void place(View view, String tag, ViewGroup parent, ViewGroup.LayoutParams params)
	{
		view.setTag(tag);
		// addView(view) keeps the parameters already on the view, so setting them first is what
		// makes the computed size and position apply.
		view.setLayoutParams(params);
		if(parent != null)
		{
			parent.addView(view);
		}
	}
	
	public static RelativeLayout createLayout(String tag, Context context, ViewGroup parent, int x, int y, int w, int h, int gravity, boolean scaleX, boolean scaleY, boolean scaleW, boolean scaleH)
	{
		RelativeLayout layout = new RelativeLayout(context);
		place(layout, tag, parent, ControlUtil.getConvertLayoutParams(x, y, w, h, parent, gravity, scaleX, scaleY, scaleW, scaleH));
		return layout;
	}
	
	public static RelativeLayout createLayout(String tag, Context context, ViewGroup parent, int x, int y, int w, int h, int gravity, boolean scaleX, boolean scaleY, boolean scaleW, boolean scaleH, int bgColor)
	{
		// Reuses the positioned overload and only adds a background colour.
		RelativeLayout layout = createLayout(tag, context, parent, x, y, w, h, gravity, scaleX, scaleY, scaleW, scaleH);
		layout.setBackgroundColor(bgColor);
		return layout;
	}
	
	public static RelativeLayout createLayout(String tag, Context context, ViewGroup parent, ViewGroup.LayoutParams params, int bgColor)
	{
		RelativeLayout layout = new RelativeLayout(context);
		layout.setBackgroundColor(bgColor);
		place(layout, tag, parent, params);
		return layout;
	}
	
	public static RelativeLayout createLayout(String tag, Context context, ViewGroup parent, int x, int y, int w, int h)
	{
		// Default placement: top-left, with every value scaled uniformly by scaleRate.
		return createLayout(tag, context, parent, x, y, w, h, Gravity.LEFT | Gravity.TOP, true, true, true, true);
	}
	
	public static ScrollView createScrollView(String tag, Context context, ViewGroup parent, ViewGroup.LayoutParams params)
	{
		ScrollView scrollView = new ScrollView(context);
		place(scrollView, tag, parent, params);
		return scrollView;
	}
	
	public static ListView createList(String tag, Context context, ViewGroup parent, int x, int y, int w, int h, ListAdapter adapter)
	{
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		// placed like the body it fills: y scaled as the header above it, width and height along their axes
		place(listView, tag, parent, ControlUtil.getConvertLayoutParams(x, y, w, h, parent, Gravity.LEFT | Gravity.TOP, false, true, false, false));
		return listView;
	}
}
