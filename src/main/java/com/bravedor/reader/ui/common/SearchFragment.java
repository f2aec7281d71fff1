/*
 * Search screen built from a text box, a hot-search panel and a history panel hosted as child
 * fragments, and a paged result list fetched from the search API. Typing switches between the
 * clear button and the hint icon and hides the results; an empty box brings back the history
 * panel. A search runs only on the keyboard's done action, a history tap or load-more. Each
 * successful search records the keyword through the static historyManager, reloads the stored list
 * and passes it to the history child through HistoryChangeListener. page holds the next result
 * page and advances only on success, and pendingRequest is cancelled before each new search and on
 * destroy.
 */
package com.bravedor.reader.ui.common;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.R;
import com.bravedor.reader.adapter.BookLibraryAdapter2;
import com.bravedor.reader.app.ui.HotSearchFragment;
import com.bravedor.reader.app.ui.SearchHistoryFragment;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.db.SearchHistory;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.BooksResponse;
import com.bravedor.reader.storage.BookDatabase;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.view.OnDoneActionListener;
import com.bravedor.reader.view.adapter.OnLoadMoreListener;
import com.bravedor.reader.view.adapter.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * 搜索界面
 */
public class SearchFragment extends LoadingBaseFragment implements View.OnClickListener {
	private TextView backButton;
	private EditText searchEdit;
	private RecyclerView resultList;
	private ImageView clearButton, hintIcon, historyDeleteIcon;
	private TextView hintText;
	private TextView hotText;
	private RelativeLayout hotFloat;
	/**
	 * Trimmed text of the search box. The TextWatcher updates it on every edit, and searchBooks
	 * and saveHistory read it.
	 */
	private String keyword;
	private FragmentManager fragmentManager;
	private ScrollView suggestScroll;
	private TextView resultHeader;
	private TextView divider;
	/**
	 * Public and static, assigned in initData; saveHistory and clearHistory depend on it having
	 * been set.
	 */
	public static BookDatabase historyManager;
	/**
	 * Next result page for load-more, set to the loaded page plus one after each success.
	 */
	protected int page;
	private BookLibraryAdapter2 resultAdapter;
	private RequestHandle pendingRequest;
	private RequestManager bookApi;
	private List<SearchHistory> histories;
	private HistoryChangeListener historyListener;

	/**
	 * 监听搜索框文字
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Because the text is trimmed, a box holding only spaces counts as empty and brings
			// back the history panel.
			keyword = s.toString().trim();
			if (AndroidUtils.isEmpty(keyword)) {
				showHintIcon();
				showHistoryPanel();
			} else {
				showClearButton();
				showSuggestions();
			}
		}
	};

	/**
	 * Hides the result list, its header, the divider and the suggestion scroll, so none of these
	 * panels is visible while the user types.
	 */
	private void showSuggestions() {
		resultList.setVisibility(View.GONE);
		resultHeader.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
		suggestScroll.setVisibility(View.GONE);
	}

	private void showClearButton() {
		clearButton.setVisibility(View.VISIBLE);
		hintIcon.setVisibility(View.GONE);
	}

	private void showHistoryPanel() {
		resultList.setVisibility(View.GONE);
		resultHeader.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
		suggestScroll.setVisibility(View.VISIBLE);
	}

