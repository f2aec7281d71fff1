/*
 * Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif); see GifDrawable for why
 * the library itself can't be used. A plain ImageView: the app (ui/WelcomeActivity) only finds it in
 * its layout and sets a GifDrawable on it.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
