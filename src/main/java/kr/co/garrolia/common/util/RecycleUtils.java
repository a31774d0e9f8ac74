package kr.co.garrolia.common.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;

public class RecycleUtils
{
	/**
	 * Drops the drawables and backgrounds of the view and all its children. Bitmaps are not
	 * recycled, as resource drawables and cached thumbnails may still be shared.
	 */
	@SuppressWarnings("deprecation")
	public static void recursiveRecycle(View root)
	{
		if(root == null)
			return;

		Drawable background = root.getBackground();
		if(background != null)
		{
			background.setCallback(null);
			root.setBackgroundDrawable(null);
		}

		if(root instanceof ImageView)
		{
			ImageView imageView = (ImageView)root;
			Drawable drawable = imageView.getDrawable();
			if(drawable != null)
			{
				drawable.setCallback(null);
				imageView.setImageDrawable(null);
			}
		}

		if(root instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup)root;
			for(int i = 0; i < group.getChildCount(); i++)
				recursiveRecycle(group.getChildAt(i));
		}
	}

	public static void recursiveRecycle(List<WeakReference<View>> recycleList)
	{
		for(WeakReference<View> ref : recycleList)
			recursiveRecycle(ref.get());
	}
}
