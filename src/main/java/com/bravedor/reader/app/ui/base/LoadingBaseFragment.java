/*
 * Base fragment for screens hosted by a BaseActivity: it nests the subclass's view beneath a state
 * view in a shared RelativeLayout. It adds helpers for a reusable progress dialog, toasts, network
 * checks, activity launches and image loading. onCreateView builds the root from fragment_base,
 * sends retry clicks to onRetryClick, adds the content at full size and calls initViews.
 * onActivityCreated then stores the host and runs initData unless initialized is true. The dialog,
 * toast and launch helpers rely on activity, so they belong after onActivityCreated.
 */
package com.bravedor.reader.app.ui.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravedor.reader.R;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.ImageLoaderUtils;
import com.bravedor.reader.view.EmptyViewHelper;

public abstract class LoadingBaseFragment extends Fragment {
    public Boolean initialized = false;
    protected LayoutInflater inflater;
    protected View contentView;

    protected BaseActivity activity;

    /**
     * Created on the first showProgressDialog call and kept, so later calls only change the
     * message and show it again.
     */
    private ProgressDialog progressDialog;

    protected EmptyViewHelper stateView;


    protected abstract void initViews(View rootView);

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract int getLayoutId();

    protected View createContentView() {
        return null;
    }

    protected void showToastResource(int resId) {
        AndroidUtils.showToast(activity, resId);
    }

    public String getPageName() {
        // The default name is empty; a non-empty one comes only from a subclass override.
        return "";
    }

    @SuppressWarnings("unchecked")
    protected <T> T findView(int id) {
        return (T) contentView.findViewById(id);
    }

    protected void openActivity(Class<?> clazz) {
        startActivity(new Intent(activity, clazz));
    }

    protected void openActivityWithExtras(Class<?> clazz, Bundle extras) {
        Intent intent = new Intent(activity, clazz);
        intent.putExtras(extras);
        startActivity(intent);
    }

    protected void showProgressDialog(String message) {
        // Does nothing before onActivityCreated has set activity, or once the host is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The first call builds the dialog through AndroidUtils; later calls reuse it with the new
        // message.
        if (progressDialog == null) progressDialog = AndroidUtils.showProgressDialog(activity, null, message);
        else {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    protected void showLoadingDialog() {
        showProgressDialog(getString(R.string.loading));
    }

    protected void dismissLoadingDialog() {
        // Same guard as showProgressDialog; if no dialog was ever created, there is nothing to
        // dismiss.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (progressDialog != null) progressDialog.dismiss();
    }

    protected void showToast(String msg) {
        AndroidUtils.showText(activity, msg);
    }

    protected boolean checkNetwork() {
        // When offline, shouldShowNetworkError picks between showNetworkError and a direct toast;
        // both defaults show network_unavailable.
        boolean networkConnected = AndroidUtils.isNetworkConnected(activity);
        if (!networkConnected) {
            if (shouldShowNetworkError()) showNetworkError();
            else showToastResource(R.string.network_unavailable);
        }
        return networkConnected;
    }

    protected boolean shouldShowNetworkError() {
        return true;
    }

    protected void showNetworkError() {
        showToastResource(R.string.network_unavailable);
    }

    protected void onRetryClick() {
        showLoadingState();
    }

    protected void setEmptyMessage(CharSequence message) {
        // stateView exists only after onCreateView, so this must not be called earlier.
        stateView.setMessage(message);
    }

    protected void showLoadingState() {
        stateView.showLoading();
    }


    protected void hideLoadingState() {
        stateView.hideLoading();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        this.getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.hold);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        this.getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.hold);
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
        inflater = inf;
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_base, container, false);
        View emptyView = rootView.findViewById(R.id.vempty);
        stateView = new EmptyViewHelper(emptyView);
        stateView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClick();
            }
        });
        int layoutId = getLayoutId();
        contentView = createContentView();
        if (layoutId > 0) contentView = inflater.inflate(layoutId, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.addView(contentView, 0, lp);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException unless the host activity is a BaseActivity.
        activity = (BaseActivity) getActivity();

        if (!initialized) {
            initData(savedInstanceState);
        }
    }


    /**
     * 加载图片
     */
    protected void loadImage(String imageURL, ImageView imageView) {
        // An empty URL shows the empty_photo placeholder, so the view never keeps a previous
        // image.
        if (AndroidUtils.isEmpty(imageURL)) {
            imageView.setImageResource(R.drawable.empty_photo);
        } else {
            ImageLoaderUtils.displayImage(imageURL, imageView);
        }
    }

    /**
     * 如果不为空才去加载图片
     */
    protected void loadImageIfNotEmpty(String imageURL, ImageView imageView) {
        if (AndroidUtils.isEmpty(imageURL)) {
            // Unlike loadImage, an empty URL leaves the ImageView as it was, and a non-empty one
            // goes through displayDefaultImage.
            return;
        } else {
            ImageLoaderUtils.displayDefaultImage(imageURL, imageView);
        }
    }

}
