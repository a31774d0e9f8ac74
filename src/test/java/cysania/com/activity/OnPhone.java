package cysania.com.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import host.TagStandIn;
import kr.co.garrolia.common.ApplicationData;
import kr.co.garrolia.common.util.BlueToothUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the app's tests: the phone's part as Start does it, and the app's statics reset between tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class OnPhone {
	protected TagStandIn tag;

	@Before
	public void phone() {
		Setting.language = -1;
		ApplicationData.cameramode = 0;
		BlueToothUtil.releaseInstance();
		CommonActivity.popup_device = null;
		CommonActivity.whereAreUfrom = 0;
		CommonActivity.reconnectCount = 0;
		tag = Start.phone();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
