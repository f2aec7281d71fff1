/*
 * Base for the app's activities. onCreate sets up swipe-back, then the status bar, the app-exit
 * receiver, the custom action bar and the content view, and finally calls the subclass's initView
 * and initData, in that order. It also adds a reusable progress dialog, an optional toolbar with
 * share icon and share text, a network check with a toast, fade transitions on start and finish,
 * and stats tracking on pause and resume. Subclasses change behavior by overriding hooks such as
 * hasToolbar, showBackButton, getStatusBarColor and isStatusBarTransparent.
 */
package com.bravedor.reader.app.ui.base;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper;

import com.tencent.stat.StatService;
import com.bravedor.reader.R;
import com.bravedor.reader.app.other.AppExitReceiver;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.ImageLoaderUtils;
import com.bravedor.reader.util.StatusBarUtil;

/**
 * Activity基类
 */

public abstract class BaseActivity extends AppCompatActivity implements BGASwipeBackHelper.Delegate {

    /**
     * Starting an activity fades the new one in over ANIM_HOLD; finishing holds the screen and
     * fades it out with ANIM_OUT.
     */
    public static final int ANIM_IN = R.anim.abc_fade_in;
    public static final int ANIM_OUT = R.anim.abc_fade_out;
    public static final int ANIM_HOLD = R.anim.hold;
    private ProgressDialog progressDialog;
    protected TextView titleView;
    /**
     * Null until onCreate assigns it, so helpers that use it, such as showProgressDialog and
     * showActivity, work only after that.
     */
    protected AppCompatActivity activity;
    private AppExitReceiver exitReceiver = null;
    protected BGASwipeBackHelper swipeBackHelper;
    /**
     * Read only by initToolbar, so setShareIcon and setShareText must be called before it for the
     * icon or text to appear.
     */
    boolean showShareIcon = false;
    int shareIconRes = 0;
    private boolean showShareText = false;
    TextView titleText;
    private ImageView shareIcon;
    private TextView shareText;
    private CharSequence shareTextValue;

    private void registerExitReceiver() {

        // When the app-wide exit signal arrives, this activity closes through closeActivity, which
        // subclasses may override.
        exitReceiver = new AppExitReceiver(this) {
            @Override
            public void onAppExit() {
                super.onAppExit();
                closeActivity();
            }
        };
    }

    private void unregisterExitReceiver() {
        if (exitReceiver != null) {
            // Uses activity, which is set after registerExitReceiver runs, so if onCreate fails in
            // between, unregister receives null.
            exitReceiver.unregister(activity);
        }
    }

    private void initSwipeBack() {
        swipeBackHelper = new BGASwipeBackHelper(this, this);
        swipeBackHelper.setSwipeBackEnable(true);
        swipeBackHelper.setIsOnlyTrackingLeftEdge(true);
        swipeBackHelper.setIsWeChatStyle(true);
        swipeBackHelper.setShadowResId(R.drawable.bga_sbl_shadow);
        swipeBackHelper.setIsNeedShowShadow(true);
        swipeBackHelper.setIsShadowAlphaGradient(true);
        // Fixed settings: only left-edge drags start the gesture, and a shadow that fades as the
        // page slides is drawn.
        swipeBackHelper.setSwipeBackThreshold(0.3f);
        swipeBackHelper.setIsNavigationBarOverlap(false);
    }

    @SuppressLint("NewApi")
    protected void initStatusBar(Window window) {
        StatusBarUtil.setStatusBar(window, this, isStatusBarTransparent(), getStatusBarColor());
    }

    protected void setTitleText(String title) {
        // titleText is found only by initToolbar, so before that or without a toolbar this does
        // nothing.
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    protected void loadImage(String url, ImageView imageView) {
        // A null or empty URL shows the empty_photo placeholder and skips loading.
        if (AndroidUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.empty_photo);
            return;
        }
        ImageLoaderUtils.displayRoundedImage(url, imageView);
    }

    protected void setShareIcon(boolean show, int iconRes) {
        showShareIcon = show;
        shareIconRes = iconRes;
    }

    protected void setShareText(boolean show, String text) {
        showShareText = show;
        shareTextValue = text;
    }

    protected boolean checkNetwork(boolean showTip) {
        // The toast appears only when showTip is true and the device is offline; the result is
        // returned either way.
        boolean connected = AndroidUtils.isNetworkConnected(this);
        if (showTip && !connected) {
            toast(R.string.network_unavailable);
        }
        return connected;
    }

    /**
     * The cast is unchecked: asking for the wrong view type throws ClassCastException where the
     * result is assigned, not here.
     */
    protected <T> T findView(int id) {
        return (T) findViewById(id);
    }

    protected void showMessage(String message) {
        AndroidUtils.showText(this, message);
    }

    protected void showToast(String message) {
        showMessage(message);
    }

    protected boolean showBackButton() {
        return false;
    }

    protected abstract int getLayoutId();

