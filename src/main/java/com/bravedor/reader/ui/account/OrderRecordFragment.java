/*
 * Shows the user's order records as a paged list with pull-to-refresh and load-more. The shared
 * page field holds the next page to request: refresh and retry reset it to 1, load-more reuses it,
 * and each successful response sets it to the loaded page plus one. A page-1 load replaces the
 * adapter data and can switch stateView to loading, empty or error. Later pages append, and a
 * failing later page reports in the list footer. onDestroy cancels the latest request.
 */
package com.bravedor.reader.ui.account;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.bravedor.reader.R;
import com.bravedor.reader.adapter.OrderRecordAdapter;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.model.OrderRecord;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.OrderRecordResponse;
import com.bravedor.reader.view.adapter.OnLoadMoreListener;
import com.bravedor.reader.view.adapter.RecyclerViewHelper;

import java.util.List;

import org.apache.http.Header;

public class OrderRecordFragment extends LoadingBaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private ApiClient apiClient;
    private OrderRecordAdapter adapter;
    private com.loopj.android.http.RequestHandle loadRequest;
    /**
     * Next page to fetch, starting at 1. It advances only in onSuccess, so after a failure
     * load-more asks for the same page again.
     */
    private int page = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_orderrecord4;
    }

    @Override
    public String getPageName() {
        return "订阅记录";
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = findView(R.id.swipe_refresh);
        recyclerView = findView(R.id.recyclerview);
    }

    @Override
    protected boolean shouldShowNetworkError() {
        // True while nothing is listed. It decides whether a problem replaces the whole screen or
        // stays in the list.
        return adapter == null || adapter.getItemCount() == 0;
    }

    @Override
    protected void showNetworkError() {
        stateView.showNoNetwork();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        apiClient = ApiClient.getInstance(activity);
        adapter = new OrderRecordAdapter(activity);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        RecyclerViewHelper.setupLinearList(activity, recyclerView, adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts from the first page.
                page = 1;
                loadRecords(page);
            }
        });
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Uses the current next-page value; after page 1 succeeds this requests page 2.
                loadRecords(page);
            }
        });
        stateView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the error screen also restarts at page 1.
                page = 1;
                loadRecords(page);
            }
        });

        // Initial load of page 1 when the fragment's data is set up.
        loadRecords(page);
    }

    /**
     * The parameter shadows the field. The callbacks use this captured value, and the field is
     * written only through OrderRecordFragment.this.
     */
    private void loadRecords(final int page) {
        if (!checkNetwork()) {
            // Offline: stops the spinner and re-enables swiping so the user can pull again; no
            // request is made.
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
            return;
        }
        loadRequest = apiClient.getOrderRecords(page, new ResponseCallback<OrderRecordResponse>(activity, OrderRecordResponse.class) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // With an empty list the whole screen shows the error and status code. Otherwise
                // only a later page shows a footer error; a failed page-1 refresh over existing
                // data shows neither.
                if (shouldShowNetworkError()) {
                    stateView.showError(statusCode, throwable);
                } else if (page > 1) {
                    adapter.showLoadError();
                }
            }
            @Override
            public void onError(OrderRecordResponse response) {
                super.onError(response);
                // A server error shows the empty message only when the list has nothing; existing
                // data is left as it is.
                if (shouldShowNetworkError()) {
                    stateView.showEmpty("暂无记录");
                }
            }
            @Override
            public void onSuccess(OrderRecordResponse response) {
                super.onSuccess(response);
                List<OrderRecord> list = response.getData();
                int total = response.getTotal();
                // Page 1 replaces the data and hides load-more once it holds the total, e.g. 12
                // items with total 12.
                if (page == 1) {
                    adapter.replaceData(list);
                    if(adapter.getData().size() >= total){
                        adapter.hideLoadMore();
                    }

                } else {
                    // Later pages are appended before the load-more row is reset.
                    adapter.addData(list);
                    adapter.loadMoreComplete();

                    Log.v("VVVV",""+"mAdapter.getItemCount()"+adapter.getItemCount());
                    // getItemCount counts the load-more row too: with total 20 and 20 items after
                    // page 2 it is 21, so this fires.
                    if (adapter.getItemCount() > total) {
                        adapter.showNoMoreData();
                    }
                }
                // For example, loading page 3 sets the next page to 4.
                OrderRecordFragment.this.page = page + 1;
            }
            @Override
            public void onStart() {
                super.onStart();
                // Only page-1 loads show the spinner. Swiping is disabled meanwhile, so a second
                // pull cannot start another page-1 load in parallel.
                if (page == 1) {
                    refreshLayout.setRefreshing(true);
                    refreshLayout.setEnabled(false);
                    if (shouldShowNetworkError()) {
                        showLoadingState();
                    }
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, for any page, restoring the swipe control and
                // hiding the loading state.
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
                hideLoadingState();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels only the most recent request, since each load replaces loadRequest.
        RequestCanceller.cancel(loadRequest);
        super.onDestroy();
    }
}
