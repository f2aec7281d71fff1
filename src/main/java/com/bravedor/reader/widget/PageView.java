package com.bravedor.reader.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The reader's pager. Besides swiping it reports taps by where they land: the left third turns
 * back, the right third turns on, the middle is a center tap. A swipe past the first or the last
 * page is reported too. Every report carries the current item.
 */
public class PageView extends ViewPager {

	public interface PageFlingListener {
		void onCenterTap(int location);

		void onPreviousPage(int location);

		void onNextPage(int location);

		void onFirstPageReached(int location);

		void onLastPageReached(int location);
	}

	private PageFlingListener flingListener;
	private int touchSlop;
	private float downX;
	private float downY;

	public PageView(Context context) {
		super(context);
		init();
	}

	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setFlingListener(PageFlingListener listener) {
		this.flingListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Reached for touches no page view took for itself, and for swipes the pager took over.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		// Pages are counted before super runs, which may already move the pager.
		int location = getCurrentItem();
		int count = getAdapter() == null ? 0 : getAdapter().getCount();
		boolean handled = super.onTouchEvent(ev);
		if (action == MotionEvent.ACTION_DOWN) {
			// Keeps the rest of the gesture coming even while the pager has no pages.
			return true;
		}
		if (action != MotionEvent.ACTION_UP || flingListener == null) {
			return handled;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
			onTap(ev.getX(), location);
		} else if (Math.abs(dx) > Math.abs(dy)) {
			if (dx > 0 && location == 0) {
				flingListener.onFirstPageReached(location);
			} else if (dx < 0 && location == count - 1) {
				flingListener.onLastPageReached(location);
			}
		}
		return true;
	}

	private void onTap(float x, int location) {
		int width = getWidth();
		if (x < width / 3f) {
			flingListener.onPreviousPage(location);
		} else if (x > width * 2 / 3f) {
			flingListener.onNextPage(location);
		} else {
			flingListener.onCenterTap(location);
		}
	}
}
