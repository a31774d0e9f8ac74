/*
 * Runs the splash screen: it loads settings, shows the splash image scaled to cover the whole
 * body, and after 2000 ms opens MainActivity and closes itself.
 */
package cysania.com.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.view.Gravity;
import android.widget.RelativeLayout;

import kr.co.garrolia.common.util.ControlUtil;
import kr.co.garrolia.common.util.widget.ImageView;

public class IntroActivity extends CommonActivity {
	@Override
	protected void makeLayout() {
		Setting.load();
		
		super.makeLayout();
		makeBody(false);

		ImageView imageView = ImageView.createImageView(null, this, bodyLayout, 0, 0, ControlUtil.bWidth, ControlUtil.bHeight, Gravity.LEFT | Gravity.BOTTOM, false, false, false, false, R.drawable.splash, Gravity.LEFT | Gravity.BOTTOM);
		Point p = ControlUtil.getImageSize(this, R.drawable.splash);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
		float sx = (float)(params.width) / (float)(p.x);
		float sy = (float)(params.height) / (float)(p.y);
		// Taking the larger ratio makes the image cover both dimensions and crops the overflow;
		// for a 720x1280 view and an 800x1200 image, sx is 0.9 and sy about 1.067, so the image is
		// scaled to about 853x1280.
		float scale = Math.max(sx, sy);
		Matrix matrix = new Matrix();
		float values[] = new float[9];
		// Starting from an identity matrix keeps the skew and perspective entries at identity when
		// only scale and translation are overwritten.
		matrix.getValues(values);
		values[Matrix.MSCALE_X] = scale;
		values[Matrix.MSCALE_Y] = scale;
		// The translations center the scaled image; in that example x is (720-853.3)/2, about
		// -66.7, and y is 0.
		values[Matrix.MTRANS_X] = (params.width-(float)(p.x)*scale)/2.0f;
		values[Matrix.MTRANS_Y] = (params.height-(float)(p.y)*scale)/2.0f;
		matrix.setValues(values);
		imageView.setImageMatrix(matrix);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(IntroActivity.this, MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of stacking a
				// new one, and finish() keeps the splash out of the back stack.
				i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
				startActivity(i);
				finish();
			}
		}, 2000);
	}
}
