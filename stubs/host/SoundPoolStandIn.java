// Stand-in for the phone's SoundPool loading: a phone finishes loading a sound a moment after
// load() and then calls the load listener; Robolectric never does. Here the load completes, posted
// to the main looper so that a listener set after load() still hears it.
package host;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@Implements(SoundPool.class)
public class SoundPoolStandIn extends ShadowSoundPool {
	@Override
	@Implementation
	protected int load(Context context, int resId, int priority) {
		int id = super.load(context, resId, priority);
		new Handler(Looper.getMainLooper()).post(() -> notifyResourceLoaded(resId, true));
		return id;
	}
}
