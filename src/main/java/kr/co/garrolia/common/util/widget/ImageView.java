/*
 * Creates image views placed through ControlUtil and Layout. The resource overload without
 * imageGravity stretches the image over the whole view; the other two keep it at its own size and
 * shift it with an image matrix to the side or centre that imageGravity names. The shift is
 * computed once, at creation, from the pixel size already in the layout parameters, so it does not
 * follow later changes of size or image.
 */
package kr.co.garrolia.common.util.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;

import kr.co.garrolia.common.util.ControlUtil;

public class ImageView extends android.widget.ImageView
{
	public ImageView(Context context)
	{
		super(context);
	}
	
	private static ImageView create(String tag, Context context, ViewGroup parent, int x, int y, int w, int h, int gravity, boolean scaleX, boolean scaleY, boolean scaleW, boolean scaleH)
	{
		ImageView imageView = new ImageView(context);
		Layout.place(imageView, tag, parent, ControlUtil.getConvertLayoutParams(x, y, w, h, parent, gravity, scaleX, scaleY, scaleW, scaleH));
		return imageView;
	}
	
	public static ImageView createImageView(String tag, Context context, ViewGroup parent, int x, int y, int w, int h, int gravity, boolean scaleX, boolean scaleY, boolean scaleW, boolean scaleH, int resId)
	{
		ImageView imageView = create(tag, context, parent, x, y, w, h, gravity, scaleX, scaleY, scaleW, scaleH);
		// FIT_XY fills the view exactly, so the image's aspect ratio is not kept.
		imageView.setScaleType(ScaleType.FIT_XY);
		if(resId > 0)
		{
			imageView.setImageResource(resId);
		}
		return imageView;
	}
	
	public static ImageView createImageView(String tag, Context context, ViewGroup parent, int x, int y, int w, int h, int gravity, boolean scaleX, boolean scaleY, boolean scaleW, boolean scaleH, int resId, int imageGravity)
	{
		ImageView imageView = create(tag, context, parent, x, y, w, h, gravity, scaleX, scaleY, scaleW, scaleH);
		// MATRIX draws the image through the matrix from placeImage; with no translation it sits
		// at the view's top-left corner.
		imageView.setScaleType(ScaleType.MATRIX);
		if(resId > 0)
		{
			imageView.setImageResource(resId);
		}
		imageView.placeImage(imageGravity);
		return imageView;
	}
	
	public static ImageView createImageView(String tag, Context context, ViewGroup parent, int x, int y, int w, int h, int gravity, boolean scaleX, boolean scaleY, boolean scaleW, boolean scaleH, Bitmap bitmap, int imageGravity)
	{
		ImageView imageView = create(tag, context, parent, x, y, w, h, gravity, scaleX, scaleY, scaleW, scaleH);
		imageView.setScaleType(ScaleType.MATRIX);
		if(bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
		}
		imageView.placeImage(imageGravity);
		return imageView;
	}
	
	// unscaled image moved to the side or centre of the view that imageGravity names
	private void placeImage(int imageGravity)
	{
		Drawable drawable = getDrawable();
		if(drawable == null)
		{
			return;
		}
		// Free space is negative when the image is larger than the view, which moves it left or
		// up. Example: a view 300 pixels wide with an image 200 wide gives freeWidth 100, so
		// CENTER_HORIZONTAL shifts it by 50 and RIGHT by 100; any other value leaves it at 0.
		int freeWidth = getLayoutParams().width - drawable.getIntrinsicWidth();
		int freeHeight = getLayoutParams().height - drawable.getIntrinsicHeight();
		
		float dx = 0;
		int horizontal = imageGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		if(horizontal == Gravity.RIGHT)
			dx = freeWidth;
		else if(horizontal == Gravity.CENTER_HORIZONTAL)
			dx = freeWidth / 2.0f;
		
		float dy = 0;
		int vertical = imageGravity & Gravity.VERTICAL_GRAVITY_MASK;
		if(vertical == Gravity.BOTTOM)
			dy = freeHeight;
		else if(vertical == Gravity.CENTER_VERTICAL)
			dy = freeHeight / 2.0f;
		
		Matrix matrix = new Matrix();
		matrix.setTranslate(dx, dy);
		setImageMatrix(matrix);
	}
}
