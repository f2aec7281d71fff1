/*
 * Reads year, month and today from a date string in setAdapter, then uses a Calendar set to the
 * first of that month both to count grid rows for onMeasure and to place each day in onDraw, so
 * measuring and drawing agree on the same offset. The SignProvider supplies each day's SignDay and
 * reward value while drawing. With no provider, only the weekday row is drawn and the height
 * covers just that row. All sizes are dp values multiplied by the screen density.
 */
package com.bravedor.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bravedor.reader.adapter.SignProvider;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sign-in calendar for the month of today's date: a row of weekday names, then one cell per day
 * with the day number and its reward. The provider is asked for each day by its 1-based day of
 * month, so it must supply every day of that month. Signed days are filled green, special reward
 * days orange, and today is ringed.
 */
public class SignView extends View {

    /**
     * How a day is drawn, from the dayType the sign-in screen gives each entry.
     */
    public enum SignDay {
        /** 0: signed. */
        SIGNED,
        /** 1: not signed. */
        UNSIGNED,
        /** 5: a special reward day still to come. */
        SPECIAL;

        /**
         * Only codes 0 and 5 get their own state; every other code, including unknown ones, draws
         * as not signed.
         */
        public static SignDay fromDayType(int dayType) {
            switch (dayType) {
                case 0:
                    return SIGNED;
                case 5:
                    return SPECIAL;
                default:
                    return UNSIGNED;
            }
        }
    }

    /**
     * The order starts on Sunday to match the offset computed from DAY_OF_WEEK minus SUNDAY.
     */
    private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * find() allows text around the date and any non-digit separators, so "2024/5/12 08:30" gives
     * 2024, 5 and 12, and the time is ignored.
     */
    private static final Pattern DATE = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})");
    private static final int SIGNED_COLOR = 0xFF4CAF50;
    private static final int SPECIAL_COLOR = 0xFFFF9800;
    private static final int TODAY_COLOR = 0xFFE53935;
    private static final int TEXT_COLOR = 0xFF333333;
    private static final int HINT_COLOR = 0xFF999999;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint smallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private SignProvider adapter;
    private int year;
    private int month;
    private int today;

    public SignView(Context context) {
        this(context, null);
    }

    public SignView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(15 * density);
        smallPaint.setTextAlign(Paint.Align.CENTER);
        smallPaint.setTextSize(10 * density);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(TODAY_COLOR);
    }

    /**
     * @param todayAddTime today's date, read as year, month and day in that order (for example
     *                     "2024-05-12"); the device's date when it can't be read
     */
    public void setAdapter(SignProvider adapter, String todayAddTime) {
        this.adapter = adapter;
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        today = calendar.get(Calendar.DAY_OF_MONTH);
        if (todayAddTime != null) {
            Matcher matcher = DATE.matcher(todayAddTime);
            if (matcher.find()) {
                year = Integer.parseInt(matcher.group(1));
                // Calendar months are zero-based, so "05" becomes 4. The day is not range-checked:
                // a value matching no cell simply leaves every day unringed.
                month = Integer.parseInt(matcher.group(2)) - 1;
                today = Integer.parseInt(matcher.group(3));
            }
        }
        requestLayout();
        invalidate();
    }

    private Calendar firstOfMonth() {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time fields, so only the date set next counts.
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar;
    }

    private int rowCount() {
        if (adapter == null) {
            return 0;
        }
        Calendar first = firstOfMonth();
        // This counts the blank cells before day 1 in a Sunday-first row, from 0 to 6.
        int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        // This is a ceiling division. A 31-day month starting on Saturday (offset 6) gives (6 + 31
        // + 6) / 7 = 6 rows; a 28-day month starting on Sunday gives 34 / 7 = 4.
        return (offset + days + 6) / 7;
    }

    private float headerHeight() {
        return 32 * density;
    }

    private float cellHeight() {
        return 52 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width is taken from the spec as given. Height is the 32 dp header plus 52 dp per row
        // plus padding; for example, 5 rows at density 2 give 64 + 520 = 584 px before padding.
        int height = (int) (headerHeight() + rowCount() * cellHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
        float top = getPaddingTop();
        textPaint.setColor(HINT_COLOR);
        for (int i = 0; i < 7; i++) {
            float cx = getPaddingLeft() + cellWidth * (i + 0.5f);
            canvas.drawText(WEEKDAYS[i], cx, top + headerHeight() * 0.65f, textPaint);
        }
        if (adapter == null) {
            return;
        }
        Calendar first = firstOfMonth();
        int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Using 42% of the smaller cell side leaves a margin around the circle in both directions.
        float radius = Math.min(cellWidth, cellHeight()) * 0.42f;
        for (int day = 1; day <= days; day++) {
            // index counts cells from the top-left of the grid, with index % 7 as the column and
            // index / 7 as the row; with offset 3, day 10 is index 12, which is column 5, row 1.
            int index = offset + day - 1;
            float cx = getPaddingLeft() + cellWidth * (index % 7 + 0.5f);
            float cy = top + headerHeight() + cellHeight() * (index / 7 + 0.5f);
            SignDay signDay = adapter.getSignDay(day);
            int textColor = TEXT_COLOR;
            // Filled days switch their text to white so the number and reward stay readable on the
            // colour.
            if (signDay == SignDay.SIGNED || signDay == SignDay.SPECIAL) {
                fillPaint.setColor(signDay == SignDay.SIGNED ? SIGNED_COLOR : SPECIAL_COLOR);
                canvas.drawCircle(cx, cy, radius, fillPaint);
                textColor = Color.WHITE;
            }
            // The ring is drawn after the fill so it sits on top of it.
            if (day == today) {
                canvas.drawCircle(cx, cy, radius, ringPaint);
            }
            textPaint.setColor(textColor);
            canvas.drawText(String.valueOf(day), cx, cy, textPaint);
            smallPaint.setColor(textColor == Color.WHITE ? Color.WHITE : HINT_COLOR);
            // cy is the baseline of the day number, so the reward is drawn 13 dp lower, under it.
            canvas.drawText("+" + adapter.getSignValue(day), cx, cy + 13 * density, smallPaint);
        }
    }
}
