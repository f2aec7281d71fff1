/*
 * Lays out one reading page as a screen-sized frame that holds a PageText child in the area left
 * inside fixed paddings, and draws the page title at the top and an "n / total" counter at the
 * bottom right itself. init sizes the frame from the screen size and applies the reader settings
 * before it works out the text offset, because that offset depends on the font size.
 * getCharsPerLine and getLineCount report how many characters and lines fit in that text area.
 * setPage hands a page's content to the child and redraws the frame. A download listener rewrites
 * a button's label as a download moves through its states.
 */
package com.bravedor.reader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.model.Page;
import com.bravedor.reader.ui.reader.ReaderActivity;
import com.bravedor.reader.ui.reader.ReaderAdHelper;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.LogUtils;
import com.bravedor.reader.view.ReaderConfig;

public class BookView extends FrameLayout {
	private static final int PADDING_LEFT = (int) (16 * App.DENSITY);
	private static final int PADDING_RIGHT = PADDING_LEFT;
	public static final int PADDING_TOP = (int) (40 * App.DENSITY);
	public static final int PADDING_BOTTOM = (int) (30 * App.DENSITY);

	private int screenWidth;
	private int screenHeight;
	private PageText pageText;
	private Paint paint;
	private Page page;

	public BookView(Context context) {
		super(context);
		init();
	}

	public BookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BookView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// FrameLayout skips onDraw by default; clearing this flag lets onDraw paint the title and
		// the page counter.
		setWillNotDraw(false);
		Point screenSize = AndroidUtils.getScreenSize(getContext());
		screenWidth = screenSize.x;
		screenHeight = screenSize.y;
		setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));
		// Bottom padding is 0 here; the footer space is kept instead by getTextHeight subtracting
		// PADDING_BOTTOM from the child's height.
		setPadding(PADDING_LEFT, PADDING_TOP, PADDING_RIGHT, 0);

		pageText = new PageText(getContext());
		// Must run before getTextOffsetX, which reads the text size that applySettings sets.
		applySettings();
		pageText.setOffsetX(getTextOffsetX());
		LayoutParams params = new LayoutParams(getTextWidth(), getTextHeight());
		addView(pageText, params);
	}

	private float getOffsetX() {
		return PADDING_LEFT;
	}

	// Centres the whole characters that fit on a line within the text width.
	private float getTextOffsetX() {
		float width = getTextWidth();
		float textSize = pageText.getTextSize();
		// Example: a width of 328 with size 18 fits floor(18.2) = 18 characters, 324 px in all, so
		// the offset is (328 - 324) / 2 = 2.
		int count = (int) Math.floor(width / textSize);
		float textWidth = count * textSize;
		return (width - textWidth) / 2;
	}

	/**
	 * Reads the shared App.READER_SETTING and builds a new paint for the title and counter, 10dp
	 * in the theme's secondary colour; the child's horizontal offset is not recomputed here.
	 */
	public void applySettings() {
		ReaderConfig readerSetting = App.READER_SETTING;
		float size = readerSetting.fontSize;
		pageText.setTextSize(size);
		pageText.setTextColor(readerSetting.theme.textColor);

		paint = new Paint();
		paint.setTextSize(10 * App.DENSITY);
		paint.setColor(readerSetting.theme.secondaryTextColor);
	}

	public int getCharsPerLine() {
		// Uses the same floor division as getTextOffsetX, so the count matches the centred layout,
		// e.g. 328 / 18 gives 18.
		int count = (int) Math.floor(getTextWidth() / pageText.getTextSize());
		LogUtils.logInfo("count: " + count);
		return count;
	}

	public int getLineCount() {
		// Integer division drops any partial line left at the bottom of the text area.
		int count = getTextHeight() / getLineHeight();
		LogUtils.logDebug("line count: " + count);
		return count;
	}

	public int getLineHeight() {
		return pageText.getLineHeight();
	}

	public float getLineSpacing() {
		return pageText.getLineSpacing();
	}

	public Page getPage() {
		return page;
	}

	public TextPaint getPaint() {
		return pageText.getPaint();
	}

	public int getTextHeight() {
		// Based on the screen size read in init, not on the view's measured size.
		return screenHeight - PADDING_TOP - PADDING_BOTTOM;
	}

	public int getTextWidth() {
		return screenWidth - PADDING_LEFT - PADDING_RIGHT;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (page != null) {
			drawTitleAndIndex(canvas);
		}
	}

	private void drawTitleAndIndex(Canvas canvas) {
		// The title baseline sits 30dp down, inside the 40dp top padding above the text.
		float startY = 30 * App.DENSITY;
		canvas.drawText(page.title, getOffsetX(), startY, paint);
		// The counter is drawn only when count is positive; index is 0-based, so index 0 of 5
		// shows "1 / 5".
		if (page.count > 0) {
			float y = getMeasuredHeight() - 14 * App.DENSITY;
			String text = (page.index + 1) + " / " + page.count;
			int textWidth = (int) paint.measureText(text);
			// Right-aligns the counter so its end lines up with the right padding.
			int x = getMeasuredWidth() - PADDING_RIGHT - textWidth;
			canvas.drawText(text, x, y, paint);
		}
	}

	public void setPage(Page page) {
		// A null page is ignored, so the previous page stays on screen.
		if (page == null) {
			return;
		}
		this.page = page;
		pageText.setContents(this.page.content);
		invalidate();
	}

	private ReaderAdHelper getAdHelper() {
		// Works only when this view was created with a ReaderActivity as its context.
		return ((ReaderActivity) getContext()).mAdHelper;
	}

	Button downloadButton = null;

	/**
	 * Each callback does nothing while downloadButton is null.
	 */
	private final TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
		@Override
		public void onIdle() {
			if (downloadButton != null)
				downloadButton.setText("开始下载");
		}

		@SuppressLint("SetTextI18n")
		@Override
		public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
			if (downloadButton != null) {
				// A total of 0 or less is reported as 0 percent, which avoids dividing by zero.
				if (totalBytes <= 0L) {
					downloadButton.setText("下载中 percent: 0");
				} else {
					// Multiplying before dividing keeps the integer percent exact, e.g. 512 of
					// 2048 bytes gives 25.
					downloadButton.setText("下载中 percent: " + (currBytes * 100 / totalBytes));
				}
			}
		}

		@SuppressLint("SetTextI18n")
		@Override
		public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
			if (downloadButton != null) {
				if (totalBytes <= 0L) {
					downloadButton.setText("下载暂停 percent: 0");
				} else {
					downloadButton.setText("下载暂停 percent: " + (currBytes * 100 / totalBytes));
				}
			}
		}

		@Override
		public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
			if (downloadButton != null)
				downloadButton.setText("重新下载");
		}

		@Override
		public void onDownloadFinished(long totalBytes, String fileName, String appName) {
			if (downloadButton != null)
				downloadButton.setText("点击安装");
		}

		@Override
		public void onInstalled(String fileName, String appName) {
			if (downloadButton != null)
				downloadButton.setText("点击打开");
		}
	};
}
