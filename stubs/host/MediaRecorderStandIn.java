// Stand-in for the phone's MediaRecorder output: a phone creates the output file when recording
// starts; Robolectric's recorder writes none. Here start() creates the (empty) file.
package host;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class MediaRecorderStandIn extends ShadowMediaRecorder {
	@Override
	@Implementation
	protected void start() {
		super.start();
		try {
			new File(getOutputPath()).createNewFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
