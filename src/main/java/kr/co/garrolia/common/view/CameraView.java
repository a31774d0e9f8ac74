/*
 * Shows a live camera preview and wraps one open Camera. The host's onResume and onPause open and
 * release it, while the surface callbacks attach the preview display or release the camera when
 * the surface goes away. openCamera fills flashModes from what the camera supports and then calls
 * the listener, so the host can set its controls after every open. Zoom, flash, switching and
 * still pictures act on that camera; startstopVideo lends it to a MediaRecorder, and stopVideo
 * takes it back, restarts the preview and adds the file to MediaStore.
 */
package kr.co.garrolia.common.view;

import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.provider.MediaStore.Video;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import cysania.com.activity.CameraActivity;

/**
 * Camera preview. The camera opens in onResume and previews at once; the surface is handed to it
 * when it exists (the camera API allows setting it once after startPreview).
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	public interface OnPreparedListener {
		void onPrepared();
	}

	// off, auto and on in that order, "" for a mode the camera lacks
	public String[] flashModes = {"", "", ""};
	public String flashMode = "";

	private OnPreparedListener listener;
	private Camera camera = null;
	private int cameraId = 0;
	/**
	 * Tells openCamera whether the holder can be given to the camera now or must wait for
	 * surfaceCreated.
	 */
	private boolean hasSurface = false;
	/**
	 * Guards takePicture, which needs a running preview; takePicture and releaseCamera clear it,
	 * and each preview start sets it again.
	 */
	private boolean previewing = false;
	private MediaRecorder recorder = null;
	/**
	 * Kept from the start of a recording to its end, so stopVideo can name the file and its
	 * MediaStore row.
	 */
	private String videoTitle;
	private long videoDate;

	public CameraView(Context context, OnPreparedListener listener, ViewGroup.LayoutParams params) {
		super(context);
		this.listener = listener;
		setLayoutParams(params);
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// start with the back camera
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Counting down makes the lowest-numbered back camera win, since each match overwrites
		// cameraId; with no back camera it stays 0.
		for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
				cameraId = i;
		}
	}

	public void onResume() {
		// The null check skips a second open when surfaceCreated has already opened the camera.
		if (camera == null)
			openCamera();
	}

	public void onPause() {
		releaseCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		// With no camera yet, openCamera attaches the holder itself, because hasSurface is now
		// true.
		if (camera == null) {
			openCamera();
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		// The camera goes with the surface; onResume or the next surfaceCreated opens it again.
		releaseCamera();
	}

	private void openCamera() {
		try {
			camera = Camera.open(cameraId);
			if (hasSurface)
				camera.setPreviewDisplay(getHolder());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If open failed, camera is still null, so no preview starts and the listener is not
		// called; a failure only in setPreviewDisplay is printed and the preview starts anyway.
		if (camera == null)
			return;
		camera.startPreview();
		previewing = true;

		Camera.Parameters params = camera.getParameters();
		List<String> supported = params.getSupportedFlashModes();
		String[] modes = {Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON};
		// Example: a camera supporting only off and torch leaves flashModes as {"off", "", ""}.
		for (int i = 0; i < modes.length; i++)
			flashModes[i] = supported != null && supported.contains(modes[i]) ? modes[i] : "";
		flashMode = params.getFlashMode() == null ? "" : params.getFlashMode();

		// Called on every successful open, including each resume and each switchCamera.
		listener.onPrepared();
	}

	private void releaseCamera() {
		// A recording holds the unlocked camera, so it is stopped and registered before the camera
		// is released.
		if (recorder != null)
			stopVideo();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		previewing = false;
	}

	public boolean setFlashMode(String mode) {
		// Only modes found in flashModes are applied, so "" and unsupported modes return false and
		// leave the camera as it was.
		if (camera == null || mode.length() == 0)
			return false;
		for (int i = 0; i < flashModes.length; i++)
			if (flashModes[i].equals(mode)) {
				Camera.Parameters params = camera.getParameters();
				params.setFlashMode(mode);
				camera.setParameters(params);
				flashMode = mode;
				return true;
			}
		return false;
	}

	public void zoom(boolean in) {
		if (camera == null)
			return;
		Camera.Parameters params = camera.getParameters();
		// One step per call; a step below 0 or past getMaxZoom is ignored, as is any step without
		// zoom support. Example: at zoom 0, zoom(false) asks for -1 and nothing changes.
		int zoom = params.getZoom() + (in ? 1 : -1);
		if (params.isZoomSupported() && zoom >= 0 && zoom <= params.getMaxZoom()) {
			params.setZoom(zoom);
			camera.setParameters(params);
		}
	}

	public boolean switchCamera() {
		int count = Camera.getNumberOfCameras();
		if (count < 2)
			return false;
		releaseCamera();
		// Cycles through every camera: with three cameras and cameraId 2, the next is 0.
		cameraId = (cameraId + 1) % count;
		openCamera();
		// False when the next camera did not open; the previous one is already released either
		// way.
		return camera != null;
	}

	public boolean takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (camera == null || !previewing)
			return false;
		// the camera stops previewing once it takes the picture
		previewing = false;
		camera.takePicture(shutter, raw, jpeg);
		return true;
	}

	public void restartCamera() {
		// Resumes the preview after a picture, which lets takePicture run again.
		if (camera != null) {
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * Starts recording to CAMERA_IMAGE_BUCKET_NAME/VID_yyyyMMdd_HHmmss.mp4, or stops the
	 * recording in progress and registers the file with MediaStore.
	 */
	public void startstopVideo() {
		if (recorder != null) {
			stopVideo();
			return;
		}
		if (camera == null)
			return;
		// The time is read once, so the file name and the row's DATE_TAKEN agree.
		videoDate = System.currentTimeMillis();
		videoTitle = new SimpleDateFormat("'VID'_yyyyMMdd_HHmmss").format(new Date(videoDate));
		new File(CameraActivity.CAMERA_IMAGE_BUCKET_NAME).mkdirs();

		// MediaRecorder can only use an unlocked camera; the failure path below locks it again.
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		// Sources are set before the profile or encoders, as MediaRecorder requires; without the
		// high-quality profile only the format and the two encoders are chosen here.
		if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_HIGH)) {
			recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
		} else {
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		}
		recorder.setOutputFile(CameraActivity.CAMERA_IMAGE_BUCKET_NAME + "/" + videoTitle + ".mp4");
		recorder.setPreviewDisplay(getHolder().getSurface());
		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the recorder is dropped and the camera locked back, so the preview keeps
			// running and the next press can try again.
			recorder.release();
			recorder = null;
			camera.lock();
		}
	}

	private void stopVideo() {
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// thrown when nothing was recorded yet
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
		try {
			// reconnect takes the camera back from the recorder before the preview restarts.
			camera.reconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
		previewing = true;

		String filename = videoTitle + ".mp4";
		File file = new File(CameraActivity.CAMERA_IMAGE_BUCKET_NAME, filename);
		ContentValues values = new ContentValues(6);
		values.put(Video.Media.DATA, file.getPath());
		values.put(Video.Media.DISPLAY_NAME, filename);
		values.put(Video.Media.TITLE, videoTitle);
		values.put(Video.Media.MIME_TYPE, "video/mp4");
		values.put(Video.Media.DATE_TAKEN, videoDate);
		// The size is read after the recorder has been stopped and released.
		values.put(Video.Media.SIZE, file.length());
		getContext().getContentResolver().insert(Video.Media.EXTERNAL_CONTENT_URI, values);
	}
}
