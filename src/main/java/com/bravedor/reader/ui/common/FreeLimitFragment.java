/*
 * Shows the limited-time free books. A single request returns the current and the upcoming free
 * lists, which are flattened into one typed item list for the adapter. initData sets up the list
 * and calls loadFreeBooks, and the state view's retry button calls it again. freeItems is reused
 * across loads and cleared at the start of each one. The loading state is shown whenever a request
 * starts, and a request error reaches the state view only while the adapter is empty.
 */
package com.bravedor.reader.ui.common;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.R;
import com.bravedor.reader.adapter.FreeLimitAdapter;
import com.bravedor.reader.adapter.FreeLimitItem;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.model.FreeBook;
import com.bravedor.reader.response.FreeBookResponse;
import com.bravedor.reader.response.base.Response;
import com.bravedor.reader.view.adapter.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 限免书籍
 */
public class FreeLimitFragment extends LoadingBaseFragment {
	private RecyclerView recyclerView;

	private FreeLimitAdapter adapter;

	private RequestHandle pendingRequest;
	private RequestManager bookApi;

	/**
	 * Backing list handed to the adapter; it is rebuilt in display order on each successful load.
	 */
	List<FreeLimitItem> freeItems = new ArrayList<FreeLimitItem>();

	/**
	 * The clear happens before the network check, so even an offline call empties the shared list.
	 */
	private void loadFreeBooks() {
		freeItems.clear();

		if (!checkNetwork()) {
			return;
		}

		pendingRequest = bookApi.getFreeBooks(new ResponseCallback(activity, FreeBookResponse.class) {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
				super.onFailure(statusCode, headers, responseString, e);
				if (shouldShowNetworkError()) {
					stateView.showError(statusCode, e);
				}
			}

			// Builds rows tagged by their first argument: type 1 carries thisFreeTime, type 2 each
			// thisFreeList book, type 3 has no payload, and type 4 each nextFreeList book. For
			// example, two current books and one upcoming book give rows 1, 2, 2, 3, 4, five items
			// in all.
			public void onFreeBooksLoaded(FreeBookResponse response) {
				super.onSuccess(response);
				FreeBook freeBook = response.getData();
				// A null data payload leaves the adapter's existing rows untouched.
				if (freeBook != null) {
					freeItems.add(new FreeLimitItem(1, freeBook.thisFreeTime));
					if (freeBook.thisFreeList != null) {
						for (int i = 0; i < freeBook.thisFreeList.size(); i++) {
							freeItems.add(new FreeLimitItem(2, freeBook.thisFreeList.get(i)));
						}
					}
					// The type 3 row is added even when both lists are null, so a non-null payload
					// always yields at least two rows.
					freeItems.add(new FreeLimitItem(3));
					if (freeBook.nextFreeList != null) {
						for (int i = 0; i < freeBook.nextFreeList.size(); i++) {
							freeItems.add(new FreeLimitItem(4, freeBook.nextFreeList.get(i)));
						}
					}
					adapter.replaceData(freeItems);
				}
			}

			@Override
			public void onSuccess(Response response) {
				onFreeBooksLoaded((FreeBookResponse)response);
			}

			@Override
			public void onStart() {
				super.onStart();
				// Unlike the book list, this shows the loading state on every request, whether or
				// not rows are already shown.
				showLoadingState();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideLoadingState();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_freelimit;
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
	public String getPageName() {
		return "限免";
	}

	@Override
	protected void initViews(View rootView) {
		recyclerView = findView(R.id.recyclerview);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		adapter = new FreeLimitAdapter(activity);
		RecyclerViewHelper.setupLinearList(activity, recyclerView, adapter);

		bookApi = RequestManager.getInstance(activity);

		stateView.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reruns the whole load, which clears freeItems first.
				loadFreeBooks();
			}
		});

		loadFreeBooks();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the pending free-book request when the fragment is destroyed.
		RequestCanceller.cancel(pendingRequest);
	}
}
