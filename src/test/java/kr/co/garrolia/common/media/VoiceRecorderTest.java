/*
 * Checks that VoiceRecorder records from the microphone as AMR-NB into the given path and that
 * stop() releases the recorder. The private recorder field is read by reflection so its
 * Robolectric shadow can be inspected.
 */
package kr.co.garrolia.common.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.lang.reflect.Field;

import cysania.com.activity.OnPhone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

public class VoiceRecorderTest extends OnPhone {
	@Test
	public void recordsMicrophoneToAmrFileThenStops() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File file = new File(app.getExternalFilesDir(null), "voice/memo.amr");
		VoiceRecorder voice = new VoiceRecorder();
		// record() returns true, and the file under the voice folder exists as soon as it returns.
		assertTrue(voice.record(app, file.getPath()));
		assertTrue(file.exists());

		Field field = VoiceRecorder.class.getDeclaredField("recorder");
		field.setAccessible(true);
		MediaRecorder recorder = (MediaRecorder) field.get(voice);
		ShadowMediaRecorder shadow = shadowOf(recorder);
		assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, shadow.getOutputFormat());
		assertEquals(file.getPath(), shadow.getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());

		// stop() releases the recorder and sets the field back to null.
		voice.stop();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
		assertNull(field.get(voice));
	}
}
