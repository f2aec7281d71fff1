/*
 * Lays children out left to right on a RelativeLayout and wraps to a new row when a child would
 * pass the parent width, with no gaps between children. onMeasure stores each child's rectangle in
 * a map keyed by the child view, and onLayout places the children from it. Each child's left edge
 * is found by summing the widths of the earlier children on its row.
 */
package com.bravedor.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravedor.reader.util.LogUtils;

import java.util.Hashtable;

/**
 * 流式布局
 */
public class FloatLayout extends RelativeLayout {
    /**
     * Keyed by child view; filled in onMeasure and read in onLayout.
     */
    Hashtable<View, LayoutPosition> positions = new Hashtable<View, LayoutPosition>();
    /**
     * Scratch values for the measure pass, reset at its start.
     */
    int left, right, top, bottom;

    public FloatLayout(Context context) {
        super(context);
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Sums the measured widths of the "number" children directly before "index".
    public int sumChildWidths(int number, int index) {
        // Recursion depth equals number; e.g. number 2 with index 5 adds the widths of children 3
        // and 4.
        if (number > 0) {
            return sumChildWidths(number - 1, index - 1)
                    + getChildAt(index - 1).getMeasuredWidth();
        } else {
            return 0;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            final View nowView = getChildAt(index);
            final LayoutPosition position = positions.get(nowView);
            if (position != null) {
                nowView.layout(position.left, position.top, position.right, position.bottom);
            } else {
                LogUtils.logDebug("FloatLayout", "error");
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the children first, so getMeasuredWidth below returns current values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
        int childCount = getChildCount();

        int lineNum = 0;
        for (int j = 0; j < childCount; j++) {
            LayoutPosition position = new LayoutPosition();
            View nowView = getChildAt(j);
            // j - lineNum is how many children sit before j on the current row; if the row began
            // at child 3, child 5 sums children 3 and 4.
            int widthValue = sumChildWidths(j - lineNum, j);
            left = 0;
            left = left + widthValue;
            right = left + nowView.getMeasuredWidth();
            if (right > parentWidth) {
                // j - j is 0, so the sum is 0 and the wrapped child starts at the left edge.
                widthValue = sumChildWidths(j - j, j);
                left = 0;
                left = left + widthValue;
                right = left + nowView.getMeasuredWidth();
                // The new row starts below the lowest child so far, the tallest of the row above.
                top = bottom;
                // Records the first child of the new row for the sums of the children after it.
                lineNum = j;
            }
            bottom = Math.max(bottom, top + nowView.getMeasuredHeight());
            position.left = left;
            position.top = top;
            position.right = right;
            position.bottom = top + nowView.getMeasuredHeight();
            positions.put(nowView, position);
        }
        // Height is the bottom of the lowest child. With no children it is 0.
        setMeasuredDimension(parentWidth, bottom);
    }

    private static class LayoutPosition {
        int left;
        int top;
        int right;
        int bottom;
    }
}
