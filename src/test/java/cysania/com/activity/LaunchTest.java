/*
 * Checks that the launcher intent targets IntroActivity. After two seconds of looper time, the
 * intro must have started MainActivity and be finishing.
 */
package cysania.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends OnPhone {
	@Test
	public void launcherShowsSplashThenMain() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cysania.com.activity");
		assertEquals(IntroActivity.class.getName(), launch.getComponent().getClassName());
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
		// idleFor moves the main looper's clock forward, running the delayed posts due within
		// those two seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}
}
