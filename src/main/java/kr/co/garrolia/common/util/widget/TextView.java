/*
 * Creates text views placed through ControlUtil and Layout. applyText holds the text settings and
 * is shared with the EditText factory, so a change there alters both widgets.
 */
package kr.co.garrolia.common.util.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;

import kr.co.garrolia.common.util.ControlUtil;

public class TextView extends android.widget.TextView
{
	public TextView(Context context)
	{
		super(context);
	}
	
	// scaleText: textSize is in base units, converted with convertScale (else sp); noPadding: the text uses the whole slot
	public static TextView createTextView(String tag, Context context, ViewGroup parent, int x, int y, int w, int h, int gravity, boolean scaleX, boolean scaleY, boolean scaleW, boolean scaleH, String text, int textGravity, int lines, int textSize, int bgColor, boolean scaleText, int textColor, boolean noPadding)
	{
		TextView textView = new TextView(context);
		applyText(textView, text, textGravity, lines, textSize, scaleText, textColor, noPadding);
		textView.setBackgroundColor(bgColor);
		Layout.place(textView, tag, parent, ControlUtil.getConvertLayoutParams(x, y, w, h, parent, gravity, scaleX, scaleY, scaleW, scaleH));
		return textView;
	}
	
	static void applyText(android.widget.TextView view, String text, int textGravity, int lines, int textSize, boolean scaleText, int textColor, boolean noPadding)
	{
		view.setText(text);
		view.setGravity(textGravity);
		// A value of 1 uses setSingleLine, which also keeps entered text on one line; any other
		// value caps the lines shown.
		if(lines == 1)
			view.setSingleLine(true);
		else
			view.setMaxLines(lines);
		// Scaled sizes are pixels: a base size of 30 with scaleRate 1.5 gives 45 pixels, whereas
		// setTextSize(float) below reads its value as sp.
		if(scaleText)
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ControlUtil.convertScale(textSize));
		else
			view.setTextSize(textSize);
		view.setTextColor(textColor);
		if(noPadding)
			view.setPadding(0, 0, 0, 0);
	}
}
