/*
 * Base fragment that places each subclass's own view inside a shared RelativeLayout, which also
 * holds a state view for loading and retry. onCreateView inflates that root, routes retry clicks
 * to onRetryClick, inserts the content view at full size, then calls initViews. onActivityCreated
 * later stores the host as context and calls initData unless initialized is true. Nothing here
 * sets initialized, so subclasses must do it themselves. context stays null until
 * onActivityCreated.
 */
package com.bravedor.reader.app.ui.base;

import android.content.Context;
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

public abstract class ContextBaseFragment extends Fragment {
    public Boolean initialized = false;
    protected LayoutInflater inflater;
    protected View contentView;

    protected Context context;

    protected EmptyViewHelper stateView;


    protected abstract void initViews(View rootView);

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract int getLayoutId();

    protected View createContentView() {
        return null;
    }

    protected void showToastResource(int resId) {
        AndroidUtils.showToast(context, resId);
    }


    @SuppressWarnings("unchecked")
    protected <T> T findView(int id) {
        // Searches only inside contentView, so it works only after onCreateView and cannot reach
        // views in the state view; the cast is unchecked, so a wrong target type fails at the
        // caller's assignment.
        return (T) contentView.findViewById(id);
    }


    protected boolean checkNetwork() {
        // Returns the connection state. When offline, shouldShowNetworkError decides between
        // showNetworkError and a plain toast; both defaults show the network_unavailable string.
        boolean networkConnected = AndroidUtils.isNetworkConnected(context);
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

    protected void showLoadingState() {
        stateView.showLoading();
    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The fade-in/hold transition is applied right after launch, so getActivity() must be
        // attached here.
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
        // A positive layout id wins over createContentView's result. Inflating with no parent
        // drops the layout's own root params, so lp below sets the match-parent size instead.
        if (layoutId > 0) contentView = inflater.inflate(layoutId, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 puts the content first, so the state view from fragment_base is drawn above it.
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
        context = getActivity();
        if (!initialized) {
            initData(savedInstanceState);
        }
    }
}
