/*
 * Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif). The served library decodes
 * through a native library that can't load on the JVM; this stand-in shows the first frame,
 * decoded by the framework's BitmapFactory, and does not animate. Only the members the app calls
 * (ui/WelcomeActivity, through GifDrawableBuilder).
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    /**
     * @throws IOException when the resource can't be decoded as an image
     */
    public GifDrawable(Resources res, int id) throws IOException {
        super(res, decodeFirstFrame(res, id));
    }

    private static Bitmap decodeFirstFrame(Resources res, int id) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        if (bitmap == null) {
            throw new IOException("Can't decode resource 0x" + Integer.toHexString(id));
        }
        return bitmap;
    }

    /**
     * How many times the animation plays (0 = forever). A single still frame has nothing to
     * repeat, so the count changes nothing here.
     */
    public void setLoopCount(int loopCount) {
    }
}
