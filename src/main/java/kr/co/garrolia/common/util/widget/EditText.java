package kr.co.garrolia.common.util.widget;

import android.content.Context;
import android.text.InputFilter;
import android.view.ViewGroup;

import kr.co.garrolia.common.util.ControlUtil;

public class EditText extends android.widget.EditText
{
	public EditText(Context context)
	{
		super(context);
	}
	
	// scaleText: textSize is in base units, converted with convertScale (else sp); noPadding: the text uses the whole slot
	public static EditText createEditText(String tag, Context context, ViewGroup parent, int x, int y, int w, int h, int gravity, boolean scaleX, boolean scaleY, boolean scaleW, boolean scaleH, String text, String hint, int textGravity, int lines, int maxLength, int textSize, boolean scaleText, int textColor, boolean noPadding)
	{
		EditText editText = new EditText(context);
		TextView.applyText(editText, text, textGravity, lines, textSize, scaleText, textColor, noPadding);
		editText.setHint(hint);
		if(maxLength > 0)
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		Layout.place(editText, tag, parent, ControlUtil.getConvertLayoutParams(x, y, w, h, parent, gravity, scaleX, scaleY, scaleW, scaleH));
		return editText;
	}
	
	// its callers set focusability, input type and IME action themselves, so it is the same field
	public static EditText createEditText_fake(String tag, Context context, ViewGroup parent, int x, int y, int w, int h, int gravity, boolean scaleX, boolean scaleY, boolean scaleW, boolean scaleH, String text, String hint, int textGravity, int lines, int maxLength, int textSize, boolean scaleText, int textColor, boolean noPadding)
	{
		return createEditText(tag, context, parent, x, y, w, h, gravity, scaleX, scaleY, scaleW, scaleH, text, hint, textGravity, lines, maxLength, textSize, scaleText, textColor, noPadding);
	}
}