	private void showHintIcon() {
		clearButton.setVisibility(View.GONE);
		hintIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * indexOf matches by SearchHistory.equals. On a match, the stored entry is removed, given the
	 * new date and put back at the front, so a repeated keyword is not added twice.
	 */
	private void saveHistory() {
		SearchHistory searchHistory = new SearchHistory();
		searchHistory.setName(keyword);
		searchHistory.setDate(new Date());
		if (histories == null) {
			histories = new ArrayList<SearchHistory>();
		}
		int index = histories.indexOf(searchHistory);
		if (index != -1) {
			SearchHistory existing = histories.remove(index);
			existing.setDate(searchHistory.getDate());
			searchHistory = existing;
		}
		histories.add(0, searchHistory);

		// 只保存最新的12条记录
		if (histories.size() > 12) {
			// For example, 12 stored entries plus one new keyword make 13, and the oldest entry at
			// the end is dropped.
			histories.remove(histories.size() - 1);
		}
		// Only the single new or updated entry is written. The in-memory list is then replaced by
		// what the database returns, so the view shows the stored order.
		historyManager.saveSearchHistory(searchHistory);
		histories = historyManager.getSearchHistory();
		refreshHistoryView();
	}

	/**
	 * histories must be non-null here. An empty list hides the delete icon, and the list is
	 * forwarded to the history child fragment.
	 */
	private void refreshHistoryView() {
		historyDeleteIcon.setVisibility(histories.isEmpty() ? View.GONE : View.VISIBLE);
		if (historyListener != null) {
			historyListener.onHistoryChanged(histories);
		}
	}

	/**
	 * 历史点击
	 */
	public View.OnClickListener historyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view's tag must hold a SearchHistory. setText fires the TextWatcher,
			// which updates keyword before searchBooks(1) reads it.
			String keyword = ((SearchHistory) v.getTag()).getName();
			searchEdit.setText(keyword);
			searchEdit.setSelection(keyword.length());
			searchBooks(1);
		}
	};

	/**
	 * 搜索
	 */
	private void searchBooks(final int pageIndex) {
		// The result panel is made visible before the empty-keyword check, so an empty search
		// still reveals the list area.
		resultList.setVisibility(View.VISIBLE);
		resultHeader.setVisibility(View.VISIBLE);
		divider.setVisibility(View.VISIBLE);
		if (AndroidUtils.isEmpty(keyword)) {
			return;
		}
		AndroidUtils.hideKeyboard(resultList);
		if (!checkNetwork()) {
			return;
		}
		// Clearing the adapter on page 1 leaves it with zero items, so onStart shows the full
		// loading state.
		if (pageIndex == 1) {
			resultAdapter.clearData();
		}

		RequestCanceller.cancel(pendingRequest);
		pendingRequest = bookApi.search(pageIndex, keyword, 0, new ResponseCallback<BooksResponse>(activity, BooksResponse.class) {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
				super.onFailure(statusCode, headers, responseString, e);
			}

			@Override
			public void onEmptyResult(BooksResponse response) {
				super.onEmptyResult(response);

				resultHeader.setText("未找到“" + keyword + "”相关作品");
				onSearchEmpty();

				showToast("搜索不到\"" + keyword + "\"相关书籍");
			}

			@Override
			public void onSuccess(BooksResponse response) {
				super.onSuccess(response);
				// History is saved here in onSuccess and not in onEmptyResult, so only searches
				// with results are recorded.
				saveHistory();
				List<SBook> books = response.getData();
				if (pageIndex == 1) {
					resultAdapter.replaceData(books);
					resultHeader.setText("找到“" + keyword + "”相关作品" + response.getTotal() + "部");
					// For example, with a total of 15 and a first page of 15 rows, load-more is
					// hidden at once.
					if (resultAdapter.getData().size() >= response.getTotal()) {
						resultAdapter.hideLoadMore();
					}
				} else {
					resultAdapter.addData(books);
					resultAdapter.loadMoreComplete();
					if (resultAdapter.getData().size() >= response.getTotal()) {
						resultAdapter.showNoMoreData();
					}
				}
				page = pageIndex + 1;
			}

			@Override
			public void onStart() {
				super.onStart();
				// The full loading state appears only when nothing is listed, so a load-more
				// request does not cover rows already shown.
				if (resultAdapter.getItemCount() == 0) {
					showLoadingState();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideLoadingState();
			}
		});
	}

	/**
	 * Empty hook called after an empty result; subclasses can override it.
	 */
	protected void onSearchEmpty() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_choice_search;
	}

	/**
	 * 清除搜索历史
	 */
	public void clearHistory() {
		// Clears the in-memory list and refreshes the view before clearing the database, and does
		// nothing when there is no history.
		if (!AndroidUtils.isListEmpty(histories)) {
			histories.clear();
			refreshHistoryView();
			historyManager.clearSearchHistory();
		}
	}

	@Override
	protected void initViews(View rootView) {
		fragmentManager = getChildFragmentManager();
		backButton = findView(R.id.search_iv);
		searchEdit = findView(R.id.search_et);
		resultList = findView(R.id.listview);
		clearButton = findView(R.id.iv_clear);
		hintIcon = findView(R.id.ivhinticon);
		historyDeleteIcon = findView(R.id.history_delete_iv);
		hintText = findView(R.id.text);
		hotText = findView(R.id.hot_text);
		
		hotFloat = findView(R.id.hot_float);
		suggestScroll = findView(R.id.choice_search_scoll);
		resultHeader = findView(R.id.refresh_head_tv);
		divider = findView(R.id.line2);

		HotSearchFragment hotSearchFragment = HotSearchFragment.newInstance();
		SearchHistoryFragment historyFragment = SearchHistoryFragment.newInstance();
		// The history child gets this fragment both as its helper and as the listener for history
		// changes, and both are set before the transaction commits.
		historyFragment.searchHistoryHelper = this;
		historyListener = historyFragment;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.hot_float, hotSearchFragment).show(hotSearchFragment);
		transaction.add(R.id.history_float, historyFragment).show(historyFragment);
		transaction.commit();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		historyManager = BookDatabase.getInstance(activity);
		bookApi = RequestManager.getInstance(activity);

		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		historyDeleteIcon.setOnClickListener(this);

		// On the first initData, keyword is still null. A non-empty keyword already held by this
		// instance is put back in the box with the cursor at its end.
		if (AndroidUtils.isEmpty(keyword)) {
			showHintIcon();
		} else {
			searchEdit.setText(keyword);
			searchEdit.setSelection(keyword.length());
			showClearButton();
		}

		// The stored history is loaded before refreshHistoryView, which dereferences histories.
		histories = historyManager.getSearchHistory();
		refreshHistoryView();

		resultAdapter = new BookLibraryAdapter2(activity);
		resultAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Requests the page left in page by the last successful search.
				searchBooks(page);
			}
		});
		RecyclerViewHelper.setupLinearListWithDivider(activity, resultList, true, resultAdapter);
		// The results stay hidden until the first search makes them visible.
		resultList.setVisibility(View.GONE);
		resultHeader.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);

		searchEdit.setOnEditorActionListener(new OnDoneActionListener() {
			@Override
			public void onDone() {
				searchBooks(1);
			}
		});
		// The watcher is added after the keyword is restored above, so that setText does not
		// trigger a panel switch.
		searchEdit.addTextChangedListener(textWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_iv:
			activity.onBackPressed();
			break;
		case R.id.iv_clear:

			// Emptying the box fires the watcher, which shows the hint icon and the history panel.
			searchEdit.setText("");
			break;
		case R.id.history_delete_iv:
			clearHistory();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		RequestCanceller.cancel(pendingRequest);
		super.onDestroy();
	}

	/**
	 * Implemented by the history child fragment. It receives the list after the initial load,
	 * after each saved search and after a clear.
	 */
	public interface HistoryChangeListener {
		void onHistoryChanged(List<SearchHistory> histories);
	}

}
