/*
 * Loads the system message list page by page into a RecyclerView: swipe-to-refresh reloads page 1
 * and the adapter's load-more hook fetches the next page. pageIndex holds the next page to ask for
 * and only moves after a successful response, so a failed load-more asks for the same page again.
 * Full-screen loading, empty and error states appear only while the list has no items; once data
 * is shown, a failure leaves the list in place. The request handle is kept so onDestroy can cancel
 * it, and tapping the empty text opens the complaint form.
 */
package com.bravedor.reader.ui.help;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravedor.reader.R;
import com.bravedor.reader.adapter.SystemMessageAdapter;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.model.SystemMessage;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.SystemMessageResponse;
import com.bravedor.reader.view.adapter.OnLoadMoreListener;
import com.bravedor.reader.view.adapter.RecyclerViewHelper;

import java.util.List;

import org.apache.http.Header;

/**
 * 系统消息
 */
public class SystemMessageFragment extends LoadingBaseFragment {
    private ApiClient apiClient;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SystemMessageAdapter messageAdapter;
    private com.loopj.android.http.RequestHandle request;
    private TextView emptyView;
    /**
     * Next page to request, counted from 1; set to page + 1 after each success and reset to 1 on
     * refresh.
     */
    private int pageIndex = 1;

    private void loadMessages(final int page) {
        // Without a network the spinner is stopped and the pull gesture re-enabled so the user can
        // try again; no request is sent.
        if (!checkNetwork()) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
            return;
        }

        // Kept so that onDestroy can cancel the call while it is in flight.
        request = apiClient.getSystemMessages(page, new ResponseCallback<SystemMessageResponse>(activity, SystemMessageResponse.class) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                super.onFailure(statusCode, headers, responseString, e);
                // The error screen only replaces an empty list; when items are already shown they
                // stay visible.
                if (shouldShowNetworkError()) {
                    stateView.showError(statusCode, e);
                }
            }

            @Override
            public void onEmpty(SystemMessageResponse result) {
                super.onEmpty(result);
                if (shouldShowNetworkError()) {
                    stateView.showEmpty("暂无记录");
                }
            }

            @Override
            public void onSuccess(SystemMessageResponse result) {
                super.onSuccess(result);
                List<SystemMessage> data = result.getData();
                int total = result.getTotal();
                // Page 1 replaces the data, as on first load or refresh; any later page is
                // appended.
                if (page == 1) {
                    messageAdapter.replaceData(data);
                    // Example: total is 8 and page 1 returns 8 items, so 8 >= 8 and the load-more
                    // footer is hidden because nothing more exists.
                    if (messageAdapter.getData().size() >= total) {
                        messageAdapter.hideLoadMore();
                    }
                } else {
                    messageAdapter.addData(data);
                    messageAdapter.loadMoreComplete();
                    // Example: after appending, the list holds 20 items and total is 20, so the
                    // footer switches to the no-more-data message.
                    if (messageAdapter.getData().size() >= total) {
                        messageAdapter.showNoMoreData();
                    }
                }
                // Derived from the page this callback asked for, so pageIndex names the page after
                // the last one that loaded.
                pageIndex = page + 1;
            }

            @Override
            public void onStart() {
                super.onStart();
                // Only first-page loads lock the pull gesture and show the spinner; load-more
                // relies on the adapter's own footer.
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
                // onFinish follows success, empty and failure alike, so the spinner and loading
                // state are cleared on every outcome.
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
                hideLoadingState();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_system_messager;
    }

    @Override
    protected void showNetworkError() {
        stateView.showNoNetwork();
    }

    @Override
    protected boolean shouldShowNetworkError() {
        // The null check covers calls made before initData has created the adapter.
        return messageAdapter == null || messageAdapter.getItemCount() == 0;
    }

    @Override
    public String getPageName() {
        return "系统消息";
    }

    @Override
    protected void initViews(View contentView) {
        refreshLayout = findView(R.id.swipe_refresh);
        recyclerView = findView(R.id.recyclerview);
        emptyView = findView(R.id.question_tv);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        apiClient = ApiClient.getInstance(activity);
        messageAdapter = new SystemMessageAdapter(activity);
        RecyclerViewHelper.setupLinearList(activity, recyclerView, messageAdapter);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                loadMessages(pageIndex);
            }
        });
        messageAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMessages(pageIndex);
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(TouShuActivity.class);
            }
        });
        // First load asks for page 1, since pageIndex starts at 1.
        loadMessages(pageIndex);
    }

    @Override
    public void onDestroy() {
        // Cancels the last request started, so its callbacks do not reach views after the fragment
        // is gone.
        RequestCanceller.cancel(request);
        super.onDestroy();
    }
}
