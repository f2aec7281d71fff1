/*
 * Horizontal bar that inflates its five item views into itself and forwards each click, with the
 * item's position in ITEM_IDS, to one listener. A click before setBarItemClickListener, or after
 * it is given null, does nothing, since each handler reads the field when clicked.
 */
package com.bravedor.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravedor.reader.R;

/**
 * Bottom bar of the reader. Items by index: 0 contents, 1 settings, 2 day/night, 3 comments,
 * 4 error report.
 */
public class ReaderSettingToolBar extends LinearLayout {

	public interface ItemClickListener {
		void onItemClick(TextView view, int item);
	}

	/**
	 * The order fixes the item numbers passed to onItemClick and getToolView; a missing id makes
	 * findViewById return null and init throw.
	 */
	private static final int[] ITEM_IDS = {R.id.tool_contents, R.id.tool_settings,
			R.id.tool_daynight, R.id.tool_comment, R.id.tool_report};

	private TextView[] items;
	private ItemClickListener listener;

	public ReaderSettingToolBar(Context context) {
		super(context);
		init();
	}

	public ReaderSettingToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		LayoutInflater.from(getContext()).inflate(R.layout.view_reader_toolbar, this, true);
		items = new TextView[ITEM_IDS.length];
		for (int i = 0; i < ITEM_IDS.length; i++) {
			// Copied so each listener keeps its own index.
			final int item = i;
			items[i] = findViewById(ITEM_IDS[i]);
			items[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick((TextView) v, item);
					}
				}
			});
		}
	}

	public void setBarItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * The item must be 0 to 4, else ArrayIndexOutOfBoundsException.
	 */
	public TextView getToolView(int item) {
		return items[item];
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
