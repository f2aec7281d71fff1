/*
 * A RadioGroup that lays its children out left to right and wraps to a new row when the next child
 * would pass the parent width, with horizontal and vertical gaps between them. onMeasure works out
 * each child's rectangle into a map keyed by child index and records the total height. onLayout
 * then places the children from that map, so it relies on a measure pass having run first. Both
 * gaps default to 16dp, or are read from the Float styleable attributes when the view is inflated
 * with attributes.
 */
package com.bravedor.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.bravedor.reader.R;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.util.LogUtils;

import java.util.Hashtable;

public class FloatGroup extends RadioGroup {
    /**
     * Filled by computePositions and read by onLayout; both loops run only up to the current child
     * count.
     */
    private Hashtable<Integer, GroupPosition> positions = new Hashtable<Integer, GroupPosition>();
    private int totalHeight;
    private int verticalPadding;
    private int horizontalPadding;
    private static final int DEFAULT_PADDING = (int) (16 * App.DENSITY);

    public FloatGroup(Context context) {
        super(context);
        verticalPadding = DEFAULT_PADDING;
        horizontalPadding = DEFAULT_PADDING;
        readAttributes(null);
    }

    public FloatGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        verticalPadding = DEFAULT_PADDING;
        horizontalPadding = DEFAULT_PADDING;
        // readAttributes runs after the defaults so that attributes from XML override them.
        readAttributes(attrs);
    }

    /**
     * Example: width 300, children 120 wide and 40 high, gaps 16: the first sits at 0 to 120, the
     * second at 136 to 256, the third would end at 392 and so wraps to top 40 + 16 = 56, left 0,
     * giving totalHeight 96.
     */
    private void computePositions(int parentWidth) {
        int childCount = getChildCount();
        int left = 0;
        int top = 0;
        int bottom = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();
            int right = left + childWidth;
            // A child wider than the parent still starts at 0 on its own row and overflows. A new
            // row starts below the lowest child so far, the tallest of the row above.
            if (right > parentWidth) {
                top = bottom + verticalPadding;
                left = 0;
                right = childWidth;
            }
            GroupPosition position = new GroupPosition();
            bottom = Math.max(bottom, top + childHeight);
            position.left = left;
            position.top = top;
            position.right = right;
            position.bottom = top + childHeight;
            positions.put(i, position);
            left = right + horizontalPadding;
        }
        // Height is the bottom of the lowest child. An empty group measures 0 high.
        totalHeight = bottom;
    }

    private void readAttributes(AttributeSet attrs) {
        // Placement ignores this orientation, because onLayout uses the computed positions.
        setOrientation(VERTICAL);
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs,
                    R.styleable.Float);
            // When attributes are given, a missing spacing attribute yields a gap of 0 rather than
            // the 16dp default.
            verticalPadding = ta.getDimensionPixelSize(R.styleable.Float_floatVerticalSpacing, 0);
            horizontalPadding = ta.getDimensionPixelSize(R.styleable.Float_floatHorizontalSpacing, 0);
            ta.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView = getChildAt(i);
            final GroupPosition position = positions.get(i);
            // A child with no stored position is logged and not laid out.
            if (position != null) {
                itemView.layout(position.left, position.top, position.right, position.bottom);
            } else {
                LogUtils.logDebug("FloatGroup", "error");
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure measures the children first, so the measured sizes read in
        // computePositions are current.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        computePositions(parentWidth);
        // Width is taken from the spec size whatever the spec mode is.
        setMeasuredDimension(parentWidth, totalHeight);
    }

    /**
     * The setters do not request a new layout; the new gap takes effect at the next measure.
     */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
    }

    private static class GroupPosition {
        int left;
        int top;
        int right;
        int bottom;

        @Override
        public String toString() {
            return "Position [left=" + left + ", top=" + top + ", right="
                    + right + ", bottom=" + bottom + "]";
        }
    }
}
