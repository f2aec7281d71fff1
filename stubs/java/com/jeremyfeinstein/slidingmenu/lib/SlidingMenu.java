/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which is not served.
 * Built on the support library's DrawerLayout: the activity's content stays in front, the menu
 * (behind view) opens from the left and the secondary menu from the right. Only the members the app
 * calls, written from ui/reader/ReaderActivity and app/ui/base/SlidingBaseActivity.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends DrawerLayout {

    /** Only the left menu slides. */
    public static final int LEFT = 0;
    /** Only the right menu slides. */
    public static final int RIGHT = 1;
    /** Both menus slide. */
    public static final int LEFT_RIGHT = 2;

    private View menu;
    private View secondaryMenu;
    private int mode = LEFT;
    private int behindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private boolean slidingEnabled = true;
    private boolean fadeEnabled = true;
    private float fadeDegree = 0.33f;
    private OnOpenListener secondaryOnOpenListener;

    public SlidingMenu(Context context) {
        super(context);
        updateScrim();
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                if (drawerView == secondaryMenu && secondaryOnOpenListener != null) {
                    secondaryOnOpenListener.onOpen();
                }
            }
        });
    }

    /**
     * Puts this menu in place of the activity's content view and shows that view in front.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The left menu (the behind view).
     */
    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        addView(view, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, Gravity.START));
        updateLocks();
    }

    /**
     * The right menu, used in RIGHT and LEFT_RIGHT mode.
     */
    public void setSecondaryMenu(View view) {
        if (secondaryMenu != null) {
            removeView(secondaryMenu);
        }
        secondaryMenu = view;
        addView(view, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, Gravity.END));
        updateLocks();
    }

    /**
     * LEFT, RIGHT or LEFT_RIGHT: which menus the user can drag open.
     */
    public void setMode(int mode) {
        if (mode != LEFT && mode != RIGHT && mode != LEFT_RIGHT) {
            throw new IllegalStateException("SlidingMenu mode must be LEFT, RIGHT, or LEFT_RIGHT");
        }
        this.mode = mode;
        updateLocks();
    }

    /**
     * Width in pixels of both menus.
     */
    public void setBehindWidth(int width) {
        behindWidth = width;
        if (menu != null) {
            menu.getLayoutParams().width = width;
        }
        if (secondaryMenu != null) {
            secondaryMenu.getLayoutParams().width = width;
        }
        requestLayout();
    }

    /**
     * false: the user can't drag the menus open; they still open from code.
     */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
        updateLocks();
    }

    /**
     * The drawer keeps its own edge size for starting a drag, so the margin is not used.
     */
    public void setTouchmodeMarginThreshold(int touchmodeMarginThreshold) {
    }

    /**
     * true: the content darkens as a menu opens, by the fade degree.
     */
    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
        updateScrim();
    }

    /**
     * 0..1, how dark the content gets with a menu fully open.
     */
    public void setFadeDegree(float degree) {
        if (degree < 0 || degree > 1) {
            throw new IllegalStateException("The BehindFadeDegree must be between 0.0f and 1.0f");
        }
        fadeDegree = degree;
        updateScrim();
    }

    /**
     * Called when the secondary (right) menu has opened.
     */
    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOnOpenListener = listener;
    }

    public void showMenu() {
        if (secondaryMenu != null) {
            closeDrawer(secondaryMenu);
        }
        openDrawer(menu);
    }

    public void showSecondaryMenu() {
        if (menu != null) {
            closeDrawer(menu);
        }
        openDrawer(secondaryMenu);
    }

    public void showContent() {
        closeDrawers();
    }

    public boolean isMenuShowing() {
        return (menu != null && isDrawerVisible(menu))
                || (secondaryMenu != null && isDrawerVisible(secondaryMenu));
    }

    /**
     * Opens the left menu, or closes whichever menu is showing.
     */
    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void updateScrim() {
        setScrimColor(fadeEnabled ? ((int) (fadeDegree * 255)) << 24 : 0);
    }

    private void updateLocks() {
        int left = slidingEnabled && mode != RIGHT ? LOCK_MODE_UNLOCKED : LOCK_MODE_LOCKED_CLOSED;
        int right = slidingEnabled && mode != LEFT ? LOCK_MODE_UNLOCKED : LOCK_MODE_LOCKED_CLOSED;
        setDrawerLockMode(left, Gravity.START);
        setDrawerLockMode(right, Gravity.END);
    }

    public interface OnOpenListener {
        void onOpen();
    }
}
