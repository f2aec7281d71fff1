package com.bravedor.reader.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour for a window (Android 5.0 and above; 4.4 only gets the see-through bar).
 */
public class StatusBarUtil {

    /**
     * @param transparent true: the layout reaches under the status bar, which shows colorRes, or
     *                    nothing when colorRes is 0
     * @param colorRes    colour resource of the bar; 0 with transparent false keeps the theme's
     *                    colour. On a light colour the bar's icons turn dark (Android 6.0 and above).
     */
    public static void setStatusBar(Window window, Context context, boolean transparent, int colorRes) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (transparent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            return;
        }
        View decorView = window.getDecorView();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = decorView.getSystemUiVisibility();
        if (transparent) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        int color = Color.TRANSPARENT;
        if (colorRes != 0) {
            color = ContextCompat.getColor(context, colorRes);
        }
        if (colorRes != 0 || transparent) {
            window.setStatusBarColor(color);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && colorRes != 0) {
            boolean light = Color.alpha(color) > 0 && ColorUtils.calculateLuminance(color) > 0.5;
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * setStatusBar for the activity's own window.
     */
    public static void setStatusBarColor(Activity activity, boolean transparent, int colorRes) {
        setStatusBar(activity.getWindow(), activity, transparent, colorRes);
    }
}
