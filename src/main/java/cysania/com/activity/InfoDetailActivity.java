/*
 * Shows one info topic: a subject bar with the title passed in the intent and a content image
 * chosen by the passed row index. The image name is info_content_0 followed by index+1, so index 2
 * loads info_content_03.
 */
package cysania.com.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import kr.co.garrolia.common.util.ControlUtil;
import kr.co.garrolia.common.util.widget.ImageView;
import kr.co.garrolia.common.util.widget.TextView;

public class InfoDetailActivity extends CommonActivity {
	private ImageView imageView = null;
	
	@Override
	protected void makeLayout() {
		super.makeLayout();

		makeTop(R.drawable.title_info, true);
		makeBody(false);
		bodyLayout.setBackgroundColor(0x00333333);
		
		ImageView.createImageView("subject", this, bodyLayout, 0, 0, ControlUtil.bWidth, 98, Gravity.LEFT | Gravity.TOP, false, false, false, true, R.drawable.subject_bg);
		
		Intent i = getIntent();
		// Without an intent, only the subject background is shown.
		if( i != null ) {
			int position = i.getIntExtra("index", 0);
			
			String strTitle = i.getStringExtra("title");
			TextView.createTextView("title", this, bodyLayout, 0, 0, 680, 98, Gravity.LEFT | Gravity.TOP, false, false, false, true, strTitle, Gravity.LEFT | Gravity.CENTER_VERTICAL, 1, 32, 10, true, Color.rgb(230, 230, 230), true);
			
			// Index 7, the eighth topic, uses a 600-unit image centered in the body; every other
			// index uses a 1127-unit image anchored to the top.
			if( position+1 == 8 ) {
				imageView = ImageView.createImageView(null, this, bodyLayout, 0, 0, ControlUtil.bWidth, 600, Gravity.CENTER, true, true, true, true,
						Setting.getImageName(this, "info_content_0" + (position+1)), Gravity.CENTER);
			} else {
				imageView = ImageView.createImageView(null, this, bodyLayout, 0, 0, ControlUtil.bWidth, 1127, Gravity.CENTER_HORIZONTAL|Gravity.TOP, true, true, true, true,
						Setting.getImageName(this, "info_content_0" + (position+1)), Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
			}
			
			// FIT_XY stretches the drawable to the view bounds set above and ignores its aspect
			// ratio.
			imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if( imageView != null ) {
			imageView.setImageDrawable(null);
			Drawable d = imageView.getDrawable();
			if( d != null ) {
				d.setCallback(null);
				((BitmapDrawable)d).getBitmap().recycle();
			}
		}
	}
}
