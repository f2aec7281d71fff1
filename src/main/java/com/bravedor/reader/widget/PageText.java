package com.bravedor.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * The text of one page. Each entry of the contents is one line, already cut by TextPaginator to
 * the characters that fit; lines are drawn one line height apart, from offsetX.
 */
public class PageText extends TextView {
	private List<String> contents;
	private float offsetX;

	public PageText(Context context) {
		super(context);
	}

	public PageText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
		invalidate();
	}

	public float getLineSpacing() {
		return getLineSpacingExtra();
	}

	public void setContents(List<String> contents) {
		this.contents = contents;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (contents == null) {
			return;
		}
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		Paint.FontMetrics fm = paint.getFontMetrics();
		int lineHeight = getLineHeight();
		float x = getPaddingLeft() + offsetX;
		// The baseline of line i sits its descent above the bottom of the line's slot.
		float y = getPaddingTop() + lineHeight - fm.descent;
		for (String line : contents) {
			canvas.drawText(line, x, y, paint);
			y += lineHeight;
		}
	}
}
