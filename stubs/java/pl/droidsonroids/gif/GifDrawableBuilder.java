/*
 * Stand-in for android-gif-drawable's GifDrawableBuilder (pl.droidsonroids.gif); see GifDrawable for
 * why the library itself can't be used. Only the members the app calls (ui/WelcomeActivity).
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;

import java.io.IOException;

public class GifDrawableBuilder {

    private Resources resources;
    private int resourceId;

    /**
     * The GIF comes from a drawable or raw resource.
     */
    public GifDrawableBuilder from(Resources resources, int resourceId) {
        this.resources = resources;
        this.resourceId = resourceId;
        return this;
    }

    /**
     * @throws IOException when no source was given or it can't be decoded
     */
    public GifDrawable build() throws IOException {
        if (resources == null) {
            throw new IOException("Source is not set");
        }
        return new GifDrawable(resources, resourceId);
    }
}
