/*
 * Shows the user's charge records as a paged RecyclerView with pull-to-refresh and load-more.
 * Every load goes through loadRecords(pageNumber). Page 1 replaces the adapter's data and later
 * pages append to it, and a successful response advances the shared page field to the next page
 * number. The load-more listener reads page directly, while refresh first resets it to 1. Whether
 * the adapter is empty, via shouldShowNetworkError, decides whether the full-screen state view or
 * only the list footer reports loading, emptiness and errors.
 */
package com.bravedor.reader.ui.account;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.R;
import com.bravedor.reader.adapter.ChargeRecordAdapter;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.model.ChargeRecord;
import com.bravedor.reader.response.ChargeRecordResponse;
import com.bravedor.reader.view.adapter.RecyclerViewHelper;
import com.bravedor.reader.view.adapter.OnLoadMoreListener;

import java.util.List;

import org.apache.http.Header;

public class ChargeRecordFragment extends LoadingBaseFragment {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ChargeRecordAdapter adapter;
    /**
     * Holds the next page to request. It starts at 1 and advances only on a successful response,
     * so a failed load-more asks for the same page again.
     */
    private int page = 1;
    private ApiClient apiClient;
    private RequestHandle loadRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chargerecord4;
    }

    @Override
    protected void showNetworkError() {
        stateView.showNoNetwork();
    }

    @Override
    protected boolean shouldShowNetworkError() {
        // True while the list has no rows; then errors and loading use the full-screen state view
        // rather than the footer.
        return adapter == null || adapter.getItemCount() == 0;
    }

    @Override
    public String getPageName() {
        return "充值记录";
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = findView(R.id.swipe_refresh);
        recyclerView = findView(R.id.recyclerview);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        apiClient = ApiClient.getInstance(activity);
        adapter = new ChargeRecordAdapter(activity);
        RecyclerViewHelper.setupLinearList(activity, recyclerView, adapter);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, which replaces the list instead of appending to
                // it; a load-more still pending is dropped.
                RequestCanceller.cancel(loadRequest);
                adapter.loadMoreComplete();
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

        loadRecords(page);
    }

    @Override
    public void onDestroy() {
        // Cancels the in-flight page request so its callbacks do not reach the destroyed views.
        RequestCanceller.cancel(loadRequest);
        super.onDestroy();
    }

    private void loadRecords(final int pageNumber) {
        if (!checkNetwork()) {
            // Without network, the no-network screen appears only when the list is empty; rows
            // already shown stay, with no message.
            if (shouldShowNetworkError()) {
                stateView.showNoNetwork();
            }
            return;
        }

        // The second argument is a fixed 1 for every page; the callback captures pageNumber so
        // each response knows which page it answers.
        loadRequest = apiClient.fetchChargeRecords(pageNumber, 1, new ResponseCallback<ChargeRecordResponse>(activity, ChargeRecordResponse.class) {

            @Override
            public void onStart() {
                super.onStart();
                // Only a first-page load shows the swipe spinner and disables the layout, so
                // another pull cannot start meanwhile; the full-screen loading state appears only
                // when there are no rows yet.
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
                // Runs for every page, so the spinner stops and pull-to-refresh is re-enabled
                // whether the load succeeded or failed.
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
                hideLoadingState();
            }

            @Override
            public void onEmptyResult(ChargeRecordResponse response) {
                super.onEmptyResult(response);
                // An empty result shows the empty message only if the list has no rows, so
                // existing rows are kept.
                if (shouldShowNetworkError()) {
                    stateView.showEmpty("暂无记录");
                }
            }

            @Override
            public void onResponse(ChargeRecordResponse response) {
                super.onResponse(response);
                List<ChargeRecord> records = response.getData();
                int total = response.getTotal();
                // Example with total 45 and 20 rows per page: page 1 replaces data (20 < 45, so
                // load-more stays); page 2 appends to 40; page 3 appends 5 to reach 45, so
                // showNoMoreData is called. If page 1 already holds everything, the footer is
                // hidden instead.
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

                // Set from the page just loaded rather than incremented, so a refresh that
                // finished at page 1 leaves page at 2.
                page = pageNumber + 1;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // An empty list gets the full-screen error. With rows shown, only a failed
                // load-more marks the footer, and a failed refresh leaves the rows untouched.
                if (shouldShowNetworkError()) {
                    stateView.showError(statusCode, throwable);
                } else if (pageNumber > 1) {
                    adapter.showLoadError();
                }
            }
        });
    }

}
