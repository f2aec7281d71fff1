/*
 * Decodes a GIF into an android.graphics.Movie, sizes the view to the GIF's own size within the
 * parent's limits, and then redraws frame after frame while the view is shown. The frame is chosen
 * from the time elapsed since the first draw, and setMovieResource resets that start so a new GIF
 * plays from its beginning.
 */
package com.bravedor.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF from a raw resource in a loop, scaled to fit the view. Nothing is drawn until
 * setMovieResource has given it a GIF that decodes.
 */
public class LoadingView extends View {
    private Movie movie;
    private long movieStart;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Movie draws through the software canvas only.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int rawResId) {
        InputStream in = getResources().openRawResource(rawResId);
        try {
            // Movie.decodeStream gives null for data it cannot read; onMeasure and onDraw then
            // fall back to the default size and to drawing nothing.
            movie = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize keeps the GIF's pixel size unless the spec demands an exact size or caps it
        // smaller.
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
                resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Zero means not started yet, so the first draw after a new resource stores the clock as
        // the start.
        if (movieStart == 0) {
            movieStart = now;
        }
        // A GIF that reports no duration loops over 1000 ms, which also keeps the modulo below
        // from dividing by zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        // The smaller ratio keeps the whole frame visible; for a 200x100 view and a 50x50 GIF the
        // scale is min(4, 2) = 2, the drawn size is 100x100, and it is shifted 50 px right and 0
        // px down to centre it.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // The next frame is asked for only while the view is shown, so a hidden view stops driving
        // the loop.
        if (isShown()) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
