/*
 * Stand-in for bga-swipebacklayout's BGASwipeBackHelper (cn.bingoogolapple.swipebacklayout), which
 * is not served. Written from the calls in app/ui/base/BaseActivity and BaseActivity2: when the
 * delegate supports it, the activity's window content is wrapped in a layout that follows a drag
 * from the left edge; past the threshold the content slides out and the delegate is told to finish,
 * short of it the content slides back. Only this window is drawn, so the flags that concern the
 * activity below (WeChat style, navigation bar overlap) are accepted and have no effect.
 */
package cn.bingoogolapple.swipebacklayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BGASwipeBackHelper {

    private final Activity activity;
    private final Delegate delegate;
    private SwipeBackLayout swipeBackLayout;

    private boolean swipeBackEnable = true;
    private boolean onlyTrackingLeftEdge = true;
    private boolean needShowShadow = true;
    private boolean shadowAlphaGradient = true;
    private float threshold = 0.3f;

    /**
     * Wraps the window content at once, so it must run before the content view is set (the base
     * activities call it before super.onCreate).
     */
    public BGASwipeBackHelper(Activity activity, Delegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
        if (delegate.isSupportSwipeBack()) {
            swipeBackLayout = new SwipeBackLayout(activity);
            swipeBackLayout.attachToActivity(activity);
        }
    }

    public BGASwipeBackHelper setSwipeBackEnable(boolean swipeBackEnable) {
        this.swipeBackEnable = swipeBackEnable;
        return this;
    }

    /**
     * true: only a drag that starts at the left edge slides the page; false: a drag anywhere does.
     */
    public BGASwipeBackHelper setIsOnlyTrackingLeftEdge(boolean isOnlyTrackingLeftEdge) {
        this.onlyTrackingLeftEdge = isOnlyTrackingLeftEdge;
        return this;
    }

    /**
     * In the library this also moves the activity below; here only this window moves.
     */
    public BGASwipeBackHelper setIsWeChatStyle(boolean isWeChatStyle) {
        return this;
    }

    public BGASwipeBackHelper setShadowResId(int shadowResId) {
        if (swipeBackLayout != null) {
            swipeBackLayout.shadow = shadowResId == 0 ? null : ContextCompat.getDrawable(activity, shadowResId);
        }
        return this;
    }

    public BGASwipeBackHelper setIsNeedShowShadow(boolean isNeedShowShadow) {
        this.needShowShadow = isNeedShowShadow;
        return this;
    }

    /**
     * true: the shadow fades out as the page slides away.
     */
    public BGASwipeBackHelper setIsShadowAlphaGradient(boolean isShadowAlphaGradient) {
        this.shadowAlphaGradient = isShadowAlphaGradient;
        return this;
    }

    /**
     * Fraction of the width (0..1) past which a released drag finishes the activity.
     */
    public BGASwipeBackHelper setSwipeBackThreshold(float threshold) {
        if (threshold >= 0 && threshold <= 1) {
            this.threshold = threshold;
        }
        return this;
    }

    /**
     * In the library this keeps the page clear of the navigation bar; this stand-in does not
     * touch the navigation bar.
     */
    public BGASwipeBackHelper setIsNavigationBarOverlap(boolean overlap) {
        return this;
    }

    /**
     * true while the page is being dragged or is settling away from its resting place.
     */
    public boolean isSliding() {
        return swipeBackLayout != null && swipeBackLayout.isSliding();
    }

    /**
     * Leaves the activity the ordinary way (back key); the activity's own finish transition plays.
     */
    public void backward() {
        BGAKeyboardUtil.closeKeyboard(activity);
        activity.finish();
    }

    /**
     * Leaves the activity after a finished swipe. The page is already off screen, so no window
     * animation plays.
     */
    public void swipeBackward() {
        BGAKeyboardUtil.closeKeyboard(activity);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    public interface Delegate {
        /**
         * Asked once, when the helper is created.
         */
        boolean isSupportSwipeBack();

        /**
         * @param slideOffset 0 at rest, 1 when the page has left the screen
         */
        void onSwipeBackLayoutSlide(float slideOffset);

        void onSwipeBackLayoutCancel();

        void onSwipeBackLayoutExecuted();
    }

    /**
     * Holds the window content and moves it with the drag.
     */
    private class SwipeBackLayout extends FrameLayout {
        private final ViewDragHelper dragHelper;
        private View content;
        private Drawable shadow;
        private float slideOffset;

        SwipeBackLayout(Context context) {
            super(context);
            dragHelper = ViewDragHelper.create(this, new DragCallback());
            dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        /**
         * Moves the decor view's child into this layout and puts this layout in its place.
         */
        void attachToActivity(Activity activity) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            content = decorView.getChildAt(0);
            decorView.removeView(content);
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            decorView.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        boolean isSliding() {
            return content != null && (content.getLeft() > 0
                    || dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!swipeBackEnable || content == null) {
                return super.onInterceptTouchEvent(ev);
            }
            return dragHelper.shouldInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!swipeBackEnable || content == null) {
                return super.onTouchEvent(event);
            }
            dragHelper.processTouchEvent(event);
            return true;
        }

        @Override
        public void computeScroll() {
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }

        @Override
        protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            boolean result = super.drawChild(canvas, child, drawingTime);
            if (child == content && needShowShadow && shadow != null && child.getLeft() > 0) {
                int width = shadow.getIntrinsicWidth() > 0 ? shadow.getIntrinsicWidth() : 1;
                shadow.setBounds(child.getLeft() - width, child.getTop(), child.getLeft(), child.getBottom());
                shadow.setAlpha(shadowAlphaGradient ? (int) ((1 - slideOffset) * 255) : 255);
                shadow.draw(canvas);
            }
            return result;
        }

        private class DragCallback extends ViewDragHelper.Callback {

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                if (child != content) {
                    return false;
                }
                return !onlyTrackingLeftEdge || dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return 0;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                slideOffset = getWidth() == 0 ? 0 : (float) left / getWidth();
                delegate.onSwipeBackLayoutSlide(slideOffset);
                invalidate();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int finalLeft = slideOffset > threshold ? getWidth() : 0;
                dragHelper.settleCapturedViewAt(finalLeft, 0);
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state != ViewDragHelper.STATE_IDLE || content == null) {
                    return;
                }
                if (content.getLeft() >= getWidth() && getWidth() > 0) {
                    delegate.onSwipeBackLayoutExecuted();
                } else if (content.getLeft() == 0) {
                    delegate.onSwipeBackLayoutCancel();
                }
            }
        }
    }
}
