/*
 * Variant of BaseActivity for screens that use a presenter. onCreate calls initPresenter after the
 * exit receiver is registered and before the layout is inflated, then initView and initData. It
 * sets up no action bar, and by default initStatusBar does nothing. Swipe-back, the progress
 * dialog, the network toast, fade transitions and stats tracking work as in BaseActivity, except
 * that the finishing swipe animates on every Android version and hideProgress dismisses without
 * first checking isShowing.
 */
package com.bravedor.reader.app.ui.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper;

import com.tencent.stat.StatService;
import com.bravedor.reader.R;
import com.bravedor.reader.app.other.AppExitReceiver;
import com.bravedor.reader.util.AndroidUtils;

public abstract class BaseActivity2 extends AppCompatActivity implements BGASwipeBackHelper.Delegate {
    private AppExitReceiver exitReceiver = null;
    protected AppCompatActivity activity;
    protected BGASwipeBackHelper swipeBackHelper;
    public static final int ANIM_IN = R.anim.abc_fade_in;
    public static final int ANIM_OUT = R.anim.abc_fade_out;
    public static final int ANIM_HOLD = R.anim.hold;
    private ProgressDialog progressDialog;
    /**
     * Nothing here assigns it, so setTitle changes it only if a subclass sets it.
     */
    protected TextView titleView;

    private void registerExitReceiver() {

        // The app-wide exit signal closes the activity through closeActivity; the receiver is
        // unregistered in onDestroy.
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
        swipeBackHelper.setSwipeBackThreshold(0.3f);
        swipeBackHelper.setIsNavigationBarOverlap(false);
    }


    /**
     * Empty by default; subclasses override it to style the status bar, and it runs before the
     * content view is set.
     */
    protected void initStatusBar(Window window) {

    }

    protected void showProgressDialog(String message) {
        if (isFinishing()) {
            return;
        }
        // Created on first use with activity, which onCreate sets; later calls reuse the same
        // dialog and change only its message.
        if (progressDialog == null) {
            progressDialog = AndroidUtils.showProgressDialog(activity, null, message);
        } else {
            progressDialog.setMessage(message);
            progressDialog.show();
        }

    }
    protected boolean checkNetwork(boolean showTip) {
        boolean connected = AndroidUtils.isNetworkConnected(this);
        if (showTip && !connected) {
            // The toast appears only when showTip is true and the device is offline.
            showToast(R.string.network_unavailable);
        }
        return connected;
    }


    protected abstract int getLayoutId();

    protected void showToast(int tip) {
        AndroidUtils.showToast(this, tip);
    }

    protected abstract void initView();

    protected abstract void initData();

    /**
     * Called before the content view exists, so a presenter set up here must not look up views.
     */
    protected abstract void initPresenter();

    protected void closeActivity() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(ANIM_HOLD, ANIM_OUT);
    }

    public void hideProgress() {
        if (isFinishing()) {
            return;
        }
        // Skipped while finishing; otherwise the dialog is dismissed if it was ever created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean isSupportSwipeBack() {
        return true;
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
        // An exception in any step is thrown on, as a crash, rather than leave the screen half
        // set up.
        try {
            initStatusBar(getWindow());
            registerExitReceiver();
            activity = this;
            // activity is already assigned, so the presenter may use it as a context.
            initPresenter();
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
        unregisterExitReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        // Unlike BaseActivity, the swipe animation runs whatever the API level.
        swipeBackHelper.swipeBackward();
    }

    @Override
    public void onSwipeBackLayoutSlide(float slideOffset) {
    }

    @Override
    public void setTitle(int titleId) {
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
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void showProgress() {
        try {
            showProgressDialog(getString(R.string.loading));
        } catch (Exception e) {

        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(ANIM_IN, ANIM_HOLD);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(ANIM_IN, ANIM_HOLD);
    }
}
