// Stand-in for the phone's video thumbnails: a phone's media store makes a new bitmap from the
// video's frames for every getThumbnail call. The recorded files here hold no frames, so every
// call gets a new plain one-colour frame.
package host;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaStore.Video.Thumbnails.class)
public class VideoThumbnailsStandIn {
	@Implementation
	protected static Bitmap getThumbnail(ContentResolver cr, long origId, int kind, BitmapFactory.Options options) {
		Bitmap frame = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.rgb(40, 70, 110));
		return frame;
	}
}
