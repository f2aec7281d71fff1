/*
 * Loads the list page by page through RequestManager.getReadingBooks, with currentPage as the next
 * page to request. Page 1 comes from the first load, pull to refresh and retry, and it replaces
 * the adapter's data. Later pages come from the adapter's load-more and are appended. Each load
 * cancels pendingRequest first, so only one request is live at a time. shouldShowNetworkError,
 * which is true while the list is empty, decides whether states go to the full-page stateView or
 * to the adapter's footer.
 */
package com.bravedor.reader.ui.common;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravedor.reader.R;
import com.bravedor.reader.adapter.BookStateAdapter;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.BooksResponse;
import com.bravedor.reader.view.adapter.OnLoadMoreListener;
import com.bravedor.reader.view.adapter.RecyclerViewHelper;
import com.loopj.android.http.RequestHandle;

import org.apache.http.Header;

/**
 * 大家都在读: the books most read now, paged, opening the book details on tap. Reached from the
 * discover page and from the empty bookshelf.
 */
public class ReadingFragment extends LoadingBaseFragment {
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private BookStateAdapter adapter;

    /**
     * Next page to request; it moves on only after a page has loaded.
     */
    private int currentPage = 1;
    private RequestHandle pendingRequest;
    private RequestManager bookApi;

    /**
     * The callback keeps its own pageIndex, so each reply is handled as the page it asked for.
     */
    private void loadBooks(final int pageIndex) {
        // With no network the refresh spinner is reset here, because no request starts and no
        // onFinish will reset it.
        if (!checkNetwork()) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setEnabled(true);
            return;
        }
        // Cancelling the older request stops a stale load-more reply from being appended after a
        // refreshed page 1.
        RequestCanceller.cancel(pendingRequest);
        pendingRequest = bookApi.getReadingBooks(pageIndex, new ResponseCallback<BooksResponse>(activity, BooksResponse.class) {
            @Override
            public void onSuccess(BooksResponse response) {
                if (pageIndex == 1) {
                    adapter.replaceData(response.getData());
                    // For example, a total of 25 with 20 rows on page 1 keeps load-more. A total
                    // of 15 with 15 rows hides it.
                    if (adapter.getData().size() >= response.getTotal()) {
                        adapter.hideLoadMore();
                    }
                } else {
                    adapter.addData(response.getData());
                    adapter.loadMoreComplete();
                    // For example, 20 rows plus 5 against a total of 25 reaches the total, so the
                    // no-more footer replaces load-more.
                    if (adapter.getData().size() >= response.getTotal()) {
                        adapter.showNoMoreData();
                    }
                }
                // currentPage moves on only after a page has loaded. A failed page leaves it as it
                // was, so the next try requests the same page.
                currentPage = pageIndex + 1;
            }

            @Override
            public void onEmptyResult(BooksResponse response) {
                // An empty first page clears the old rows and shows the empty state. An empty
                // later page only ends load-more.
                if (pageIndex == 1) {
                    adapter.clearData();
                    stateView.showEmpty("暂无书籍");
                } else {
                    adapter.showNoMoreData();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                super.onFailure(statusCode, headers, responseString, e);
                // With nothing on screen the error fills the page. With rows shown, only the
                // load-more footer reports the error.
                if (shouldShowNetworkError()) {
                    stateView.showError(statusCode, e);
                } else {
                    adapter.showLoadError();
                }
            }

            @Override
            public void onStart() {
                // Only a page-1 load shows the spinner and locks pull to refresh; a load-more
                // leaves both alone.
                if (pageIndex == 1) {
                    swipeRefresh.setRefreshing(true);
                    swipeRefresh.setEnabled(false);
                    if (shouldShowNetworkError()) {
                        showLoadingState();
                    }
                }
            }

            @Override
            public void onFinish() {
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setEnabled(true);
                // The loading state is hidden only once rows exist. An empty list keeps whatever
                // empty or error state stateView was given.
                if (!shouldShowNetworkError()) {
                    hideLoadingState();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reading;
    }

    @Override
    public String getPageName() {
        return "大家都在读";
    }

    @Override
    protected void showNetworkError() {
        stateView.showNoNetwork();
    }

    @Override
    protected boolean shouldShowNetworkError() {
        return adapter == null || adapter.getItemCount() == 0;
    }

    @Override
    protected void onRetryClick() {
        currentPage = 1;
        loadBooks(currentPage);
    }

    @Override
    protected void initViews(View rootView) {
        swipeRefresh = findView(R.id.swipe_refresh);
        recyclerView = findView(R.id.recyclerview);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        bookApi = RequestManager.getInstance(activity);
        adapter = new BookStateAdapter(activity);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        RecyclerViewHelper.setupLinearList(activity, recyclerView, adapter);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadBooks(currentPage);
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                loadBooks(currentPage);
            }
        });
        loadBooks(currentPage);
    }

    @Override
    public void onDestroy() {
        RequestCanceller.cancel(pendingRequest);
        super.onDestroy();
    }
}
