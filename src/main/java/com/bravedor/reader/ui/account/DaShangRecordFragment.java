/*
 * Lists reward records page by page in a RecyclerView with pull-to-refresh, load-more, and a retry
 * button on the state view. loadRecords(pageNumber) fetches one page. Page 1 replaces the
 * adapter's data and later pages append, and on success page is set to the number after the one
 * loaded, for the load-more listener to use. The refresh and retry handlers both reset page to 1
 * before loading. Whether the adapter is empty, via shouldShowNetworkError, chooses between the
 * full-screen state view and the in-list footer.
 */
package com.bravedor.reader.ui.account;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.R;
import com.bravedor.reader.adapter.RewardRecordAdapter;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.model.DaShangRecord;
import com.bravedor.reader.response.DaShangResponce;
import com.bravedor.reader.view.adapter.RecyclerViewHelper;
import com.bravedor.reader.view.adapter.OnLoadMoreListener;

import java.util.List;

import org.apache.http.Header;

public class DaShangRecordFragment extends LoadingBaseFragment {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RewardRecordAdapter adapter;
    private ApiClient apiClient;

    /**
     * Next page for load-more. It changes only on success or when refresh or retry resets it to 1,
     * so a failed page is requested again.
     */
    private int page = 1;
    private RequestHandle loadRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dashang3;
    }

    @Override
    protected void showNetworkError() {
        stateView.showNoNetwork();
    }

    @Override
    protected boolean shouldShowNetworkError() {
        // True before the adapter exists or while it holds no rows; that gates the full-screen
        // loading, empty and error states.
        return adapter == null || adapter.getItemCount() == 0;
    }

    @Override
    public String getPageName() {
        return "打赏记录";
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = findView(R.id.swipe_refresh);
        recyclerView = findView(R.id.recyclerview);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        apiClient = ApiClient.getInstance(activity);
        adapter = new RewardRecordAdapter(activity);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        RecyclerViewHelper.setupLinearList(activity, recyclerView, adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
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

        // Retry restarts from page 1, so a reload after a full-screen error rebuilds the list from
        // the start.
        stateView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            // With no network, the spinner left by a pull is stopped and the layout re-enabled so
            // the user can pull again; no request is made.
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
            return;
        }
        loadRequest = apiClient.fetchDaShangRecords(pageNumber, new ResponseCallback<DaShangResponce>(activity, DaShangResponce.class) {
            @Override
            public void onStart() {
                super.onStart();
                // Only page 1 shows the swipe spinner and locks the layout against a second pull;
                // the full-screen loader is used only while the list is empty.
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
                // Runs after every page, successful or not, so the refresh UI is always restored.
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
                hideLoadingState();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Errors are reported only when the list is empty; a failed load-more changes
                // neither the footer nor page.
                if (shouldShowNetworkError()) {
                    stateView.showError(statusCode, throwable);
                }
            }

            @Override
            public void onEmptyResult(DaShangResponce response) {
                super.onEmptyResult(response);
                // The empty message appears only when there are no rows, so an empty later page
                // leaves the list as it was.
                if (shouldShowNetworkError()) {
                    stateView.showEmpty("暂无记录");
                }
            }

            @Override
            public void onResponse(DaShangResponce response) {
                super.onResponse(response);
                List<DaShangRecord> records = response.getData();
                int total = response.getTotal();
                // Example with total 30: if page 1 brings all 30 rows, 30 ≥ 30 and the footer is
                // hidden; if it brings 15, page becomes 2, and that page's 15 rows reach 30 and
                // switch the footer to show that no more data is left.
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

                // The next load-more requests the page after this one; e.g. after page 2, page is
                // 3.
                page = pageNumber + 1;
            }
        });
    }

}
