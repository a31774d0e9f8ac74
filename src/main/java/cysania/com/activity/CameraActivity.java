/*
 * Builds a camera screen on top of CommonActivity: makeLayout creates the body, then a CameraView
 * with a hidden recording icon and timer laid over it. takePicture is the shutter action; it
 * flashes a white mask and, depending on ApplicationData.cameramode, either asks CameraView for a
 * still capture or toggles video recording with an on-screen timer. A captured JPEG goes from
 * jpegCallback into saveImage, which writes it under the SmartFinder folder and registers it with
 * the media store. restartHandler then restarts the camera and clears the isTakePicture guard,
 * which otherwise blocks further shutter presses until a three-second timeout clears it.
 */
package cysania.com.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kr.co.garrolia.common.ApplicationData;
import kr.co.garrolia.common.camera.Util;
import kr.co.garrolia.common.util.CommonUtil;
import kr.co.garrolia.common.util.ControlUtil;
import kr.co.garrolia.common.util.widget.Layout;
import kr.co.garrolia.common.view.CameraView;

public class CameraActivity extends CommonActivity implements CameraView.OnPreparedListener {

	/**
	 * External images table that saveImage inserts each new picture row into.
	 */
	public static final Uri STORAGE_URI = Images.Media.EXTERNAL_CONTENT_URI;
	/**
	 * jpegCallback checks file name collisions in this folder, and saveImage creates it when it is
	 * absent.
	 */
	public static final String CAMERA_IMAGE_BUCKET_NAME = 
			Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera/SmartFinder";
	/**
	 * Used only when saveImage compresses a Bitmap; raw JPEG bytes are written unchanged.
	 */
	public static final int JPEG_HIGH_QUALITY = 90;
	protected CameraView cameraView;
	protected List<String> supportedFlashModes = null;
    protected String flashMode = "";
    /**
     * Created on the first takePicture and reused after that as the white flash overlay.
     */
    protected RelativeLayout maskLayout = null;
    private TextView timerTextView;
    private ImageView recIcon;
    private DisplayMetrics displayMetrics;

	/**
	 * Set when the shutter is pressed; cleared by takeRunnable after 3 s or by restartHandler once
	 * a photo is saved.
	 */
	protected boolean isTakePicture = false;

	@Override
	protected void makeLayout() {
		super.makeLayout();
		// Keeps the display on while this screen is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		makeTop();
		makeBody(false);
		// Goes last because it adds its views to bodyLayout and sizes them by bodyHeight.
		makeCameraView();
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// cameraView exists only after makeCameraView has run, hence the null checks here and in
    	// the accessors below.
    	if (this.cameraView != null)
    		this.cameraView.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	Log.d("onPause", "test onPause");
    	if (this.cameraView != null)
    		this.cameraView.onPause();
    	// Leaving the screen stops the recording (CameraView.onPause), so its timer and icon stop too.
    	if (videostart)
    		stopRecordingDisplay();

    }
    
    // Ends the recording display: the timer stops, and the timer and icon are hidden.
    private void stopRecordingDisplay() {
    	videostart = false;
    	timerHandler.removeCallbacks(timerRunnable);
    	timerTextView.setVisibility(View.INVISIBLE);
    	recIcon.setVisibility(View.INVISIBLE);
    }
    
    // updates the recording time display every half second
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // Example: 125400 ms elapsed gives 125 s, then 2 minutes and 5 seconds, shown as
            // "2:05".
            long millis = System.currentTimeMillis() - startTime;
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;

            timerTextView.setText(String.format("%d:%02d", minutes, seconds));

