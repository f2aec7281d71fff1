package com.bravedor.reader.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bravedor.reader.R;

/**
 * Short notice at the top of the screen that the app is still connecting to the server. It closes
 * by itself after DURATION ms, so showing it again on every poll never stacks notices.
 */
public class PopupHelper {
    private static final long DURATION = 1500;

    private final Activity activity;

    public PopupHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing while the activity is finishing or its window is not up yet.
     */
    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        View anchor = activity.getWindow().getDecorView();
        if (anchor.getWindowToken() == null) {
            return;
        }
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_notice, null);
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                activity.getResources().getDimensionPixelSize(R.dimen.popup_notice_top));
        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popup.isShowing() && !activity.isFinishing()) {
                    popup.dismiss();
                }
            }
        }, DURATION);
    }
}
