/*
 * Stand-in for SlidingMenu's activity helper (com.jeremyfeinstein.slidingmenu.lib.app
 * .SlidingActivityHelper), which is not served. It gives an activity a SlidingMenu: the activity
 * registers its content view and its behind (left menu) view while it is created, and the menu is
 * put around the content once creation is done. Only the members app/ui/base/SlidingBaseActivity
 * calls.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {

    private final Activity activity;
    private SlidingMenu slidingMenu;
    private View viewAbove;
    private View viewBehind;

    public SlidingActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(activity);
    }

    /**
     * Puts the menu around the content. An activity that set no content or no behind view keeps
     * its plain content.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        if (viewAbove == null || viewBehind == null || slidingMenu.getParent() != null) {
            return;
        }
        slidingMenu.attachToActivity(activity);
    }

    /**
     * The view the activity set as its content.
     */
    public void registerAboveContentView(View view) {
        viewAbove = view;
    }

    /**
     * The left menu.
     */
    public void setBehindContentView(View view) {
        viewBehind = view;
        slidingMenu.setMenu(view);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /**
     * Opens the left menu, or closes whichever menu is showing.
     */
    public void toggle() {
        slidingMenu.toggle();
    }

    /**
     * Back closes an open menu instead of reaching the activity.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return true;
        }
        return false;
    }
}
