/*
 * Fetches one ShortStoryResponse through RequestManager.getShortStories and flattens it with
 * buildItems into a single list of typed rows for ShortStoryAdapter. The same row type drives the
 * three-column grid: cover rows take one column, and every other row takes the full width. Each
 * load, whether on start, pull to refresh or retry, cancels the one before and replaces all rows.
 * shouldShowNetworkError, true while the adapter is empty, decides whether loading and errors use
 * the full-page state.
 */
package com.bravedor.reader.ui.common;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravedor.reader.R;
import com.bravedor.reader.adapter.ShortStoryAdapter;
import com.bravedor.reader.adapter.ShortStoryItem;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.model.ShortStoryData;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.ShortStoryResponse;
import com.loopj.android.http.RequestHandle;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 短篇: banners on top, then this week's picks as covers three to a row, the hot stories as text
 * rows and the editors' picks as covers, each section under its heading.
 */
public class ShortStoryFragment extends LoadingBaseFragment {
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ShortStoryAdapter adapter;
    private RequestHandle pendingRequest;

    /**
     * Rows in display order: 4 banner, 3 section heading, 2 cover, 1 text row, 5 gap before a
     * heading.
     */
    private List<ShortStoryItem> buildItems(ShortStoryData data) {
        // For example, two banners, three weekly picks and no hot or editors' lists give rows of
        // type 4, 4, 5, 3, 2, 2, 2: banner, banner, gap, heading and three covers.
        List<ShortStoryItem> items = new ArrayList<>();
        if (data.banner != null) {
            for (SBook book : data.banner) {
                items.add(new ShortStoryItem(4, book));
            }
        }
        // Weekly and editors' picks use type 2, so they fill the grid three to a row. Hot stories
        // use type 1 and span the full width.
        addSection(items, "本周推荐", data.thisWeek, 2);
        addSection(items, "热门短篇", data.hot, 1);
        addSection(items, "编辑推荐", data.commend, 2);
        return items;
    }

    /**
     * An empty or missing list adds no heading.
     */
    private void addSection(List<ShortStoryItem> items, String title, List<SBook> books, int rowType) {
        if (books == null || books.isEmpty()) {
            return;
        }
        // A gap is added only when rows already exist, so the list never starts with one.
        if (!items.isEmpty()) {
            items.add(new ShortStoryItem(5));
        }
        items.add(new ShortStoryItem(3, title));
        for (SBook book : books) {
            items.add(new ShortStoryItem(rowType, book));
        }
    }

    private void loadStories() {
        if (!checkNetwork()) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setEnabled(true);
            return;
        }
        RequestCanceller.cancel(pendingRequest);
        pendingRequest = RequestManager.getInstance(activity).getShortStories(new ResponseCallback<ShortStoryResponse>(activity, ShortStoryResponse.class) {
            @Override
            public void onSuccess(ShortStoryResponse response) {
                // A reply with no data gives an empty list, and so does one whose lists are all
                // missing or empty. Either way the old rows are cleared and the empty state is
                // shown.
                List<ShortStoryItem> items = response.getData() == null ? new ArrayList<ShortStoryItem>() : buildItems(response.getData());
                adapter.replaceData(items);
                if (items.isEmpty()) {
                    stateView.showEmpty("暂无短篇");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                super.onFailure(statusCode, headers, responseString, e);
                // With rows on screen, a failed refresh keeps them, leaving only the log line from
                // super. With no rows, the error fills the page.
                if (shouldShowNetworkError()) {
                    stateView.showError(statusCode, e);
                }
            }

            @Override
            public void onStart() {
                swipeRefresh.setRefreshing(true);
                swipeRefresh.setEnabled(false);
                // The full-page loading state appears only when there is nothing to show. A
                // refresh over existing rows shows just the spinner.
                if (shouldShowNetworkError()) {
                    showLoadingState();
                }
            }

            @Override
            public void onFinish() {
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setEnabled(true);
                if (!shouldShowNetworkError()) {
                    hideLoadingState();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_short_story;
    }

    @Override
    public String getPageName() {
        return "短篇";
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
        loadStories();
    }

    @Override
    protected void initViews(View rootView) {
        swipeRefresh = findView(R.id.swipe_refresh);
        recyclerView = findView(R.id.recyclerview);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        adapter = new ShortStoryAdapter(activity);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Covers take one of the three columns, every other row the full width. Set after
        // setAdapter, which installs the adapter's own lookup.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // For example, in the rows 4, 5, 3, 2, 2, 2, each type-2 position returns 1 so the
                // three covers share one row. The banner, gap and heading each return 3.
                return adapter.getItemViewType(position) == 2 ? 1 : 3;
            }
        });
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadStories();
            }
        });
        // The first load runs on creation; pull to refresh and onRetryClick call the same method.
        loadStories();
    }

    @Override
    public void onDestroy() {
        // Cancels a load that is still pending, so its reply is not handled after the page is
        // gone.
        RequestCanceller.cancel(pendingRequest);
        super.onDestroy();
    }
}
