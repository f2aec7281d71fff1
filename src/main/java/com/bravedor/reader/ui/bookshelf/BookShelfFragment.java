/*
 * Shows the user's bookcase in a three-column grid, fetching it page by page from ApiClient and
 * appending each page to the shared items list as type-1 rows. When the first page holds fewer
 * than six books, or the first request reports failure, a recommendation request follows. Its
 * header (type 3) and books (type 2) are appended to the same list before the list is handed to
 * the adapter. Pull-to-refresh, retry and a bookcase broadcast all restart at page 1, while
 * load-more continues from the page field. Both requests share one handle, so only one of them
 * runs at a time.
 */
package com.bravedor.reader.ui.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.R;
import com.bravedor.reader.adapter.BookItem;
import com.bravedor.reader.adapter.BookshelfAdapter;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.other.BookShelfReceiver;
import com.bravedor.reader.app.ui.base.EmptyBaseFragment;
import com.bravedor.reader.storage.memory.BookMemoryCache;
import com.bravedor.reader.db.BookCase;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.db.User;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.listener.BookActionListener;
import com.bravedor.reader.response.BooksResponse;
import com.bravedor.reader.ui.base.SimpleBackActivity;
import com.bravedor.reader.ui.reader.BrowsingHistoryFragment;
import com.bravedor.reader.ui.reader.ReaderActivity;
import com.bravedor.reader.util.BookShelfManager;
import com.bravedor.reader.util.Navigator;
import com.bravedor.reader.view.adapter.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class BookShelfFragment extends EmptyBaseFragment implements BookActionListener {
    private ImageView bookshelfImage;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView countView;
    private BookShelfManager bookCaseManager;
    BookshelfAdapter adapter;
    /**
     * Shared by both loads, so starting either one cancels one still running.
     */
    private RequestHandle request;
    private ApiClient bookRepository;
    private ImageView tishiImage;
    private TextView tishiText;
    /**
     * Every row the adapter shows, built in place: a page-1 bookcase load clears it in onStart,
     * later pages and recommendation blocks append to it, and the whole list is passed to
     * replaceData.
     */
    List<BookItem> items = new ArrayList<>();
    /**
     * Buffer for one recommendation block; it is cleared when that request starts and then copied
     * into items in one go.
     */
    private List<BookItem> pendingItems = new ArrayList<>();
    private BookShelfReceiver receiver;
    private User user;

    private View.OnClickListener bookClickListener = new View.OnClickListener() {

        // Time of the last accepted click, kept inside this listener so it throttles every book
        // view that shares it.
        long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            // ignore repeated clicks within 1.5 s
            if (System.currentTimeMillis() - lastClickTime < 1500) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            SBook book = (SBook) v.getTag();
            BookMemoryCache.putBook(book);
            long bookId = book.getId();
            BookCase bookCase = bookCaseManager.getBookCase(bookId);
            // getHasUpdate returns a Boolean that may be null; null counts as no update.
            boolean hasUpdate = bookCase != null && bookCase.getHasUpdate() != null && bookCase.getHasUpdate();

            if (hasUpdate) {
                // Clears the update flag on open so the book is no longer marked as updated.
                bookCaseManager.setBookHasUpdate(bookId, false);
            }
            openReader(activity, book);
        }
    };

    private View.OnClickListener bookDetailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SBook book = (SBook) v.getTag();
            Navigator.openBookDetails(activity, book.id, book.booktitle);
        }
    };
    /**
     * Bookcase size from the current user, set in setUserVisibleHint only when it is non-null and
     * not 0; until then it is 0.
     */
    private int bookcaseCount;


    public static BookShelfFragment newInstance() {
        return new BookShelfFragment();
    }

    /**
     * Fetches recommendations and appends them to whatever items already holds, so after a short
     * first bookcase page the grid shows the bookcase rows, then the header, then the recommended
     * books. A null data list leaves items and the adapter untouched.
     */
    private void loadRecommendBooks() {
        if (!checkNetwork()) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
            return;
        }
        RequestCanceller.cancel(request);
        request = RequestManager.getInstance(activity).request(new ResponseCallback<BooksResponse>(activity, BooksResponse.class) {

            @Override
            public void onSuccess(BooksResponse response) {
                super.onSuccess(response);
                List<SBook> books = response.getData();
                if (books != null) {
                    // The header row is a type-3 BookItem wrapping an empty SBook.
                    BookItem headerItem = new BookItem(3, new SBook());
                    pendingItems.add(headerItem);
                    for (int i = 0; i < books.size(); i++) {
                        BookItem item = new BookItem(2, books.get(i));
                        pendingItems.add(item);
                    }
                    items.addAll(pendingItems);
                    adapter.replaceData(items);
                    adapter.loadMoreComplete();
                    // Recommendations end the list, so the load-more footer is hidden.
                    adapter.hideLoadMore();
                }

            }

            @Override
            public void onStart() {
                super.onStart();
                // Starting empty keeps a previous block from being copied into items a second
                // time.
                pendingItems.clear();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingState();
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
            }
        });
    }

    /**
     * Next bookcase page. It is incremented after every successful response, even one with no
     * books, and reset to 1 by refresh, retry and the broadcast.
     */
    private int page = 1;
    boolean loading = false;

    private void loadBookcasePage() {
        if (!checkNetwork()) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
            return;
        }
        RequestCanceller.cancel(request);
        request = bookRepository.fetchBookcase(page, new ResponseCallback<BooksResponse>(activity, BooksResponse.class) {

            @Override
            public void onFailed(BooksResponse response) {
                super.onFailed(response);
                // A failed first page still gets a type-4 row followed by recommendations;
                // failures on later pages add nothing.
                if (page == 1) {
                    BookItem booksItem = new BookItem(4, new SBook());
                    items.add(booksItem);
                    loadRecommendBooks();
                }
                tishiText.setVisibility(View.GONE);
                tishiImage.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(BooksResponse response) {
                super.onSuccess(response);
                List<SBook> books = response.getData();
                int total = response.getTotal();
                user = App.getCurrentUser();
                // Example: a bookcase value of 50 against a total of 46 gives 4, so the tishi
                // views show; 50 against 40 gives 10 and hides them. A null bookcase value hides
                // them.
                if (user.getBookcase() != null && user.getBookcase() - total <= 5) {
                    tishiImage.setVisibility(View.VISIBLE);
                    tishiText.setVisibility(View.VISIBLE);
                } else {
                    tishiText.setVisibility(View.GONE);
                    tishiImage.setVisibility(View.GONE);
                }
                // An empty or null page adds no rows and makes no replaceData call.
                if (books != null && books.size() != 0) {
                    for (int i = 0; i < books.size(); i++) {
                        BookItem item = new BookItem(1, books.get(i));
                        items.add(item);
                    }//书架
                    // A first page under six books is topped up with recommendations.
                    // loadRecommendBooks then hands items to the adapter, with these books first,
                    // so replaceData is not called here.
                    if (page == 1 && books.size() < 6) {
                        loadRecommendBooks();
                    } else {
                        adapter.replaceData(items);
                        hideLoadingState();
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setEnabled(true);
                    }
                }

                if (page == 1) {
                    adapter.loadMoreComplete();
                    // On page 1 the footer is hidden when this page already covers the total, for
                    // example 4 books of a total of 4.
                    if (books == null || books.size() >= total) {
                        adapter.hideLoadMore();
                    }
                } else {
                    adapter.loadMoreComplete();
                    // Later pages compare the adapter's item count with the total to decide
                    // whether to show the no-more-data footer.
                    if (adapter.getItemCount() >= total) {
                        adapter.showNoMoreData();
                    }
                }
                // Advanced even on an empty page, so the next load-more asks for the page after
                // it.
                ++page;

            }

            @Override
            public void onStart() {
                super.onStart();
                if (shouldShowNetworkError()) {
                    showLoadingState();
                }
                // Page 1 restarts the list; later pages keep items so the new books are appended.
                if (page == 1) {
                    items.clear();
                    refreshLayout.setRefreshing(true);
                    refreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onFinish() {
                // Also after a failed request or an empty page, which onStart left refreshing.
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
            }

        });
    }


    /**
     * Static, so it needs only a context; the reader receives the book id and title as the
     * EXTRA_BOOK_ID and EXTRA_TITLE extras.
     */
    private static void openReader(Context context, SBook book) {
        Intent intent = new Intent(context, ReaderActivity.class);
        intent.putExtra("EXTRA_BOOK_ID", book.getId());
        intent.putExtra("EXTRA_TITLE", book.getBooktitle());
        context.startActivity(intent);
    }


    /**
     * Appends another recommendation block to the current items; it does not reset page or reload
     * the bookcase.
     */
    @Override
    public void onRefresh() {
        loadRecommendBooks();
    }

    @Override
    public void removeItem(BookItem item) {
        // Removes the row from items only; the adapter is not notified here.
        if (items == null) return;
        if (items.contains(item)) {
            items.remove(item);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookshelf4;
    }

    @Override
    protected void onRetryClick() {
        page = 1;
        loadBookcasePage();
    }

    @Override
    protected boolean shouldShowNetworkError() {
        // The full-screen loading and no-network states are used only while the grid shows
        // nothing, including before the adapter exists.
        return adapter == null || adapter.getItemCount() == 0;
    }

    @Override
    protected void showNetworkError() {
        stateView.showNoNetwork();
    }

    @Override
    public void updateTishiVisibility(int size) {
        // Shows the tishi views when fewer than six bookcase slots would remain: a bookcaseCount
        // of 20 with size 15 gives 5 and shows them, while size 14 gives 6 and hides them. The
        // null checks cover calls made before initViews has run.
        if (tishiImage != null && tishiText != null) {
            if ((bookcaseCount - size) < 6) {
                tishiText.setVisibility(View.VISIBLE);
                tishiImage.setVisibility(View.VISIBLE);
            } else {
                tishiText.setVisibility(View.GONE);
                tishiImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initViews(View rootView) {
        bookshelfImage = findView(R.id.bookshelf_iv);
        refreshLayout = findView(R.id.swipe_refresh);
        recyclerView = findView(R.id.guide_recycler);
        countView = findView(R.id.count);
        tishiImage = findView(R.id.tishi_iv);
        tishiText = findView(R.id.tishi_tv);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Each time the fragment becomes visible, the current user's bookcase value is copied into
        // bookcaseCount and the count label; a null or 0 value leaves both as they were.
        if (visible) {
            user = App.getCurrentUser();
            if (user.getBookcase() != null && user.getBookcase() != 0) {
                bookcaseCount = user.getBookcase();
                countView.setText(user.getBookcase() + "");
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        adapter = new BookshelfAdapter(activity, this);
        // Three spans per row; the span lookup below decides how many spans each row takes.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // recommended books take one column, everything else the full row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == 2) {
                    return 1;
                }
                return 3;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadBookcasePage();
            }
        });


        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more reuses the page field, which is already advanced past the last page
                // loaded.
                loadBookcasePage();
            }
        });

        bookshelfImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleBackActivity.start(getContext(), BrowsingHistoryFragment.class);
            }
        });

        bookCaseManager = BookShelfManager.getInstance(activity);
        // bookRepository must be set before loadBookcasePage, which calls it.
        bookRepository = ApiClient.getInstance(activity);
        loadBookcasePage();
        receiver = new BookShelfReceiver(activity) {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only the bookcase action restarts the list from page 1; other actions are
                // ignored.
                if (action != null && action.equals(BookShelfReceiver.ACTION_BOOKCASE)) {
                    page = 1;
                    loadBookcasePage();
                }
            }
        };

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // Cancelling the shared handle stops whichever load is running, and the receiver is
        // unregistered so broadcasts no longer reload a destroyed fragment.
        RequestCanceller.cancel(request);
        if (receiver != null) receiver.unregister(activity);
        super.onDestroy();

    }
}
