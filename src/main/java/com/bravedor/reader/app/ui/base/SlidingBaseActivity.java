package com.bravedor.reader.app.ui.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;

/**
 * BaseActivity with side menus: the content view set by the subclass stays in front, the view
 * given to setBehindContentView opens from the left, and getSlidingMenu sets up the rest (for
 * example a secondary menu on the right). Subclasses set both views in onCreate, after
 * super.onCreate; the menus are put around the content once onCreate is done. There is no
 * swipe-back, so a drag from the left edge opens the menu instead.
 */
public abstract class SlidingBaseActivity extends BaseActivity {

    protected SlidingActivityHelper slidingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingHelper = new SlidingActivityHelper(this);
        slidingHelper.onCreate(savedInstanceState);
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        slidingHelper.onPostCreate(savedInstanceState);
    }

    /**
     * Subclasses set their content view themselves in onCreate.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    /**
     * true hides the status bar.
     */
    protected boolean isFullScreen() {
        return false;
    }

    /**
     * Runs when the menu key is released.
     */
    protected void onMenuKeyUp() {

    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        slidingHelper.registerAboveContentView(view);
    }

    /**
     * The left menu.
     */
    public void setBehindContentView(View view) {
        slidingHelper.setBehindContentView(view);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingHelper.getSlidingMenu();
    }

    /**
     * Back closes an open menu first.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (slidingHelper.onKeyUp(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            onMenuKeyUp();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
