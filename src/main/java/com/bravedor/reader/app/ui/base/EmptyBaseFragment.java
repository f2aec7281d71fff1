/*
 * Base fragment that puts a subclass's own view under a state view inside a shared RelativeLayout,
 * and offers toast, network-check and activity-launch helpers. onCreateView builds the root from
 * fragment_base, sends retry clicks to onRetryClick, adds the content at full size, then calls
 * initViews. onActivityCreated then stores the host activity and calls initData unless initialized
 * is true. Helpers that use activity need onActivityCreated to have run first, and nothing here
 * sets initialized.
 */
package com.bravedor.reader.app.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravedor.reader.R;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.view.EmptyViewHelper;

public abstract class EmptyBaseFragment extends Fragment {
    public Boolean initialized = false;
    protected LayoutInflater inflater;
    protected View contentView;

    protected Activity activity;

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


    @SuppressWarnings("unchecked")
    protected <T> T findView(int id) {
        // Searches contentView only, so call it after onCreateView; the unchecked cast means a
        // wrong type fails at the caller.
        return (T) contentView.findViewById(id);
    }

    protected void openActivity(Class<?> clazz) {
        // Goes through the overridden startActivity below, so this launch also gets the fade-in
        // transition.
        startActivity(new Intent(activity, clazz));
    }


    protected boolean checkNetwork() {
        // When offline, shouldShowNetworkError chooses between showNetworkError and a direct
        // toast; both defaults show network_unavailable.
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
        // Default retry only switches the state view to loading and starts no reload itself.
        showLoadingState();
    }

    protected void showLoadingState() {
        stateView.showLoading();
    }


    protected void hideLoadingState() {
        stateView.showContent();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // getActivity() must be non-null here, because the transition is applied after the launch
        // call.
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
        // A positive layout id replaces createContentView's result. With no parent passed, lp sets
        // the size instead of the layout's own root params.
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
        activity = getActivity();
        if (!initialized) {
            initData(savedInstanceState);
        }
    }
}
