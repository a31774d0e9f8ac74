/*
 * Shows one image file full-screen. The path and rotation come from the launching intent. The
 * image is decoded at a reduced sample size near the screen width and rotated if needed. Releasing
 * a touch closes the screen, and onDestroy recycles the bitmap.
 */
package cysania.com.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;

import kr.co.garrolia.common.util.CommonUtil;
import kr.co.garrolia.common.util.ControlUtil;
import kr.co.garrolia.common.util.widget.ImageView;

public class GallaryDetailActivity extends CommonActivity {
	private ImageView imageView = null;

	@Override
	protected void makeLayout() {
		super.makeLayout();
		
		makeTop(R.drawable.title_gal, true);
		makeBody(false);
		Intent intent = getIntent();
		// Without an intent no image view is created, and onDestroy then has nothing to free.
		if (intent != null) {
			String path = intent.getStringExtra("path");
			int orientation = intent.getIntExtra("orientation", 0);
			Bitmap bitmap = loadBitmap(path, orientation);
			imageView = ImageView.createImageView(null, this, bodyLayout, 0, 0, ControlUtil.bWidth, ControlUtil.HEIGHT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, false, false, false,
					bitmap, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (imageView != null) {
			Drawable d = imageView.getDrawable();
			// The view lets go of the drawable before its bitmap is recycled, so the view never
			// draws a recycled bitmap.
			imageView.setImageDrawable(null);
			if (d != null) {
				d.setCallback(null);
				((BitmapDrawable) d).getBitmap().recycle();
			}
		}
	}

	private Bitmap loadBitmap(String path, int orientation) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		// The first decode reads only the image dimensions and allocates no pixels.
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, option);
		
		int width = option.outWidth;
		int height = option.outHeight;
		
		CommonUtil.DebugLog("loadBitmap : path[%s], orientation[%d], width[%d], height[%d]", path, orientation, width, height);
		
		// rotated images swap their dimensions
		if(orientation == 90 || orientation == 270){
			width = option.outHeight;
			height = option.outWidth;
		}
        int size = ControlUtil.convertWidth(ControlUtil.bWidth);
        // The integer ratio of the image width to the screen width becomes inSampleSize, with a
        // minimum of 1. For example, a 4000x3000 file with orientation 90 uses width 3000; with a
        // screen width of 1080 the scale is 2, so the image decodes at half size.
        int scale = Math.max(1, width/size);
        
        option.inJustDecodeBounds = false;
        option.inSampleSize = scale;
        
        Bitmap bitmap = null;
        
		if(orientation != 0){
			Bitmap tempBitmap = BitmapFactory.decodeFile(path, option);
			// A missing or undecodable file shows nothing, as with orientation 0.
			if(tempBitmap == null)
				return null;
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);
			// The rotation is applied to the already downsampled copy. The unrotated copy is then
			// recycled, because only the rotated bitmap is kept.
			bitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
			tempBitmap.recycle();
		} else {
			bitmap = BitmapFactory.decodeFile(path, option);
		}
		
		return bitmap;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The screen closes on ACTION_UP, and the event is still passed on to the base
			// dispatch.
			finish();
		}
		return super.dispatchTouchEvent(event);
	}
}