            // Reposts itself until stopRecordingDisplay removes it; polling every half second
            // keeps the displayed seconds from lagging by a whole second.
            timerHandler.postDelayed(this, 500);
        }
    };
    /**
     * True while the recording timer is showing; takePicture flips it on each press in video mode.
     */
    private boolean videostart = false;
    /**
     * Created on the thread that builds the activity, so timerRunnable runs on that thread's
     * looper.
     */
    Handler timerHandler = new Handler();

    private long startTime = 0;

    @Override
    public void onPrepared() {
    }
    public void zoom(boolean isZoomIn) {
    	cameraView.zoom(isZoomIn);
    }
    protected String[] getSupportedFlashModes() {
    	// Three empty entries stand in for the modes until a camera view exists.
    	return cameraView == null ? new String[]{"", "", ""} : cameraView.flashModes;
    }
    
    protected String getCurrentFlashMode() {
    	return cameraView == null ? "" : cameraView.flashMode;
    }
    
    /**
     * False when there is no camera view; otherwise whatever CameraView reports.
     */
    protected boolean setFlashMode(String m) {
    	return cameraView == null ? false : cameraView.setFlashMode(m);
    }

    protected boolean switchCamera() {
    	return cameraView == null ? false : cameraView.switchCamera();
    }
    
    private Handler handler = new Handler();
    // unblocks taking pictures if no result arrived in time
    private Runnable takeRunnable = new Runnable() {

		@Override
		public void run() {
			isTakePicture = false;
		}
    	
    };
	/**
	 * Ignored while isTakePicture is set, so a second press within 3 s, or before the last photo
	 * is saved, does nothing.
	 */
	public void takePicture() {
		if (!isTakePicture) {
			isTakePicture = true;
			
			// Removing before reposting keeps only one timeout pending.
			this.handler.removeCallbacks(takeRunnable);
			this.handler.postDelayed(takeRunnable, 3000);
			
			if (maskLayout == null) {
		// White at alpha 0xb9, so the overlay is partly see-through and covers the body area.
		maskLayout = Layout.createLayout(null, this, bodyLayout, ControlUtil.getConvertLayoutParams(0, 0, ControlUtil.bWidth, bodyHeight, bodyLayout, Gravity.LEFT | Gravity.TOP, false, false, false, false), 0xb9FFFFFF);
			}
			AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setDuration(100);
			// Fill-after holds the overlay fully opaque once the 100 ms fade-in ends.
			fadeIn.setFillAfter(true);
			fadeIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
		
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					
				}
			});
			maskLayout.clearAnimation();
			maskLayout.setVisibility(View.VISIBLE);
			maskLayout.startAnimation(fadeIn);

			Handler handler = new Handler();
			// 300 ms after the press, the overlay fades out over 200 ms and is then set invisible.
			handler.postDelayed(new Runnable() {
				public void run() {
					AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
					fadeOut.setDuration(200);
					fadeOut.setFillAfter(true);
					fadeOut.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
				
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							maskLayout.setVisibility(View.INVISIBLE);
						}
					});
					maskLayout.clearAnimation();
					maskLayout.startAnimation(fadeOut);
					
					
				}
			}, 300);
			Log.e("dev", "ApplicationData.cameramode = "+ApplicationData.cameramode);
			// Mode 0 takes a still picture and mode 1 toggles video; any other value only shows
			// the flash.
			if (ApplicationData.cameramode == 0) {
				// On failure there is only a debug log; the guard stays set until takeRunnable
				// clears it.
				if (!cameraView.takePicture(shutterCallback, rawCallback, jpegCallback))
					CommonUtil.DebugLog("takePicture failed");
				
			}
			else if (ApplicationData.cameramode == 1) {
				// The first press starts the timer display and the next stops it; startstopVideo
				// is called on both presses.
				if (!videostart) {
					videostart = true;
					timerTextView.setVisibility(View.VISIBLE);
					recIcon.setVisibility(View.VISIBLE);
					startTime = System.currentTimeMillis(); 
			    // Zero delay shows "0:00" at once instead of after the first half second.
			    timerHandler.postDelayed(timerRunnable, 0);
				}
				else {
					stopRecordingDisplay();
				}
				cameraView.startstopVideo();
				
			}


		}
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	/**
	 * jpegCallback sends a message here; the camera restarts, then the UI thread hides the loading
	 * bar, cancels the pending timeout and releases the shutter guard.
	 */
	private final Handler restartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (cameraView != null) {
				cameraView.restartCamera();
				runOnUiThread(new Runnable() {
					public void run() {
						hideLoadingBar();
						handler.removeCallbacks(takeRunnable);
						isTakePicture = false;
					}
				});
			}
		}
	};
	
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback () {
        @Override
        public void onShutter() { }
    };
	
	// PictureCallback for RAW (we do nothing)
    Camera.PictureCallback rawCallback = new Camera.PictureCallback()    {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };

	// PictureCallback for JPEG captures
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback()    {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The preview stays stopped while the file is saved; restartHandler starts it again.
			camera.stopPreview();
			try {
				long dateTaken = System.currentTimeMillis();
				Date date = new Date(dateTaken);
				// The quoted 'IMG' is literal text, so titles read IMG_ followed by date and time
				// to the second. A second shot in the same second gets _1, the next _2, and so on.
				SimpleDateFormat dateFormat = new SimpleDateFormat(
					"'IMG'_yyyyMMdd_HHmmss");
				String title = dateFormat.format(date);
				String filename = title + ".jpg";
				// Collisions are checked only against files in CAMERA_IMAGE_BUCKET_NAME.
				for (int i = 1; new File(CAMERA_IMAGE_BUCKET_NAME, filename).exists(); i++)
					filename = title + "_" + i + ".jpg";

					// One-element array used as an out-parameter; saveImage fills in the rotation
					// it finds.
					int[] degree = new int[1];
					Uri uri = saveImage(title,
							dateTaken, null, CAMERA_IMAGE_BUCKET_NAME, filename, null, data, degree);
					// Tells other apps a new picture exists, using the camera's NEW_PICTURE
					// action.
					CameraActivity.this.sendBroadcast(new Intent(
							"com.android.camera.NEW_PICTURE", uri));
					// Posting through the handler runs the restart after this callback has
					// returned.
					restartHandler.sendEmptyMessageDelayed(0, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    };

	protected void makeCameraView() {
		displayMetrics = getResources().getDisplayMetrics();
		
		// White container the size of the body, anchored top-right, that holds the preview and
		// overlays.
		RelativeLayout cameraLayout = Layout.createLayout(null, this,bodyLayout,ControlUtil.getConvertLayoutParams(0, 0, ControlUtil.bWidth, bodyHeight, bodyLayout, Gravity.RIGHT | Gravity.TOP, false, false, false, false),Color.rgb(255, 255, 255));
		
		
		cameraView = new CameraView(this, this, ControlUtil.getLayoutParams(ControlUtil.convertWidth(ControlUtil.bWidth), ControlUtil.convertHeight(bodyHeight)));
		cameraLayout.addView(cameraView);
		cameraView.setFocusable(true);
		cameraView.setFocusableInTouchMode(true);

		RelativeLayout.LayoutParams params;
		
		recIcon = new ImageView(this);
		recIcon.setImageResource(R.drawable.rec);
		recIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		// The icon is a fixed 100×100 pixels, while margins are in dp: at density 2.0, top is 10
		// px and right is 80 px.
		params = new RelativeLayout.LayoutParams(100, 100);
		int topMargin = (int) (5 * displayMetrics.density);
		int rightMargin = (int) (40 * displayMetrics.density);
		params.setMargins(0,topMargin,rightMargin, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		
		recIcon.setLayoutParams(params);
		
		
		timerTextView = new TextView(this);
		timerTextView.setText("TIME");
		// The 100 px left padding combines with right gravity to set the timer text at the right
		// edge.
		timerTextView.setPadding(100,10,10,10);
		timerTextView.setTextColor(Color.WHITE);
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightMargin = (int) (5 * displayMetrics.density);
		// The top margin of 5 is raw pixels; the right margin is 5 dp.
		params.setMargins(0,5,rightMargin, 0);
		timerTextView.setLayoutParams(params);
		timerTextView.setGravity(Gravity.RIGHT);
		timerTextView.setTextSize(20);
		

		cameraLayout.addView(recIcon);
		// Added after the icon, so the timer draws above it.
		cameraLayout.addView(timerTextView, params);
		
		// Both stay hidden until video recording starts.
		timerTextView.setVisibility(View.INVISIBLE);
		recIcon.setVisibility(View.INVISIBLE);

	}
	
	/**
	 * Writes either a Bitmap or ready JPEG bytes to directory/filename, then inserts a media store
	 * row and returns its Uri, or null on failure.
	 */
	public Uri saveImage(String title, 
						long dateTaken, 
						Location location, String directory, String filename, Bitmap source, byte[] jpegData, int[] degree) {
		Uri uri = null;
		OutputStream outputStream = null;
		// Stored as Media.DATA and read back for the EXIF orientation.
		String filePath = directory + "/" + filename;

		try {
			File dirFile = new File(directory);
			if (!dirFile.exists()) {
				// If the folder can't be created, FileOutputStream throws FileNotFoundException,
				// which is caught below, and the result is null.
				dirFile.mkdirs();
			}
			File file = new File(directory, filename);
			
			outputStream = new FileOutputStream(file);

			try {
				// A Bitmap is compressed at quality 90 with orientation 0; otherwise the bytes are
				// written as-is and the orientation is read from the file's EXIF.
				if (source != null) {
					// bitmap to stream
					source.compress(Bitmap.CompressFormat.JPEG, JPEG_HIGH_QUALITY, outputStream);
					degree[0] = 0;
				} else {
					outputStream.write(jpegData);
					degree[0] = getExifOrientation(filePath);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// The finally block still closes the stream on this early return.
				return null;
			}
			// Closed before file.length(), so the recorded size covers the whole file; nulling it
			// stops finally from closing it again.
			Util.closeSilently(outputStream);
			outputStream = null;
			long length = file.length();

			// Capacity 9 covers the seven fixed keys plus the two location keys.
			ContentValues values = new ContentValues(9);
			values.put(Media.TITLE, title);
			values.put(Media.DISPLAY_NAME, filename);
			values.put(Media.DATE_TAKEN, Long.valueOf(dateTaken));
			values.put(Media.MIME_TYPE, "image/jpeg");
			values.put(Media.ORIENTATION, Integer.valueOf(degree[0]));
			values.put(Media.DATA, filePath);
			values.put(Media.SIZE, Long.valueOf(length));
			if (location != null) {
				values.put(Media.LATITUDE, location.getLatitude());
				values.put(Media.LONGITUDE, location.getLongitude());
			}
			uri = getContentResolver().insert(STORAGE_URI, values);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			Util.closeSilently(outputStream);
		}
		return uri;
	}
	
	/**
	 * Returns 0, 90, 180 or 270; it returns 0 when the file can't be read, the tag is missing
	 * (-1), or the value is any other orientation, such as a flipped one.
	 */
	public static int getExifOrientation(String filepath) {
		int degree = 0;
		ExifInterface exif = null;

		try {
			exif = new ExifInterface(filepath);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		if (exif != null) {
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				// We only recognize a subset of orientation tag values.
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
			}
		}

		return degree;
	}

}
