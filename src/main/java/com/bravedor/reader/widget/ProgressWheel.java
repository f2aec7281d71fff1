/*
 * Draws an endless spinner without an animator: each onDraw works out the bar's angle from the
 * uptime clock and, while the view is shown, schedules the next frame, so the arc makes one turn
 * per TURN_MILLIS. Every constructor calls init, which sets up both paints once.
 */
package com.bravedor.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * An endless spinner: a coloured arc turning on a faint circle, one turn a second. It spins while
 * it is shown.
 */
public class ProgressWheel extends View {
    private static final int BAR_COLOR = 0xFF5588FF;
    private static final int RIM_COLOR = 0x44000000;
    private static final float BAR_LENGTH = 90f;
    private static final long TURN_MILLIS = 1000;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context) {
        super(context);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A stroke of 3 dp in pixels, shared by rim and bar; at density 2 that is 6 px.
        float width = 3 * getResources().getDisplayMetrics().density;
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(BAR_COLOR);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(RIM_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is drawn centred on the arc path, so half its width is inset to keep it
        // inside the square; a 6 px stroke gives a 3 px inset.
        float inset = barPaint.getStrokeWidth() / 2;
        // The circle fits the smaller padded side and is centred along the longer one.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // At uptime 1250 ms, 250 ms into the turn gives 90 degrees, and minus 90 puts the bar's
        // start at 0 (three o'clock); at a whole second it starts at -90, straight up.
        float start = (SystemClock.uptimeMillis() % TURN_MILLIS) * 360f / TURN_MILLIS - 90;
        canvas.drawArc(bounds, start, BAR_LENGTH, false, barPaint);
        // Frames stop being scheduled once the view is hidden; the next draw after it is shown
        // again restarts the loop.
        if (isShown()) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
