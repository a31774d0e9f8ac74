/*
 * Plays one video full-screen on a SurfaceView and finishes the activity when playback completes.
 * The player is built only in surfaceCreated, because it needs the surface's holder as its
 * display. release frees it on pause, on destroy and before a new player is built.
 */
package cysania.com.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays the video file given as extra "srcurl" and closes when it ends.
 */
public class PlayVideo extends Activity implements SurfaceHolder.Callback {

	private MediaPlayer mediaPlayer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplay);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceview_main);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Releasing first means a surface created again after the screen returns never leaves two
		// players alive.
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		try {
			mediaPlayer.setDataSource(getIntent().getStringExtra("srcurl"));
			mediaPlayer.setDisplay(holder);
			// Any failure from setDataSource to start is only printed, and the activity stays open
			// with no playback.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onPause() {
		// Leaving the screen frees the player here; a new one is only built if the surface is
		// created again.
		release();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		release();
		super.onDestroy();
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
