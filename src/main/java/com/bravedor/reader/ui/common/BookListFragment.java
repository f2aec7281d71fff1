/*
 * Shows a paged, pull-to-refresh list of books fetched from the book API, filtered by the title
 * and id passed in the fragment arguments. initViews finds the swipe layout and the list, then
 * initData reads the arguments, builds the adapter and starts the first load. Retry,
 * pull-to-refresh and load-more all go through loadBooks, which cancels the earlier request before
 * sending a new one. currentPage holds the next page to request and advances only after a
 * successful response. While the adapter is empty, loading and errors use the shared state view;
 * once rows exist, a failure shows as a load-more error row instead.
 */
package com.bravedor.reader.ui.common;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.R;
import com.bravedor.reader.adapter.BookStateAdapter;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.BooksResponse;
import com.bravedor.reader.response.base.Response;
import com.bravedor.reader.view.adapter.OnLoadMoreListener;
import com.bravedor.reader.view.adapter.RecyclerViewHelper;

import java.util.List;

import org.apache.http.Header;

/**
 * 通用的书籍列表Fragment
 */
public class BookListFragment extends LoadingBaseFragment {
	private SwipeRefreshLayout swipeRefresh;
	private RecyclerView recyclerView;

	private BookStateAdapter adapter;

	private String title;
	private String typeId;

	/**
	 * Next page to request. It starts at 1 and becomes the loaded page plus one after each
	 * success, so a failed load-more asks for the same page again.
	 */
	private int currentPage = 1;
	private RequestHandle pendingRequest;
	private RequestManager bookApi;

	/**
	 * Page 1 replaces the list and any later page is appended. Without network it only stops the
	 * spinner and re-enables the swipe, so the user can pull again.
	 */
	private void loadBooks(final int pageIndex) {
		if (!checkNetwork()) {
			swipeRefresh.setRefreshing(false);
			swipeRefresh.setEnabled(true);
			return;
		}

		// Cancelling first means that a refresh started during a load-more replaces that request
		// rather than running alongside it.
		RequestCanceller.cancel(pendingRequest);
		pendingRequest = bookApi.getBookList(pageIndex, title, typeId, new ResponseCallback(activity, BooksResponse.class) {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
				super.onFailure(statusCode, headers, responseString, e);
				// With no rows yet, the full-screen error takes over the page; otherwise the
				// loaded rows stay and only the footer reports the failure.
				if (shouldShowNetworkError()) {
					stateView.showError(statusCode, e);
				} else {
					adapter.showLoadError();
				}
			}

			// Reached from onSuccess after the cast. For example, with a total of 25, page 1
			// returns 20 rows; 20 < 25, so load-more stays on. Page 2 adds 5, giving 25 >= 25, so
			// the footer switches to no-more-data.
			public void onBooksLoaded(BooksResponse response) {
				super.onSuccess(response);
				List<SBook> books = response.getData();
				int totalItems = response.getTotal();
				if (pageIndex == 1) {
					adapter.replaceData(books);
					if (adapter.getData().size() >= totalItems) {
						adapter.hideLoadMore();
					}
				} else {
					adapter.addData(books);
					adapter.loadMoreComplete();
					if (adapter.getData().size() >= totalItems) {
						adapter.showNoMoreData();
					}
				}
				currentPage = pageIndex + 1;
			}

			@Override
			public void onSuccess(Response response) {
				// The callback was built with BooksResponse.class, which is why the generic
				// response is cast to that type here.
				onBooksLoaded((BooksResponse)response);
			}

			@Override
			public void onStart() {
				super.onStart();
				// Only a first-page request locks the swipe gesture, so a pull cannot start a
				// second page-1 request while one is running; load-more requests leave the gesture
				// alone.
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
				super.onFinish();

				// Runs after both success and failure, undoing the swipe lock set in onStart.
				swipeRefresh.setRefreshing(false);
				swipeRefresh.setEnabled(true);
				hideLoadingState();

				hideLoadingState();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_booklibrary4;
	}

	@Override
	protected void showNetworkError() {
		stateView.showNoNetwork();
	}

	@Override
	protected boolean shouldShowNetworkError() {
		// True before initData has created the adapter, and whenever the adapter holds no items.
		return adapter == null || adapter.getItemCount() == 0;
	}

	@Override
	protected void initViews(View rootView) {
		swipeRefresh = findView(R.id.swipe_refresh);
		recyclerView = findView(R.id.recyclerview);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The fragment must be created with arguments, because the bundle is dereferenced
		// directly; the "title" and "id" values are the filters passed to getBookList.
		Bundle bundle = getArguments();
		title = bundle.getString("title");
		typeId = bundle.getString("id");
		bookApi = RequestManager.getInstance(activity);
		adapter = new BookStateAdapter(activity);

		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		RecyclerViewHelper.setupLinearList(activity, recyclerView, adapter);
		// The first load uses page 1, since currentPage has not advanced yet.
		loadBooks(currentPage);

		stateView.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting to page 1 makes the response replace the list instead of appending to
				// it.
				currentPage = 1;
				loadBooks(currentPage);
			}
		});

		adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Asks for whatever page the last success left in currentPage.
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
	}

	@Override
	public void onDestroy() {
		// Cancels any list request still in flight as the fragment is destroyed.
		RequestCanceller.cancel(pendingRequest);
		super.onDestroy();
	}
}
