/*
 * Lists library books page by page in a RecyclerView, filtered by the six ids held in choiceIds.
 * reloadBooks and the chip, retry and refresh handlers all go through loadBooks. loadBooks cancels
 * any request still running and sends a new one through the parent ChoiceFragment's httpClient.
 * Its callbacks replace or append adapter data, advance the page field while more rows remain, and
 * cache the raw first page. setFilters rebuilds a row of removable filter chips from a Classify
 * map; tapping a chip zeroes its id, clears the matching group in the parent's filter view and
 * reloads from page 1. initData must run before any load, because it sets host and adapter.
 */
package com.bravedor.reader.ui.booklibrary;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.R;
import com.bravedor.reader.adapter.BookStateAdapter;
import com.bravedor.reader.app.ui.base.ContextBaseFragment;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.model.Classify;
import com.bravedor.reader.response.BooksResponse;
import com.bravedor.reader.view.adapter.OnLoadMoreListener;
import com.bravedor.reader.view.adapter.RecyclerViewHelper;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class BookLibraryFragment extends ContextBaseFragment {
    /**
     * Parent fragment, set in initData; loadBooks reads its httpClient and classifyCache, so no
     * load may start before it is set.
     */
    ChoiceFragment host;
    private RecyclerView listView;
    private BookStateAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private RequestHandle request;
    private List<SBook> books;
    /**
     * Next page to request. onSuccess sets it to one past the page just loaded only while fewer
     * rows than the total are shown, so the load-more listener fetches nothing until a first page
     * has succeeded with rows left.
     */
    private int page = 1;
    private int statusType;
    private int classifyType, sortType, languageType, formType, rangeType, wordCountType;
    LayoutInflater choiceInflater;
    private LinearLayout choiceLayout;
    private TextView choiceMoreText;
    /**
     * Keys looked up in the Classify map; index i of this array is also the index in choiceIds,
     * and so the argument position in loadBooks.
     */
    String[] defaultChoices = new String[]{"cate", "rank", "update", "len", "status", "other",

    };
    /**
     * Current filter ids in loadBooks argument order: classify, sort, language, form, range, word
     * count; 0 means no filter at that position.
     */
    int[] choiceIds = new int[6];

    public static BookLibraryFragment newInstance() {
        return new BookLibraryFragment();
    }

    private void loadBooks(final int page, final int classifyId, final int sortId, final int languageId, final int formId, final int rangId, final int wordCountId) {

        // Without a network nothing is sent, but the swipe spinner is stopped and re-enabled so
        // the user can pull again.
        if (!checkNetwork()) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setEnabled(true);
            return;
        }
        // Only one request runs at a time, so a late response for old filters or an old page
        // cannot replace or append to the list after a newer one.
        RequestCanceller.cancel(request);
        request = host.httpClient.requestBooks(page, classifyId, sortId, languageId, formId, rangId, wordCountId, new ResponseCallback<BooksResponse>(context, BooksResponse.class) {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(BooksResponse response) {
                super.onSuccess(response);
                List<SBook> books = response.getData();
                // page here is the parameter captured for this request, not the field, so a later
                // change to the field cannot turn a first-page result into an append.
                if (page == 1) {
                    BookLibraryFragment.this.books = books;
                    adapter.replaceData(BookLibraryFragment.this.books);
                } else {
                    adapter.addData(books);
                }
                // Example with total 45 and 20 rows per response: page 1 leaves 20 rows and the
                // field becomes 2; page 2 leaves 40 and the field becomes 3; page 3 leaves 45,
                // reaching the total, so the no-more-data footer shows and the field stays 3.
                if (adapter.getData() != null && adapter.getData().size() >= response.getTotal()) {
                    if (page == 1) {
                        // A first page that already holds everything needs no footer at all.
                        adapter.hideLoadMore();
                    } else {
                        adapter.showNoMoreData();
                    }
                } else if (adapter.getData() != null && adapter.getData().size() < response.getTotal()) {
                    BookLibraryFragment.this.page = page + 1;
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (shouldShowNetworkError()) {
                    stateView.showLoading();
                }
                // This checks the field, not the request's page, so the list is cleared and the
                // spinner locked only while the field is 1, as reloadBooks sets it.
                if (BookLibraryFragment.this.page == 1) {
                    adapter.clearData();
                    swipeRefresh.setRefreshing(true);
                    // Disabling the swipe layout stops a second pull from starting another
                    // first-page load while this one runs; onFinish re-enables it.
                    swipeRefresh.setEnabled(false);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setEnabled(true);
                // Ends the load-more footer's busy state and swaps any loading or state screen
                // back to the list.
                adapter.loadMoreComplete();
                stateView.showContent();
            }

            @Override
            public void onResponse(int code, Header[] headers, String responseString, BooksResponse response) {
                super.onResponse(code, headers, responseString, response);
                // only the unfiltered first page is cached
                if (page == 1 && response.getResult() && classifyId == 0 && sortId == 0 && statusType == 0 && languageId == 0
                        && formId == 0 && rangId == 0 && wordCountId == 0) {
                    // Stores the unparsed response string, not the parsed list, under the
                    // BOOK_LIBRARY key of the host's cache; statusType is read from the field,
                    // while the other checks use this request's arguments.
                    host.classifyCache.writeString("BOOK_LIBRARY", responseString);
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, String responseString, Throwable e) {
                super.onFailure(code, headers, responseString, e);
                // With an empty list the failure takes the whole screen; otherwise the loaded rows
                // stay and only the footer shows the error.
                if (shouldShowNetworkError()) {
                    stateView.showError(code, e);
                } else {
                    adapter.showLoadError();
                }
            }
        });
    }


    /**
     * Adds one chip for each key in choices that the map holds, writing its id into choiceIds at
     * the same index; keys missing from the map leave their id at 0. choices may have at most six
     * entries, the length of choiceIds. With a null map or array no chip is added and the ids are
     * left as they were, but the more text is still updated.
     */
    private void showChoices(final Map<String, Classify> classifies, String[] choices) {
        if (classifies != null && choices != null) {

            for (int i = 0; i < choices.length; i++) {
                choiceIds[i] = 0;
                if (classifies.get(choices[i]) != null) {
                    choiceIds[i] = classifies.get(choices[i]).id;
                    @SuppressWarnings("ResourceType") LinearLayout choiceHead = (LinearLayout) choiceInflater.inflate(R.layout.choice_lib_head, null);
                    final TextView choiceText = choiceHead.findViewById(R.id.choice_lib_tv);
                    // Detaching the TextView from its inflated parent is required before adding it
                    // to choiceLayout, since a view that already has a parent cannot be added to
                    // another ViewGroup.
                    choiceHead.removeAllViews();
                    choiceText.setText(classifies.get(choices[i]).title + "");
                    // The tag carries the chip's index so the click handler knows which filter
                    // position to clear.
                    choiceText.setTag(i);
                    choiceText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removing the chip, zeroing its id and clearing the same group in the
                            // parent's filter view keep the chips, the ids and the filter view in
                            // step before the list reloads from page 1.
                            choiceLayout.removeView(v);
                            updateMoreVisibility();
                            int index = (int) v.getTag();
                            choiceIds[index] = 0;
                            ChoiceFragment parent = (ChoiceFragment) getParentFragment();
                            parent.filterView.clearGroup(index);
                            loadBooks(1, choiceIds[0], choiceIds[1], choiceIds[2], choiceIds[3], choiceIds[4], choiceIds[5]);
                        }
                    });
                    choiceLayout.addView(choiceText);
                }
            }
        }
        updateMoreVisibility();
    }

    /**
     * Shows at most three chips: with one to three chips all are visible and the more text is
     * hidden; with five, chips 0 to 2 stay visible, chips 3 and 4 are gone and the more text
     * appears. Chips are hidden, not removed, so removing a visible chip can bring a hidden one
     * back.
     */
    private void updateMoreVisibility() {
        int maxSize = 3;
        if (choiceLayout.getChildCount() <= maxSize) {
            for (int j = 0; j < choiceLayout.getChildCount(); j++) {
                choiceLayout.getChildAt(j).setVisibility(View.VISIBLE);
                choiceMoreText.setVisibility(View.GONE);
            }
        }
        if (choiceLayout.getChildCount() > maxSize) {
            for (int j = 0; j < choiceLayout.getChildCount(); j++) {
                if (j < maxSize) {
                    choiceLayout.getChildAt(j).setVisibility(View.VISIBLE);
                }
                if (j >= maxSize) {
                    choiceLayout.getChildAt(j).setVisibility(View.GONE);
                }
            }
            choiceMoreText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Stores the six filter values in fields, replaces every chip with ones built from the map,
     * then reloads from page 1. The request itself is built from choiceIds as showChoices filled
     * them; a null map adds no chips and zeroes all ids, so that reload is unfiltered.
     */
    public void setFilters(int type, int sortId, int languageId, int formId, int rangId, int wordCountId, Map<String, Classify> classify) {
        this.classifyType = type;
        this.sortType = sortId;
        this.languageType = languageId;
        this.formType = formId;
        this.rangeType = rangId;
        this.wordCountType = wordCountId;
        if (choiceLayout.getChildCount() != 0) {
            choiceLayout.removeAllViews();
        }
        showChoices(classify, defaultChoices);
        if (classify == null) {
            for (int i = 0; i < choiceIds.length; i++) {
                choiceIds[i] = 0;
            }
        }
        reloadBooks();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_booklibrary2;
    }


    @Override
    protected void onRetryClick() {
        super.onRetryClick();
        reloadBooks();
    }

    /**
     * The full-screen loading, error and no-network states are used only while the list shows
     * nothing, including before the adapter exists.
     */
    @Override
    protected boolean shouldShowNetworkError() {
        return adapter == null || adapter.getItemCount() == 0;
    }

    @Override
    protected void showNetworkError() {
        stateView.showNoNetwork();
    }

    /**
     * Resetting the field to 1 makes onStart clear the list and lets an unfiltered first page be
     * cached.
     */
    public void reloadBooks() {
        page = 1;
        loadBooks(page, choiceIds[0], choiceIds[1], choiceIds[2], choiceIds[3], choiceIds[4], choiceIds[5]);
    }


    @Override
    protected void initViews(View rootView) {
        listView = findView(R.id.listview);
        swipeRefresh = findView(R.id.swipe_refresh);
        choiceLayout = findView(R.id.choice_lib_head);
        choiceMoreText = findView(R.id.choice_lib_head_tv);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        // Order matters here: host and adapter must be set before reloadBooks, which calls
        // loadBooks, which reads both.
        initialized = true;
        choiceMoreText.setVisibility(View.GONE);
        choiceInflater = LayoutInflater.from(context);
        host = (ChoiceFragment) getParentFragment();
        adapter = new BookStateAdapter(context);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        RecyclerViewHelper.setupLinearListWithDivider(context, listView, false, adapter);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more fires only after a first page has succeeded with rows left, since only
                // then is the field above 1; it continues from that page with the current filters.
                if (page > 1) {
                    loadBooks(page, choiceIds[0], choiceIds[1], choiceIds[2], choiceIds[3], choiceIds[4], choiceIds[5]);
                }
            }
        });
        reloadBooks();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadBooks();
            }
        });

        stateView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadBooks();
            }
        });
    }


    @Override
    public void onDestroy() {
        // Cancelling the running request keeps its callbacks from touching the fragment's views
        // after they are torn down; the filter ids are zeroed as well.
        RequestCanceller.cancel(request);
        if (choiceIds != null) {
            for (int i = 0; i < choiceIds.length; i++) {
                choiceIds[i] = 0;
            }
        }
        super.onDestroy();

    }
}
