/*
 * Shows a pull-to-refresh list of gift-coin records fetched through ApiClient. initData builds the
 * adapter, wires both the swipe gesture and the state view's retry button to loadZengBiRecords,
 * then loads once. Each request's callbacks lock the refresh control while it runs and release it
 * in onFinish. The full-page loading and empty states appear only while the adapter holds no rows,
 * so a refresh over existing data keeps the list on screen. The latest request handle is kept so
 * onDestroy can cancel it.
 */
package com.bravedor.reader.ui.account;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravedor.reader.R;
import com.bravedor.reader.adapter.GiftCoinAdapter;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.model.ZengBi;
import com.bravedor.reader.response.ZengBiResponse;
import com.bravedor.reader.view.adapter.RecyclerViewHelper;

import java.util.List;

/**
 * 赠币记录
 */

public class GiftRecordFragment extends LoadingBaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private ApiClient apiClient;
    private GiftCoinAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_zengbi4;
    }

    @Override
    protected void showNetworkError() {
        stateView.showNoNetwork();
    }

    @Override
    protected boolean shouldShowNetworkError() {
        // True when the adapter is not yet built or has no rows; the request callbacks reuse this
        // check to decide whether to show the full-page loading state or the empty message, so
        // with 5 rows listed neither replaces the list.
        return adapter == null || adapter.getItemCount() == 0;
    }

    @Override
    public String getPageName() {
        return "赠币记录";
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = findView(R.id.swipe_refresh);
        recyclerView = findView(R.id.recyclerview);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The client and adapter only exist after this runs, which is why shouldShowNetworkError
        // tolerates a null adapter.
        apiClient = ApiClient.getInstance(activity);
        adapter = new GiftCoinAdapter(activity);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        RecyclerViewHelper.setupLinearList(activity, recyclerView, adapter);


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadZengBiRecords();
            }
        });

        stateView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadZengBiRecords();
            }
        });

        loadZengBiRecords();
    }

    /**
     * Holds only the most recent request; each load overwrites it, so onDestroy cancels just the
     * last one started.
     */
    private com.loopj.android.http.RequestHandle requestHandle;

    @Override
    public void onDestroy() {
        RequestCanceller.cancel(requestHandle);
        super.onDestroy();
    }

    private void loadZengBiRecords() {
        // Offline: stop the spinner a swipe may have started and keep the gesture enabled so the
        // user can pull again.
        if (!checkNetwork()) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
            return;
        }
        requestHandle = apiClient.getZengBiList(new ResponseCallback<ZengBiResponse>(activity, ZengBiResponse.class) {
            @Override
            public void onSuccess(ZengBiResponse baseRes) {
                if (baseRes.Success) {
                    List<ZengBi> list = baseRes.getData();
                    // The adapter is given the list even when it is null or empty, and the empty
                    // message is then shown over it.
                    adapter.replaceData(list);
                    if (list == null || list.size() == 0) {
                        stateView.showEmpty("暂无记录");
                    }
                }
            }

            @Override
            public void onFailure(ZengBiResponse baseRes) {
                super.onFailure(baseRes);
                // A failed load shows the empty message only when nothing is listed; rows from an
                // earlier load stay visible.
                if (shouldShowNetworkError()) {
                    stateView.showEmpty("暂无记录");
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                refreshLayout.setRefreshing(true);
                // Disabling the layout blocks a second swipe from starting another request while
                // this one runs; onFinish re-enables it whatever the outcome.
                refreshLayout.setEnabled(false);
                if (shouldShowNetworkError()) {
                    showLoadingState();
                }
            }

            @Override
            public void onFinish() {
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
                hideLoadingState();
            }
        });
    }

}
