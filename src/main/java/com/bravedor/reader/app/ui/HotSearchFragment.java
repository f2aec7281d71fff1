/*
 * Shows trending search titles as tappable tags and opens a book's details when one is tapped.
 * initData first fills the tags from the response cached under "HOT_SEARCH", so the screen has
 * content at once, and then requests a fresh list. A successful, non-empty result replaces the
 * list, redraws the tags and overwrites the cache with the raw response text. The cache must be
 * set up before either step runs. The request handle is kept so onDestroy can cancel a request
 * still in flight. A network error is shown only while there is nothing, cached or fetched, to
 * display.
 */
package com.bravedor.reader.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.storage.data.CacheStore;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.model.HotSearchItem;
import com.bravedor.reader.response.HotSearchResponse;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.Navigator;
import com.bravedor.reader.widget.FloatLayout;

import java.util.List;

import org.apache.http.Header;

/**
 * 热门搜索列表
 */

public class HotSearchFragment extends LoadingBaseFragment {

    private FloatLayout hotSearchLayout;
    private List<HotSearchItem> hotSearchItems;
    /**
     * One listener serves every tag: it reads the HotSearchItem that renderHotSearch stored as the
     * clicked view's tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HotSearchItem item = (HotSearchItem) v.getTag();
            openBook(item.id, item.booktitle);
        }
    };
    /**
     * Set by fetchHotSearch and cancelled in onDestroy; it is null if no request was made, for
     * example when offline.
     */
    private RequestHandle requestHandle;
    private CacheStore cache;

    private void openBook(long id, String name) {
        Navigator.openBookDetails(activity, id, name);
    }

    public static HotSearchFragment newInstance() {
        return new HotSearchFragment();
    }

    /**
     * Leaves hotSearchItems untouched, so it stays null on a first run, when the cache has no
     * entry, the entry has no data, or the list is empty.
     */
    private void loadCachedHotSearch() {
        HotSearchResponse response = cache.fromJson("HOT_SEARCH", HotSearchResponse.class);
        if (response != null && response.getData() != null) {
            List<HotSearchItem> items = response.getData();
            if (!AndroidUtils.isListEmpty(items)) {
                hotSearchItems = items;
            }
        }
    }


    /**
     * Expects hotSearchItems to be non-null, since size() is called at once; both callers check
     * isListEmpty first. Clearing first keeps a second render, such as cached tags followed by
     * fetched ones, from adding duplicates.
     */
    private void renderHotSearch() {
        hotSearchLayout.removeAllViews();
        int size = hotSearchItems.size();
        HotSearchItem item;
        for (int i = 0; i < size; i++) {
            item = hotSearchItems.get(i);
            View view = inflater.inflate(R.layout.item_search_history, null);
            TextView tvTitle = view.findViewById(R.id.tvtitle);
            tvTitle.setText(item.booktitle);
            // The tag and listener go on the TextView, not the inflated root, so the view passed
            // to onClick is the one that carries the item.
            tvTitle.setTag(item);
            tvTitle.setOnClickListener(itemClickListener);
            hotSearchLayout.addView(view);
        }
    }


    /**
     * Offline, no request is made and requestHandle keeps its old value.
     */
    private void fetchHotSearch() {
        if (!checkNetwork()) {
            return;
        }
        requestHandle = RequestManager.getInstance(activity).requestHotSearch(new ResponseCallback<HotSearchResponse>(activity, HotSearchResponse.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, HotSearchResponse response) {
                super.onSuccess(statusCode, headers, responseString, response);
                // The list is assigned before the emptiness check, so an empty or null result
                // replaces the cached list, and tags already on screen stay as they were.
                if (response.getResult()) {
                    hotSearchItems = response.getData();
                    if (!AndroidUtils.isListEmpty(hotSearchItems)) {
                        renderHotSearch();
                        // The raw JSON text is stored, so loadCachedHotSearch can parse it back
                        // into a HotSearchResponse on the next visit.
                        cache.writeString("HOT_SEARCH", responseString);
                    }

                }
            }

            @Override
            public void onResult(HotSearchResponse response) {
                super.onResult(response);
                // Switches to content whenever a result is delivered, whatever its result flag.
                stateView.showContent();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingState();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // Passes the HTTP status and the cause to the state view, which then shows the
                // error screen in place of the content.
                stateView.showError(statusCode, error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Called after success or failure, so the loading state is always cleared once the
                // request ends.
                hideLoadingState();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hotsearch;
    }

    @Override
    protected void onRetryClick() {
        super.onRetryClick();
        // Retry only fetches again; it does not reload the cache.
        fetchHotSearch();
    }

    @Override
    protected void showNetworkError() {
        stateView.showNoNetwork();
    }

    @Override
    protected boolean shouldShowNetworkError() {
        // True while there is no list or it is empty, so a cached list shows even when offline.
        return hotSearchItems == null || hotSearchItems.isEmpty();
    }

    @Override
    protected void initViews(View view) {
        hotSearchLayout = findView(R.id.vfloatlayout);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must come first: loadCachedHotSearch and the success callback both use cache.
        cache = CacheStore.getInstance(activity);
        loadCachedHotSearch();
        if (!AndroidUtils.isListEmpty(hotSearchItems)) {
            renderHotSearch();
        }
        fetchHotSearch();
    }

    @Override
    public void onDestroy() {
        // Cancelled before super.onDestroy so no callback touches the views after teardown.
        RequestCanceller.cancel(requestHandle);
        super.onDestroy();
    }

}
