/*
 * Drives MainActivity under Robolectric to check the camera screen end to end: photo saving and
 * the mask after a shot, EXIF orientation in the photo rows, recording start and stop, keeping a
 * recording cut short by pause, zoom limits, camera switching and the flash mode restored on
 * resume. Each test builds a fresh activity through main, which keeps the controller so a test can
 * pause and resume it. Helpers such as idle, idleFor, rows and assertOneSaved come from the base
 * class OnPhone.
 */
package cysania.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import kr.co.garrolia.common.ApplicationData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

public class CameraTest extends OnPhone {
	private ActivityController<MainActivity> screen;

	private MainActivity main() {
		// setup takes the activity from creation to resumed and visible; idle then runs the work
		// that this posted.
		screen = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		idle();
		return screen.get();
	}

	@Test
	public void photoPressSavesJpegAndIgnoresSecondPress() {
		MainActivity main = main();
		main.capturePhoto();
		main.takePicture();
		File photo = assertOneSaved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "IMG_\\d{8}_\\d{6}\\.jpg");
		assertNotNull(BitmapFactory.decodeFile(photo.getPath()));
		// The mask is shown right after the shot and hidden again within 600 ms of idle time.
		assertEquals(View.VISIBLE, main.maskLayout.getVisibility());
		idleFor(600);
		assertEquals(View.INVISIBLE, main.maskLayout.getVisibility());
		// A press once the mask is hidden is taken, giving a second image row.
		main.takePicture();
		assertEquals(2, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data").size());
	}

	@Test
	public void photoRowTakesExifOrientation() throws Exception {
		MainActivity main = main();
		File jpeg = new File(main.getCacheDir(), "exif.jpg");
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		String[] tags = { "6", "3", "8", "2" }; // 90, 180, 270, mirrored
		for (int i = 0; i < 4; i++) {
			ExifInterface exif = new ExifInterface(jpeg.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, tags[i]);
			exif.saveAttributes();
			// The same JPEG bytes are saved four times, each with a different EXIF orientation
			// tag, for saveImage to turn into the row's orientation in degrees.
			main.saveImage("IMG_" + i, i, null, CameraActivity.CAMERA_IMAGE_BUCKET_NAME, "IMG_" + i + ".jpg", null, Files.readAllBytes(jpeg.toPath()), new int[1]);
		}
		// A mirrored image has no rotation, so its row holds 0.
		assertEquals(Arrays.asList("90", "180", "270", "0"), rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "orientation"));
	}

	@Test
	public void twoRecordPressesRegisterVideo() {
		MainActivity main = main();
		// Child 2 of the bottom bar switches to video mode, which the next line confirms through
		// cameramode being 1.
		main.bottomLayout.getChildAt(2).performClick();
		assertEquals(1, ApplicationData.cameramode);
		ViewGroup box = (ViewGroup) main.cameraView.getParent();
		main.takePicture();
		idleFor(3000);
		// Three seconds into a recording, child 1 of the preview's parent is shown and child 2
		// reads 0:0 followed by one digit.
		assertEquals(View.VISIBLE, box.getChildAt(1).getVisibility());
		assertTrue(((TextView) box.getChildAt(2)).getText().toString().matches("0:0\\d"));
		main.takePicture();
		// The second press ends the recording: the timer hides and exactly one MP4 row named VID_
		// with date and time appears.
		assertEquals(View.INVISIBLE, box.getChildAt(2).getVisibility());
		assertOneSaved(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "VID_\\d{8}_\\d{6}\\.mp4");
	}

	@Test
	public void leavingWhileRecordingSavesVideoAndNextPressRecordsAgain() {
		MainActivity main = main();
		main.bottomLayout.getChildAt(2).performClick();
		View timer = ((ViewGroup) main.cameraView.getParent()).getChildAt(2);
		main.takePicture();
		idleFor(3000);
		// Pausing mid-recording must still save the video and hide the timer; after resume a
		// single press records again.
		screen.pause().resume();
		assertOneSaved(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "VID_\\d{8}_\\d{6}\\.mp4");
		assertEquals(View.INVISIBLE, timer.getVisibility());
		main.takePicture();
		assertEquals(View.VISIBLE, timer.getVisibility());
	}

	@Test
	public void zoomStepsWithinCameraRange() {
		MainActivity main = main();
		Camera.Parameters p = Camera.open(0).getParameters(); // shared with the app's camera 0
		// One press more than the range allows checks that zoomIn stops at getMaxZoom and zoomOut
		// at 0.
		for (int i = 0; i <= p.getMaxZoom(); i++) main.zoomIn();
		assertEquals(p.getMaxZoom(), p.getZoom());
		for (int i = 0; i <= p.getMaxZoom(); i++) main.zoomOut();
		assertEquals(0, p.getZoom());
	}

	@Test
	public void switchButtonMovesToOtherCamera() {
		MainActivity main = main();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// Each press of child 3 moves to the next camera; with two cameras the second press wraps
		// back to 0.
		main.bottomLayout.getChildAt(3).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		main.bottomLayout.getChildAt(3).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void preparedCameraKeepsSupportedFlashModeElseFirst() {
		MainActivity main = main();
		Camera.Parameters p = Camera.open(0).getParameters(); // shared with the app's camera 0
		// A supported choice stored in flashMode is applied again after pause and resume, while an
		// unsupported one such as "torch" falls back to "off", the first mode.
		assertEquals("off", p.getFlashMode());
		main.flashMode = "on";
		screen.pause().resume();
		assertEquals("on", p.getFlashMode());
		main.flashMode = "torch";
		screen.pause().resume();
		assertEquals("off", p.getFlashMode());
	}
}
