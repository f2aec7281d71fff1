/*
 * Lists the user's reply records in a paged RecyclerView with pull-to-refresh, load-more, and
 * retry from the state view. Each request goes through loadRecords(pageNumber). Page 1 replaces
 * the adapter's rows and any later page appends to them. A successful response moves the page
 * field on, and the load-more listener reads it. Refresh and retry set page back to 1 first. The
 * adapter's emptiness decides whether loading, empty and error states take over the whole screen
 * or are left to the list.
 */
package com.bravedor.reader.ui.account;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.R;
import com.bravedor.reader.adapter.ReplyRecordAdapter;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.model.HuiFuRecord;
import com.bravedor.reader.response.HuiFuResponse;
import com.bravedor.reader.view.adapter.RecyclerViewHelper;
import com.bravedor.reader.view.adapter.OnLoadMoreListener;

import java.util.List;

import org.apache.http.Header;

public class HuiFuRecordFragment extends LoadingBaseFragment {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ReplyRecordAdapter adapter;
    private ApiClient apiClient;
    /**
     * Shared by the three load triggers; only onResponse advances it, so a failed load-more
     * repeats the same page next time.
     */
    private int page = 1;
    private RequestHandle loadRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_huifi4;
    }

    @Override
    protected void showNetworkError() {
        stateView.showNoNetwork();
    }

    @Override
    protected boolean shouldShowNetworkError() {
        // Drives both the network-error decision and whether the full-screen loading, empty or
        // error views are used.
        return adapter == null || adapter.getItemCount() == 0;
    }

    @Override
    public String getPageName() {
        return "我的书评";
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = findView(R.id.swipe_refresh);
        recyclerView = findView(R.id.recyclerview);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        apiClient = ApiClient.getInstance(activity);
        adapter = new ReplyRecordAdapter(activity);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        RecyclerViewHelper.setupLinearList(activity, recyclerView, adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always reloads from page 1, so the first-page branch in
                // onResponse replaces the rows.
                page = 1;
                loadRecords(page);
            }
        });

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadRecords(page);
            }
        });

        stateView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry likewise restarts at page 1 after a full-screen error.
                page = 1;
                loadRecords(page);
            }
        });

        loadRecords(page);
    }

    @Override
    public void onDestroy() {
        RequestCanceller.cancel(loadRequest);
        super.onDestroy();
    }

    private void loadRecords(final int pageNumber) {
        if (!checkNetwork()) {
            // Without network, the refresh spinner is stopped and pulling is re-enabled, since no
            // callback will run to do it.
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
            return;
        }

        loadRequest = apiClient.fetchHuiFuRecords(pageNumber, new ResponseCallback<HuiFuResponse>(activity, HuiFuResponse.class) {
            @Override
            public void onStart() {
                super.onStart();
                // A first-page load shows the swipe spinner and blocks further pulls; the
                // full-screen loader appears only if no rows exist yet.
                if (pageNumber == 1) {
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
                // Runs for every page, successful or not, restoring the refresh controls.
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
                hideLoadingState();
            }

            @Override
            public void onResponse(HuiFuResponse response) {
                super.onResponse(response);
                List<HuiFuRecord> records = response.getData();
                int total = response.getTotal();

                // Example with total 25 and pages of 10: page 1 gives 10, so load-more stays; page
                // 2 makes 20; page 3 makes 25 ≥ 25, which calls showNoMoreData. Had page 1
                // returned all 25, the footer would have been hidden instead.
                if (pageNumber == 1) {
                    adapter.replaceData(records);
                    if (adapter.getData().size() >= total) {
                        adapter.hideLoadMore();
                    }
                } else {
                    adapter.addData(records);
                    adapter.loadMoreComplete();
                    if (adapter.getData().size() >= total) {
                        adapter.showNoMoreData();
                    }
                }

                // Set from pageNumber, so a late first-page response resets paging to 2 regardless
                // of earlier load-mores.
                page = pageNumber + 1;
            }

            @Override
            public void onEmptyResult(HuiFuResponse response) {
                super.onEmptyResult(response);
                // With rows already shown, an empty result leaves them and shows nothing.
                if (shouldShowNetworkError()) {
                    stateView.showEmpty("暂无记录");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only an empty list gets the full-screen error; a failed load-more leaves the
                // footer and page as they were.
                if (shouldShowNetworkError()) {
                    stateView.showError(statusCode, throwable);
                }
            }
        });
    }

}
