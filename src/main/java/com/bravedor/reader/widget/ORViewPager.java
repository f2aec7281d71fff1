package com.bravedor.reader.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pager of the book-end recommendations, placed inside a scroll view. setPagingEnabled turns
 * swiping between pages on or off and gives the height the pager takes; until then it is as tall
 * as its tallest page.
 */
public class ORViewPager extends ViewPager {
    private boolean pagingEnabled = true;
    private int pageHeight;

    public ORViewPager(Context context) {
        super(context);
    }

    public ORViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param height the pager's height in pixels; 0 or less keeps the tallest-page height
     */
    public void setPagingEnabled(boolean enabled, int height) {
        pagingEnabled = enabled;
        if (height > 0 && height != pageHeight) {
            pageHeight = height;
            requestLayout();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = pageHeight;
        if (height <= 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        if (height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