    /**
     * Skipped while finishing. The first call creates the dialog; later calls reuse it, changing
     * only the message and showing it again.
     */
    protected void showProgressDialog(String message) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = AndroidUtils.showProgressDialog(activity, null, message);
        } else {
            progressDialog.setMessage(message);
            progressDialog.show();
        }

    }

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(ANIM_HOLD, ANIM_OUT);
    }

    protected void showProgressMessage(String message) {
        showProgressDialog(message);
    }

    /**
     * true when the layout brings its own toolbar (set up by initToolbar), so initActionBar leaves
     * the window's action bar alone.
     */
    protected boolean hasToolbar() {
        return false;
    }

    protected int getStatusBarColor() {
        // 0 is passed to StatusBarUtil as the default color; subclasses return a real color to
        // tint the bar.
        return 0;
    }

    protected boolean isStatusBarTransparent() {
        return false;
    }

    public void hideProgress() {
        if (isFinishing()) {
            return;
        }
        // Checks isShowing, so calling it when no dialog is up does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Needs the toolbar_tb, title, share_iv, share_tv and back_iv ids in the layout; any that are
     * missing cause a NullPointerException here.
     */
    protected void initToolbar() {
        android.support.v7.widget.Toolbar toolbar = findViewById(R.id.toolbar_tb);
        setSupportActionBar(toolbar);

        titleText = findViewById(R.id.title);
        shareIcon = findViewById(R.id.share_iv);
        shareText = findView(R.id.share_tv);
        if (showShareText) {
            shareText.setVisibility(View.VISIBLE);
            shareText.setText(shareTextValue);
            shareText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareTextClick();
                }
            });
        }
        if (showShareIcon) {
            shareIcon.setVisibility(View.VISIBLE);
            shareIcon.setImageResource(shareIconRes);
            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareIconClick();
                }
            });
        }
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back in the toolbar calls onBack, which finishes without the swipe-back
                // animation.
                onBack();
            }
        });
    }

    @Override
    public boolean isSupportSwipeBack() {
        return true;
    }

    protected void onShareTextClick() {

    }

    protected void onShareIconClick() {

    }

    /**
     * Any exception is swallowed. For example, under a theme with no action bar,
     * getSupportActionBar returns null, titleView stays null, and setTitle then changes only the
     * window title.
     */
    protected void initActionBar() {
        if (hasToolbar()) {
            return;
        }
        try {
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // Reads through activity, which is why onCreate assigns it before calling this.
            int color = activity.getResources().getColor(R.color.normal_actionbar_background);
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
            View view = getLayoutInflater().inflate(R.layout.actionbar_title, null);
            actionBar.setCustomView(view);
            titleView = view.findViewById(R.id.title);
            // Starts from getTitle, which is the activity's label unless setTitle has already been
            // called.
            titleView.setText(getTitle());
            if (showBackButton()) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_back_white,0,0,0);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBack();
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    protected void closeActivity() {
        finish();
    }


    public boolean networkAvailable() {
        return checkNetwork(true);
    }

    public void onBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // A back press during a drag is ignored; otherwise the helper runs its own backward exit.
        if (swipeBackHelper.isSliding()) {
            return;
        }
        swipeBackHelper.backward();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initSwipeBack();
        super.onCreate(savedInstanceState);
        // The order matters: activity must be set before initActionBar reads its resources. An
        // exception in any step is thrown on, as a crash, rather than leave the screen half set up.
        try {
            initStatusBar(getWindow());
            registerExitReceiver();
            activity = this;
            initActionBar();
            int layoutId = getLayoutId();
            // A layout id of 0 or less skips inflation, leaving the subclass to set the content in
            // initView.
            if (layoutId > 0) {
                View view = getLayoutInflater().inflate(layoutId, null);
                setContentView(view);
            }
            initView();
            initData();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy, so the app-exit signal can still reach this activity
        // until it is gone.
        unregisterExitReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so the stats service can measure the time spent on each activity.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onSwipeBackLayoutCancel() {
    }

    @Override
    public void onSwipeBackLayoutExecuted() {
        // Android 9 (API 28) and above finish without the swipe-back animation
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Below API 28 the helper animates the page out; otherwise the keyboard is closed and
            // the activity finishes with no transition.
            swipeBackHelper.swipeBackward();
        } else {
            cn.bingoogolapple.swipebacklayout.BGAKeyboardUtil.closeKeyboard(this);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onSwipeBackLayoutSlide(float slideOffset) {
    }

    @Override
    public void setTitle(int titleId) {
        // Keeps the custom action bar title in step with the window title whenever initActionBar
        // built one.
        if (titleView != null) {
            titleView.setText(titleId);
        }
        super.setTitle(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
        super.setTitle(title);
    }

    public void showActivity(Class<?> cls) {
        startActivity(new Intent(activity, cls));
    }


    public void showActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        // The bundle's entries become intent extras for the new activity.
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void showProgress() {
        // Any failure while showing the dialog is swallowed, so no progress shows rather than the
        // app crashing.
        try {
            showProgressDialog(getString(R.string.loading));
        } catch (Exception e) {

        }
    }

    @Override
    public void startActivity(Intent intent) {
        // The override means every start from this activity, including showActivity, uses the
        // fade-in transition.
        super.startActivity(intent);
        overridePendingTransition(ANIM_IN, ANIM_HOLD);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(ANIM_IN, ANIM_HOLD);
    }

    public void toast(int tip) {
        AndroidUtils.showToast(this, tip);
    }

}
