// Stand-in for the phone's SurfaceView: a phone creates the surface when the view is attached to a
// window and tells the holder's callbacks; Robolectric's SurfaceView never does.
package host;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class SurfaceViewStandIn extends ShadowSurfaceView {
	@Override
	@Implementation
	protected void onAttachedToWindow() {
		for (SurfaceHolder.Callback callback : getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(getFakeSurfaceHolder());
	}
}
