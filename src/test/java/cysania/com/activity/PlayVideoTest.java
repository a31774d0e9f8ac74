/*
 * Checks that the video screen plays the file passed in its "srcurl" extra and finishes itself
 * once playback ends. A media info provider records each source handed to the shadow player and
 * reports a one-second duration. The test can then compare the last source with the path and step
 * the main looper to just before and just after that second.
 */
package cysania.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PlayVideoTest extends OnPhone {
	@Test
	public void playsSrcurlThenCloses() {
		List<DataSource> played = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		String file = "/sdcard/DCIM/Camera/VID_20240101_120000.mp4";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideo.class).putExtra("srcurl", file);
		PlayVideo video = Robolectric.buildActivity(PlayVideo.class, intent).setup().get();
		assertEquals(DataSource.toDataSource(file), played.get(played.size() - 1));
		// After 500 ms the 1000 ms clip is still playing, so the screen must stay open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(video.isFinishing());
		// Another 600 ms brings the total to 1100 ms, past the clip's end, and the screen is
		// finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(video.isFinishing());
	}
}
