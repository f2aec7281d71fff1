/*
 * Shows one book as a horizontally paged reader with a chapter contents menu and a related-books
 * menu. setupReader reads the intent and the saved bookmark, then loadChapterList fetches the
 * chapter list and picks a start chapter. rebuildPageData flattens the chapters into mPageData: a
 * chapter with pages adds its Page objects, and any other chapter adds itself as a single
 * placeholder. loadChapter gets a chapter's text from mContentMap, then BookCache, then the
 * network. paginateChapter turns that text into Pages, caches the chapter, rebuilds mPageData and
 * moves the pager to mCurrentPage. Reading progress is saved in onPause and in onBack.
 */
package com.bravedor.reader.ui.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.halfbit.pinnedsection.PinnedSectionListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.bravedor.reader.R;
import com.bravedor.reader.app.other.AccountReceiver;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.other.BookShelfReceiver;
import com.bravedor.reader.app.ui.PageFragment;
import com.bravedor.reader.app.ui.base.SlidingBaseActivity;
import com.bravedor.reader.baidutts.PlayService;
import com.bravedor.reader.storage.file.BookCache;
import com.bravedor.reader.storage.memory.BookMemoryCache;
import com.bravedor.reader.chapter.ChapterCallback;
import com.bravedor.reader.chapter.ChapterLoader;
import com.bravedor.reader.db.BookCase;
import com.bravedor.reader.db.DBUtil;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.db.User;
import com.bravedor.reader.model.BookChapter;
import com.bravedor.reader.model.ChapterContent;
import com.bravedor.reader.model.Page;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.BooksResponse;
import com.bravedor.reader.response.ChapterContentResponse;
import com.bravedor.reader.response.ObjectResponse;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.response.base.Message;
import com.bravedor.reader.storage.BookDatabase;
import com.bravedor.reader.ui.XiaoShuoActivity;
import com.bravedor.reader.ui.reader.comment.CommentsActivity;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.BookShelfManager;
import com.bravedor.reader.util.JsonUtils;
import com.bravedor.reader.util.LogUtils;
import com.bravedor.reader.util.StringCodec;
import com.bravedor.reader.util.TextPaginator;
import com.bravedor.reader.view.ChapterListAdapter;
import com.bravedor.reader.view.EmptyViewHelper;
import com.bravedor.reader.view.ReaderConfig;
import com.bravedor.reader.widget.BookView;
import com.bravedor.reader.widget.ErrorReportDialog;
import com.bravedor.reader.widget.LoadingDialog;
import com.bravedor.reader.widget.PageView;
import com.bravedor.reader.widget.PlayPopupWindow;
import com.bravedor.reader.widget.ReaderRightMenu;
import com.bravedor.reader.widget.ReaderSettingDialog;
import com.bravedor.reader.widget.ReaderSettingToolBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.Header;

/**
 * Relies on SlidingBaseActivity for activity, slidingHelper, titleView, findView, checkNetwork,
 * networkAvailable, showActivity and showMessage. Most entry points wrap their work in try/catch
 * and swallow the exception, so a failure leaves the screen partly set up instead of crashing.
 */
public class ReaderActivity extends SlidingBaseActivity {

	/**
	 * Pager whose items are PageFragment or ChapterBuyFragment instances built by PageAdapter from
	 * mPageData.
	 */
	public PageView mPageView;
	/**
	 * Chapter being read. onPageChanged, switchChapter and loadChapterList replace it, and
	 * getCurrentChapter re-reads it from chapterRepo when it no longer matches mCurrentPage.cid.
	 */
	public BookChapter mChapter;
	/**
	 * Position to restore. Its cid selects the chapter, and its start is a character offset inside
	 * that chapter's text that jumpToPage matches with Page.isIn.
	 */
	public Page mCurrentPage;
	/**
	 * Flat list of Page and BookChapter objects, in chapter order. Each rebuildPageData call
	 * replaces it with a new list.
	 */
	public List<Object> mPageData;
	public long mBid;
	public ReaderAdHelper mAdHelper;
	/**
	 * -1 when the intent has no EXTRA_CHAPTER_ID. onBack overwrites it with the chapter being read
	 * before it saves the bookmark.
	 */
	private long startChapterId;
	String title;
	private ReaderConfig readerSetting;
	private boolean isOnShelf;
	private BookCase bookCase;
	private BookDatabase bookCaseDb;
	private ApiClient bookApi;
	private ChapterLoader chapterRepo;

	/**
	 * Keeps the paginated chapters; evicted chapters drop their pages.
	 */
	private static class ChapterCache extends android.support.v4.util.LruCache<Long, BookChapter> {
		/**
		 * Holds at most five chapters, counted by entry and not by size.
		 */
		public ChapterCache() {
			super(5);
		}

		@Override
		protected void entryRemoved(boolean evicted, Long key, BookChapter oldValue,
				BookChapter newValue) {
			super.entryRemoved(evicted, key, oldValue, newValue);
			// evicted is true only for LRU eviction and evictAll. A put that replaces an existing
			// key reports false, so the replaced chapter keeps its pages.
			if (evicted) {
				LogUtils.logInfo("size " + size());
				// With pages set to null, rebuildPageData shows this chapter as one placeholder
				// again, and it must be paginated again before it can be read.
				oldValue.pages = null;
			}
		}

	}


	/**
	 * Keeps the plain text of loaded chapters by chapter id.
	 */
	public static class ContentCache extends android.support.v4.util.LruCache<Long, String> {
		public ContentCache() {
			// Five chapter texts. A text that drops out here is read again from BookCache or the
			// network on the next loadChapter.
			super(5);
		}
	}

	/**
	 * Chapter list as the last checkUpdate delivered it. The contents menu and preloadNextChapter
	 * search this list, while rebuildPageData walks the separate chapters list.
	 */
	public List<BookChapter> mContentChapters;
	public ChapterCache mCacheChapters;
	public ContentCache mContentMap;
	private PageAdapter pageAdapter;
	private BookCache chapterStore;
	/**
	 * Passed to every chapter-content request.
	 */
	private int fetchMode = 0;

	private ReaderRightMenu relatedBooksMenu;
	private PinnedSectionListView contentsList;
	private ChapterListAdapter chapterAdapter;
	private ReaderSettingDialog settingsPopup;

	/**
	 * Chapter id mapped to the status code recorded by markChapterFailed. A successful load
	 * deletes the entry, and PageAdapter hands the stored value to ChapterBuyFragment.
	 */
	private LongSparseArray<Integer> chapterStatus = new LongSparseArray<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is only logged, so the activity stays open with whatever
		// views were built before the failure.
		try {
			// set behind content
			SlidingMenu slidingMenu = getSlidingMenu();
			slidingMenu.setTouchmodeMarginThreshold(0);
			slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
			// The menus take 80% of the screen width; a 1080 px wide screen gives 864 px.
			slidingMenu
					.setBehindWidth(AndroidUtils.getScreenSize(activity).x * 8 / 10);

			// init
			initViews();
			mAdHelper = new ReaderAdHelper(this);
			setupReader();
		} catch (Exception e) {
			LogUtils.logDebug(e.getMessage());
		}

	}

	@Override
	protected boolean isFullScreen() {
		return true;
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		// Dark action bar with a white back arrow and title, set up for the full-screen reader.
		int color = Color.parseColor("#141414");
		ColorDrawable colorDrawable = new ColorDrawable(color);
		getSupportActionBar().setBackgroundDrawable(colorDrawable);
		titleView.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.ic_arrow_back_white, 0, 0, 0);
		titleView.setTextColor(getResources().getColor(
				R.color.text_color_white));
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onBack() {
		
	    // Stores the chapter being read as the book's current chapter, then either asks whether to
	    // add the book to the shelf or goes back at once.
	    try {
			BookShelfManager shelfManager = BookShelfManager.getInstance(activity);
			// The in-memory copy is used first. BookShelfManager is asked only when the memory
			// cache has no entry for mBid.
			SBook book = BookMemoryCache.getBook(mBid);
			if (book == null) {
				book = shelfManager.getBook(mBid);
			}
			long cid = 0;
			// If mPageData is null or empty this throws, the catch below swallows it, and
			// super.onBack runs without saving anything.
			Object cdata = getCurrentPageItem();
			if (cdata instanceof Page) {
				Page page = (Page) cdata;
	
				cid = page.cid;
				startChapterId = cid;
			} else {
				BookChapter chapter = (BookChapter) cdata;
				if (chapter != null) {
					cid = chapter.id;
					startChapterId = cid;
				}
			}
			// No bookmark was found in loadBookmark or saveProgress, so a record that is not on
			// the shelf is created for this user and book.
			if (bookCase == null) {
				bookCase = new BookCase();
				bookCase.setBid(mBid);
				bookCase.setUid(currentUid());
				bookCase.setIsBookShelf(false);
			}
			bookCase.setCid(startChapterId);
			Log.i("mCid", "cid" + bookCase.getCid());
		
			if (book != null) {
	
				book.setCid(startChapterId);
				// getCurrentChapter may swap mChapter for the chapter of mCurrentPage before its
				// title is stored as the last-read title.
				book.setLastUpdateTitle(getCurrentChapter().Title);
				shelfManager.getStore().saveSBook(book);
				shelfManager.saveBookCase(bookCase);
				shelfManager.addBook(book, true);
			}
	
			// ask whether to follow the book when it is not on the shelf yet
			if (!isOnShelf && book != null) {

				// Both buttons close the reader. The positive one first marks bookCase as on the
				// shelf and sends the add request.
				addShelfDialog = new android.support.v7.app.AlertDialog.Builder(this.activity).setTitle("追书").setMessage("喜欢就追它吧").setPositiveButton("追", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
		
						BookShelfManager.getInstance(activity);
						bookCase.setIsBookShelf(true);
						addToBookShelf();
						finish();

					}
				}).setNegativeButton("不追", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
		
						finish();
		
					}
				}).create();
		
				WindowManager.LayoutParams params =
		
				addShelfDialog.getWindow().getAttributes();
	
				params.gravity = Gravity.BOTTOM;
	
				params.windowAnimations = R.style.DialogAnimation_SlideUp;
		
				// AlertDialog creates its buttons only in show, so getButton must come after this
				// call to colour them.
				addShelfDialog.show();
		
				Button positiveBtn = addShelfDialog.getButton(DialogInterface.BUTTON_POSITIVE);
	
				positiveBtn.setTextColor(Color.RED);
	
				Button negativeBtn =
	
				addShelfDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		
				negativeBtn.setTextColor(Color.BLACK);
	
				// Skips super.onBack. The reader is closed by the dialog buttons instead.
				return;
			}
		} catch (Exception e) {
		}
		// Reached when the book is already on the shelf, when no SBook record exists, or after a
		// swallowed exception.
		super.onBack();
	}

	@Override
	public void onBackPressed() {
		// While the audio popup is open, Back is ignored and does not close the reader.
		if (audioDialog != null && audioDialog.isShowing()) {
			return;
		}
		onBack();
	}

	private android.support.v7.app.AlertDialog addShelfDialog;
	private PlayPopupWindow audioDialog;

	/**
	 * evictAll removes every chapter as evicted, so ChapterCache clears their pages. The anonymous
	 * subclass in setupReader also notifies the adapter once per removed entry.
	 */
	private void clearCacheAndRefresh() {
		mCacheChapters.evictAll();
		pageAdapter.notifyDataSetChanged();
	}

	/**
	 * Tool view 2 is the day/night button. It shows the night icon and text while lightMode is
	 * false.
	 */
	private void updateDayNightView() {
		hideBars();
		rootView.setBackgroundColor(this.readerSetting.theme.backgroundColor);
		TextView readModeTV = this.settingToolBar.getToolView(2);
		int dayNightDrawRes;
		int dayNightTextRes;
		if (!this.readerSetting.lightMode) {
			dayNightDrawRes = R.drawable.ic_reader_night;
			dayNightTextRes = R.string.action_night;
		} else {
			dayNightDrawRes = R.drawable.ic_reader_day;
			dayNightTextRes = R.string.action_day;
		}
		readModeTV.setText(dayNightTextRes);
		readModeTV.setCompoundDrawablesWithIntrinsicBounds(0, dayNightDrawRes,
				0, 0);
	}

	private void hideBars() {
		getSupportActionBar().hide();
		settingToolBar.hide();
	}

	private void showBars() {
		settingToolBar.show();
		getSupportActionBar().show();
	}

	/**
	 * Does nothing while the audio popup is showing, so the bars cannot appear over it.
	 */
	private void toggleBars() {
		if (audioDialog != null && audioDialog.isShowing()) {
			return;
		}
		if (getSupportActionBar().isShowing()) {
			hideBars();
			return;
		}
		showBars();
	}

	private long currentUid() {
		return App.getUid();
	}

	public int getToolBarHeight() {
		return this.settingToolBar.getHeight();
	}

	/**
	 * The popup calls back after a background change. A background selection drops all paginated
	 * chapters and paginates the current one again.
	 */
	private void setupSettingsPopup() {
		this.settingsPopup = new ReaderSettingDialog(this.activity);
		this.settingsPopup.setListener(new ReaderSettingDialog.SettingListener() {

			@Override
			public void onBackgroundChanged(boolean night, int which) {
				rootView
				.setBackgroundColor(ReaderActivity.this.readerSetting.theme.backgroundColor);
				// Only the switch to night updates the toolbar button and the pages. Other
				// backgrounds change only the root colour.
				if (night) {
					TextView readModeTV = ReaderActivity.this.settingToolBar
							.getToolView(2);
					readModeTV.setCompoundDrawablesWithIntrinsicBounds(
							0,
							R.drawable.ic_reader_night,
							0,
							0);
					readModeTV.setText(R.string.action_night);
					pageAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onBackgroundSelected(int which) {
				// Clears all cached pages first, so the current chapter is the only one paginated
				// again. The others return to placeholders until they are reached.
				clearCacheAndRefresh();
				if(mChapter==null){
					getCurrentChapter();
				}
				if(mChapter!=null){
					LogUtils.logWarning("chapter="+mChapter.Title);

					// A paid VIP chapter goes back through loadChapter, which may need the
					// network. Any other chapter is paginated from mContentMap, and
					// paginateChapter returns without change if its text is no longer cached
					// there.
					if(mChapter.isVip&&mChapter.chapterMoney>0){
						rebuildPageData();
						refreshPageAdapter();
						loadChapter(mChapter);
					}else{
					paginateChapter(mChapter);
					}
				}else{
					LogUtils.logDebug("Error chapter is null =================");
				}
				

			}

		});

	}

	/**
	 * 刷新pageView adapter
	 */
	private void refreshPageAdapter() {
		// Creates the adapter on first use. Afterwards notifyDataSetChanged rebuilds every
		// fragment, because getItemPosition returns POSITION_NONE.
		if (pageAdapter == null) {
			pageAdapter = new PageAdapter();
			mPageView.setAdapter(pageAdapter);
		} else {
			pageAdapter.notifyDataSetChanged();
		}
		// The jump must follow the adapter update, because mPageData has just been rebuilt and the
		// saved page is now at a new index.
		if (mCurrentPage != null) {
			jumpToPage(mCurrentPage.cid, mCurrentPage.start);
		}
	}
	


	private boolean toggleNightMode() {
		// toggleLightMode returns the new lightMode flag, so negating it gives true for night
		// mode.
		boolean nightMode = !this.readerSetting.toggleLightMode();
		if (pageAdapter != null) {
			rootView.setBackgroundColor(this.readerSetting.theme.backgroundColor);
			pageAdapter.notifyDataSetChanged();
		}
		return nightMode;
	}

	private Object getCurrentPageItem() {
		// Throws when mPageData is null or the pager index is outside it. Callers either check the
		// list first or catch the exception.
		return this.mPageData.get(this.mPageView.getCurrentItem());
	}

	private void loadBookmark() {
		// Looks in BookShelfManager first and falls back to the database record for this user and
		// book.
		bookCase = BookShelfManager.getInstance(activity).getBookCase(
				mBid);
		if (bookCase == null) {
			bookCase = BookDatabase.getInstance(activity).findBookCase(
					currentUid(), mBid);
		}
		// A bookmark position is restored only when the intent named no chapter. The cid and start
		// offset become mCurrentPage, which refreshPageAdapter later jumps to.
		if (this.startChapterId == -1 && bookCase != null) {
			this.mCurrentPage = new Page();
			this.mCurrentPage.bid = this.mBid;
			this.mCurrentPage.cid = DBUtil.getLong(bookCase.getCid());
			this.mCurrentPage.start = DBUtil.getInt(bookCase.getBookmark());
		}
	}

	private void saveProgress() {
		// Nothing is saved before the first page list exists, so an earlier bookmark is not
		// overwritten with chapter 0.
		if (AndroidUtils.isListEmpty(mPageData)) {
			return;
		}
		long cid = 0;
		int start = 0;
		if (bookCase == null) {
			bookCase = new BookCase();
			bookCase.setBid(mBid);
			bookCase.setIsBookShelf(false);
		}
		Object cdata = getCurrentPageItem();
		// A placeholder item has no text offset, so start stays 0 and the bookmark points at the
		// beginning of that chapter.
		if (cdata instanceof Page) {
			Page page = (Page) cdata;
			start = page.start;
			cid = page.cid;
		} else {
			BookChapter chapter = (BookChapter) cdata;
			if (chapter != null) {
				cid = chapter.id;
			}
		}
		bookCase.setCid(cid);
		bookCase.setBookmark(start);
		bookCase.setMarktime(System.currentTimeMillis());
		bookCase.setUid(currentUid());
		BookShelfManager.getInstance(activity).saveBookCase(bookCase);
		// The local record is always saved. Beyond that, books on the shelf upload the cid
		// and the others are saved to bookCaseDb.
		if (isOnShelf) {
			uploadProgress(cid);
		} else {
			bookCaseDb.saveBookCase(bookCase);
		}
	}

	private void addToBookShelf() {
		// Needs a logged-in user and a network connection. Otherwise the call does nothing and the
		// book is not added remotely.
		if (currentUid() <= 0) {

			return;
		}
		if (!(networkAvailable())) {
			return;
		}

		ResponseCallback<StringResponse> callback = new ResponseCallback<StringResponse>(
				activity, StringResponse.class) {

			@Override
			public void onFailure(StringResponse data) {
				super.onFailure(data);
				Toast.makeText(activity, data.Message.Content,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
			}
		};
		ApiClient.getInstance(activity).addBookCase(mBid, startChapterId, callback);

		// The shelf broadcast goes out as soon as the request is queued, without waiting for the
		// server's answer.
		BookShelfReceiver.sendBookShelfAction(activity,
				BookShelfReceiver.ACTION_BOOKCASE);
	}

	private com.loopj.android.http.RequestHandle pendingRequest;
	private TextView sortToggle;
	private ReaderSettingToolBar settingToolBar;
	private AccountReceiver accountReceiver;
	private View rootView;
	protected EmptyViewHelper emptyView;
	private List<SBook> relatedBooks;
	private LoadingDialog progressDialog;

	private void loadRelatedBooks() {
		if (!checkNetwork(false)) {
			return;
		}
		// Only one related-books request is kept in flight. onDestroy cancels the same one.
		RequestCanceller.cancel(pendingRequest);
		
		this.pendingRequest = RequestManager.getInstance(activity)
				.getBooks(mBid, new ResponseCallback<BooksResponse>(activity.getApplicationContext(),BooksResponse.class) {
					@Override
					public void onFailure(BooksResponse data) {
					}
					@Override
					public void onSuccess(BooksResponse data) {
						super.onSuccess(data);
						// An empty result leaves relatedBooks unset, so the next opening of the
						// secondary menu requests the list again.
						if (AndroidUtils.isListEmpty(data.getData())) {
							return;
						}
						relatedBooks = data.getData();
						relatedBooksMenu.setBooks(relatedBooks);
					}
				});
	}

	/**
	 * The order matters: readerSetting must be set before updateDayNightView reads it,
	 * startChapterId before loadBookmark tests it, and mCacheChapters before loadChapterList,
	 * whose callback paginates.
	 */
	private void setupReader() {
		try {
			this.setupSettingsPopup();
			this.readerSetting = App.READER_SETTING;
			this.updateDayNightView();
			this.bookApi = ApiClient.getInstance(this.activity);
			this.bookCaseDb = BookDatabase.getInstance(this.activity);
			this.mContentMap = new ContentCache();
			Intent intent = getIntent();
			// EXTRA_BOOK_ID defaults to 0 and EXTRA_CHAPTER_ID to -1. loadBookmark treats -1 as
			// "no chapter requested".
			this.mBid = intent.getLongExtra("EXTRA_BOOK_ID", 0);
			this.title = intent.getStringExtra("EXTRA_TITLE");
			this.setTitle(this.title);// navigation title
			this.startChapterId = intent.getLongExtra(
					"EXTRA_CHAPTER_ID", -1);
			// load bookmark
			this.loadBookmark();
			checkOnShelf(this.mBid);
			this.chapterStore = BookCache.getInstance(this.activity);
			this.pageAdapter = new PageAdapter();
			this.mPageView.setAdapter(this.pageAdapter);
			this.chapterRepo = ChapterLoader.create(this.activity);
			this.mPageView.setFlingListener(new PageView.PageFlingListener() {

				@Override
				public void onCenterTap(int location) {
					toggleBars();
				}

				@Override
				public void onPreviousPage(int location) {
					// On a VIP chapter without pages (the purchase screen) taps do not turn the
					// page, so the reader stays on that chapter.
					if (mChapter != null && mChapter.isVip
							&& AndroidUtils.isListEmpty(mChapter.pages)) {
						return;
					}
					// When the bars are visible, the first tap only hides them.
					if (getSupportActionBar().isShowing()) {
						hideBars();
						return;
					}
					// Moves one item without animation and handles it at once as a page change,
					// because the idle scroll-state callback that normally calls onPageChanged is
					// not relied on here.
					if (location > 0) {
						int page =location-1;
						mPageView.setCurrentItem(page,false);
						onPageChanged(page);
					} else {
						// A previous-page tap on item 0 opens the contents menu instead.
						toggleContents();
					}
				}

				@Override
				public void onNextPage(int location) {
					if (mChapter != null && mChapter.isVip
							&& AndroidUtils.isListEmpty(mChapter.pages)) {
						return;
					}
					if (getSupportActionBar().isShowing()) {
						hideBars();
						return;
					}
					// From the last item the related-books side menu opens instead of paging.
					if (location < pageAdapter.getCount() - 1) {
						int page =location+1;
						mPageView.setCurrentItem(page,false);
						onPageChanged(page);
					} else {
						showRelatedBooks();
					}
				}

				@Override
				public void onFirstPageReached(int location) {
					if (mChapter != null && mChapter.isVip
							&& AndroidUtils.isListEmpty(mChapter.pages)) {
						return;
					}
					if (location == 0) {
						toggleContents();
					}
				}

				@Override
				public void onLastPageReached(int location) {
					if (mChapter != null && mChapter.isVip
							&& AndroidUtils.isListEmpty(mChapter.pages)) {
						return;
					}
					if (location == pageAdapter.getCount() - 1) {
						showRelatedBooks();
					}
				}
			});

			this.emptyView.setOnEmptyClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleBars();
				}
			});

			// Hides the error view and loads again: the chapter list if none exists yet, otherwise
			// the current chapter.
			this.emptyView.setOnRetryClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					emptyView.showContent();
					retryLoad();
				}
			});
			mPageView.setOnPageChangeListener(pageChangeListener);
			/*
			 * set reader toolbar listener
			 */
			this.settingToolBar
					.setBarItemClickListener(new ReaderSettingToolBar.ItemClickListener() {

						@Override
						public void onItemClick(TextView view, int item) {
							switch (item) {
							// Toolbar items by index: 0 contents, 1 settings, 2 day/night, 3
							// comments, 4 error report.
							case 0:// contents
								toggleContents();
								break;
							case 1:// settings
								settingsPopup.show();
								break;
							case 2:// day/night
								String readModeStr;
								int readModeDrawableRes;
								boolean isNight = toggleNightMode();
								if (isNight) {
									readModeDrawableRes = R.drawable.ic_reader_night;
									readModeStr = getString(R.string.action_night);
								} else {
									readModeDrawableRes = R.drawable.ic_reader_day;
									readModeStr = getString(R.string.action_day);
								}
								view.setCompoundDrawablesWithIntrinsicBounds(0,
										readModeDrawableRes, 0, 0);
								view.setText(readModeStr);
								pageAdapter.notifyDataSetChanged();
								break;
							case 3:// comment
								Bundle extra = new Bundle();
								extra.putLong("EXTRA_BOOK_ID", mBid);
								extra.putString("EXTRA_TITLE", title);
								showActivity(CommentsActivity.class, extra);
								break;
							case 4:// error report
								try {
									// Needs mChapter. With none loaded, the exception is caught
									// and no dialog is shown.
									ErrorReportDialog errorReportDialog = new ErrorReportDialog(
											activity, title,
											mChapter.Title);
									errorReportDialog.show();
								} catch (Exception e) {
								}
								break;
							}
						}

					});

			// Keeps ChapterCache's clearing of evicted pages through the super call, and also
			// refreshes the pager on every removal, including replacement by put.
			this.mCacheChapters = new ChapterCache() {

				@Override
				protected void entryRemoved(boolean evicted, Long key,
						BookChapter oldValue, BookChapter newValue) {
					super.entryRemoved(evicted, key, oldValue, newValue);
					if (pageAdapter != null) {
						pageAdapter.notifyDataSetChanged();
					}
				}
			};

			loadChapterList();

			this.accountReceiver = new AccountReceiver(this.activity) {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Rebuilds the fragments on an account broadcast, so they are recreated with
					// the current user.
					if(pageAdapter!=null){
					pageAdapter.notifyDataSetChanged();
					}
				}
			};
		} catch (Exception e) {
		}
	}

	/**
	 * Sliding stays disabled from initViews until a chapter list has arrived. Each successful list
	 * result creates a new contents adapter.
	 */
	private void setupContentsMenu() {
		try {

			this.getSlidingMenu().setSlidingEnabled(true);
			this.chapterAdapter = new ChapterListAdapter(this.activity);
			this.chapterAdapter.setChapters(this.mContentChapters);
			this.chapterAdapter
					.setOnChapterClickListener(new ChapterListAdapter.OnChapterClickListener() {

						@Override
						public void onChapterClick(View v) {
							// Each contents row carries its BookChapter as the view tag.
							BookChapter chapter = (BookChapter) v.getTag();
							switchChapter(chapter);
							slidingHelper.toggle();
						}
					});
			contentsList.setAdapter(this.chapterAdapter);

			// customize the SlidingMenu
			SlidingMenu menu = getSlidingMenu();
			menu.setFadeEnabled(true);
			menu.setFadeDegree(0.8f);
			menu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {

				@Override
				public void onOpen() {
					// Related books are requested once, the first time the secondary menu opens with
					// an empty list.
					if (AndroidUtils.isListEmpty(relatedBooks)) {
						loadRelatedBooks();
					}
				}
			});

			this.contentsList.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// true once the visible rows reach past half the list: first 40 plus 12
					// visible is 52, which is more than 100 / 2 = 50, so the toggle offers to
					// scroll to the top.
					boolean toBottom = firstVisibleItem + visibleItemCount > totalItemCount / 2;
					sortToggle.setTag(toBottom);
					sortToggle.setText(toBottom ? R.string.to_top
							: R.string.to_bottom);
				}
			});
			this.sortToggle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag set in onScroll decides the direction. It is read before any scroll
					// has set it only if the user taps before the list reports a scroll.
					boolean isToTop = (Boolean) v.getTag();
					if (isToTop) {
						// Jumps to row 3 first so the smooth scroll to 0 stays short.
						if (contentsList.getFirstVisiblePosition() > 3) {
							contentsList.setSelection(3);
						}
						contentsList.smoothScrollToPosition(0);
					} else {
						int lastCount = chapterAdapter.getCount() - 1;
						int lastPos = contentsList.getLastVisiblePosition();
						// With 200 rows (lastCount 199), rows 8 to 20 visible: visibleCount 12,
						// jump to 199 - 12 - 3 = 184, then smooth-scroll the last few rows.
						if (lastCount - lastPos > 3) {
							int first = contentsList.getFirstVisiblePosition();
							int visibleCount = lastPos - first;
							contentsList.setSelection(lastCount - visibleCount
									- 3);
						}
						contentsList.smoothScrollToPosition(lastCount);
					}
				}
			});
		} catch (Exception e) {
		}
	}

	private void toggleContents() {
		// The contents cannot open before the page list exists, because syncContentsSelection
		// reads the current item.
		if (AndroidUtils.isListEmpty(mPageData)) {
			return;
		}
		if (getSupportActionBar().isShowing()) {
			toggleBars();
		}
		slidingHelper.toggle();
		syncContentsSelection();
	}

	/**
	 * Highlights the chapter being read and scrolls the list so that it sits one row below the
	 * top. A match at index 10 selects row 9, while index 0 stays at 0.
	 */
	private void syncContentsSelection() {
		int position = 0;
		long cid = 0;
		Object cdata = getCurrentPageItem();
		if (cdata instanceof Page) {
			cid = ((Page) cdata).cid;
		} else {
			// A placeholder item is a BookChapter, so its id is the chapter id.
			cid = ((BookChapter) cdata).id;
		}
		int n = mContentChapters.size();
		for (int i = 0; i < n; i++) {
			if (mContentChapters.get(i).id == cid) {
				position = i;
				if (position > 0) {
					position--;
				}
				// Before setupContentsMenu has run, the matching chapter is found but nothing is
				// highlighted.
				if (chapterAdapter == null) {
					return;
				}
				chapterAdapter.setSelectedChapter(cid);
				chapterAdapter.notifyDataSetChanged();
				contentsList.setSelection(position);
				return;
			}
		}
	}




	private void showRelatedBooks() {
		this.getSlidingMenu().showSecondaryMenu();
	}

	/**
	 * With no chapter list the whole load starts again. Otherwise only the current chapter is
	 * fetched again.
	 */
	private void retryLoad() {
		if (isChapterListEmpty()) {
			loadChapterList();
			return;
		}
		if (mChapter == null) {
			getCurrentChapter();
		}
		loadChapter(mChapter);
	}

	private void initViews() {
		this.setContentView(R.layout.activity_reader);

		// set the Behind View
		View parent = getLayoutInflater().inflate(R.layout.layout_contents, null);
		// The contents layout is the left menu and ReaderRightMenu the right one. Sliding is
		// disabled until setupContentsMenu runs.
		this.setBehindContentView(parent);// menu
		this.relatedBooksMenu = new ReaderRightMenu(this);
		getSlidingMenu().setSecondaryMenu(this.relatedBooksMenu);
		getSlidingMenu().setSlidingEnabled(false);

		this.rootView = findView(R.id.rootcontent);
		mPageView = findView(R.id.pageview);
		// One page on each side is kept alive, so neighbouring fragments are built ahead of a
		// swipe.
		mPageView.setOffscreenPageLimit(1);
		this.settingToolBar = findView(R.id.readersettingtoolbar);
		this.sortToggle = parent.findViewById(R.id.vsort);
		this.contentsList = parent
				.findViewById(R.id.listview);
		this.contentsList.setShadowVisible(false);
		/*
		 * view empty init
		 */
		View emptyView = findView(R.id.vempty);
		this.emptyView = new EmptyViewHelper(emptyView);

	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			// A page counts as reached only when scrolling settles. At that point the chapter is
			// loaded if needed and the next one may be preloaded.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				int current = mPageView.getCurrentItem();
				onPageChanged(current);
				try {
					// preloadNextChapter can throw when mChapter or mContentChapters is null. The
					// exception is ignored here.
					preloadNextChapter(current);
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Selecting a page while the bars are visible hides them.
			if (ReaderActivity.this.getSupportActionBar().isShowing()) {
				hideBars();
				return;
			}
		}

	};

	private void uploadProgress(long cid) {

		// The upload is skipped without network or login. Its failures are ignored, and the shelf
		// broadcast still goes out.
		if (!checkNetwork(false)) {
			return;
		}
		if (App.getUid() <= 0) {
			return;
		}

		bookApi.updateBookCase(mBid, cid, new ResponseCallback<StringResponse>(activity.getApplicationContext(),StringResponse.class) {

			@Override
			public void onFailure(StringResponse data) {
			}
		});

		BookShelfReceiver.sendBookShelfAction(activity,
				BookShelfReceiver.ACTION_BOOKCASE);
	}

	/**
	 * Downloads the next chapter in the background once the reader passes
	 * the middle of the current one.
	 */
	private void preloadNextChapter(int current) {
		if (mPageData == null) {
			return;
		}
		Object cdata = mPageData.get(current);
		if (cdata instanceof Page) {
			Page page = (Page) cdata;
			// Nothing is preloaded after the last chapter (NextID 0) or when the next chapter is
			// VIP.
			if (mChapter.NextID == 0) {
				return;
			}
			boolean isLimitChapter = false;
			for (int i = 0; i < mContentChapters.size(); i++) {
				if (mChapter.NextID == mContentChapters.get(i).id) {
					if (mContentChapters.get(i).isVip) {
						isLimitChapter = true;
					}
					break;
				}
			}
			if (isLimitChapter) {
				return;
			}

			String nextContent = mContentMap.get(this.mChapter.NextID);
			long uid = currentUid();
			boolean nextStored = this.chapterStore.hasChapter(uid,
					this.mBid, this.mChapter.NextID);

			// Downloads only when the next text is neither in memory nor stored. With count 10 the
			// reader must be past index 5; with count 9, 9 / 2 = 4, so from index 5.
			if (nextContent == null && !nextStored
					&& page.index > page.count / 2) {
				downloadChapterContent(this.mChapter.NextID);
			}

		}
	}

	private void fetchChapter(final BookChapter tchapter) {
		// Without a network, status 0 is recorded so that the placeholder shows the failure.
		if (!checkNetwork(false)) {
			markChapterFailed(tchapter, 0);
			hideProgress();
			return;
		}
		if (tchapter == null) {
			return;
		}
			final long cid = tchapter.id;
		ResponseCallback<ChapterContentResponse> callback = new ResponseCallback<ChapterContentResponse>(
				activity, ChapterContentResponse.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ChapterContentResponse data) {
				super.onSuccess(statusCode, headers, rawJsonResponse, data);

				// A response with getResult false records status 0 for the chapter.
				if (data != null && data.getResult()) {
					ChapterContent dataChapter = data.getData();

					if (dataChapter == null) {
						return;
					}
					User user = App.getCurrentUser();
					// The user's vipMoney and Diamonds are synced from the response only for a VIP
					// chapter and a logged-in user.
					if (!AndroidUtils.isListEmpty(dataChapter.chapter)
							&& dataChapter.chapter.get(0).isVip) {

						if (user.getUid() > 0
								&& dataChapter.vipMoney != user.getVipMoney()) {
							user.setVipMoney(dataChapter.vipMoney);
						}
						if (user.getUid() > 0
								&& user.getDiamonds() != null
								&& dataChapter.Diamonds != user.getDiamonds()
										.longValue()) {
							user.setDiamonds(dataChapter.Diamonds);
						}
					}

					if (AndroidUtils.isListEmpty(dataChapter.chapter)) {
						return;
					}
					// save chapter content
					long start = System.currentTimeMillis();
					try {
						// Every returned chapter that has contents is stored as JSON under this
						// user, book and its own id, so one response can fill the store for
						// several chapters. Only the first one is shown.
						for (BookChapter chapter : dataChapter.chapter) {

							if (!AndroidUtils.isEmpty(chapter.Contents)) {
								chapterStore.saveChapter(
										JsonUtils.toJson(chapter),
										currentUid(), mBid, chapter.id);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					LogUtils.logVerbose("save time: "
							+ (System.currentTimeMillis() - start));
					BookChapter chapter = dataChapter.chapter.get(0);
					// The price and tclass of a VIP chapter are copied onto the requested chapter,
					// and onPageChanged later tests them.
					if (tchapter.isVip) {
						tchapter.chapterMoney = chapter.chapterMoney;
						tchapter.tclass = dataChapter.tclass;
					}
					String ccontents = chapter.Contents;
					if (AndroidUtils.isEmpty(ccontents)) {
						// Empty contents record a status instead of text: 2000 when not logged in,
						// otherwise 6000 if tclass is 10 and 5000 for any other value.
						if (currentUid() <= 0) {
							markChapterFailed(tchapter, 2000);
						} else {
							if (dataChapter.tclass == 10) {
								markChapterFailed(tchapter, 6000);
							} else {
								markChapterFailed(tchapter, 5000);
							}
						}
						return;
					}
					if (tchapter.isVip) {
						try {
							// VIP text arrives encoded and is decoded with the chapter's vipKey.
							// If decoding throws, the content is requested again through reload.
							ccontents = StringCodec.xorBase64Decode(
									chapter.vipKey, ccontents);
						} catch (Exception e) {
							reload(tchapter, cid);
							return;
						}
					}
					if (ccontents != null) {
						// Removing the status makes PageAdapter pass -1 for this chapter, and the
						// new text is paginated at once.
						chapterStatus.delete(cid);
						mContentMap.put(cid, ccontents);
						paginateChapter(tchapter);
					}
				} else {
					markChapterFailed(tchapter, 0);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] rawJsonResponse, Throwable throwable) {
				super.onFailure(statusCode, headers, rawJsonResponse, throwable);
				// Transport failures record the HTTP status code, so the fragment can show the
				// failure.
				markChapterFailed(tchapter, statusCode);
			}

			@Override
			public void onFailure(ChapterContentResponse data) {
				// Neither branch records a status here, so chapterStatus keeps whatever it held
				// for this chapter.
				Message message = data.getMessage();
				if (message == null) {
					return;
				}
				int code = message.Code;
				if (5000 <= code && code <= 5999) {
					return;
				}
			}

			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onFinish() {
				hideProgress();
			}
		};
		updateFetchModeForChapter(tchapter);
		// get new data from server
		RequestManager.getInstance(activity).getChapterContent(mBid, cid, fetchMode, callback);
	}

	/**
	 * A null chapter only refreshes the pager. The refresh is skipped while the activity is
	 * finishing.
	 */
	private void markChapterFailed(BookChapter bookChapter,
		int statusCode) {
		if (bookChapter != null) {
			chapterStatus.put(bookChapter.id, statusCode);
		}
		if (pageAdapter != null && !isFinishing()) {
			pageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The answer arrives asynchronously and sets isOnShelf. A failure leaves the field unchanged.
	 */
	private boolean checkOnShelf(long bid) {
		RequestManager.getInstance(activity).checkBookCase(bid,
				new ResponseCallback<ObjectResponse>(activity,ObjectResponse.class) {

					@Override
					public void onFailure(ObjectResponse data) {

					}

					@Override
					public void onSuccess(ObjectResponse data) {
						isOnShelf = data.Success;
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {

					}
				});
		// Returns the field as it stands when the request is sent. onSuccess updates isOnShelf
		// later.
		return isOnShelf;
	}

	/**
	 * Reads a chapter from the local store and caches its text.
	 */
	private String loadLocalChapter(BookChapter tchapter) {
		try {

			long start = System.currentTimeMillis();

			long uid = currentUid();

			long cid = tchapter.id;
			// Null means the chapter must come from the network: no stored chapter, empty
			// contents, or a VIP decode that returns null.
			BookChapter chapter = this.chapterStore.getChapter(uid, this.mBid,
					cid);
			if (chapter == null) {
				return null;
			}
			String contents = chapter.Contents;
			if (AndroidUtils.isEmpty(contents)) {
				return null;
			}
			LogUtils.logDebug("读文件用时： "
					+ (System.currentTimeMillis() - start));
			if (!TextUtils.isEmpty(contents)) {
				if (tchapter.isVip) {
					contents = StringCodec.xorBase64Decode(chapter.vipKey,
							contents);
					if (contents == null) {
						return null;
					}
				}

				// The decoded text is cached by chapter id so that paginateChapter can read it.
				mContentMap.put(cid, contents);
	
			}
			return contents;
		} catch (Exception e) {
			// This path reads the stored chapter again and caches its Contents as stored, without
			// the VIP decode. An exception here propagates to the caller.
			BookChapter chapter = chapterStore.getChapter(currentUid(), mBid,
					tchapter.id);
			String contents = chapter.Contents;
			if (AndroidUtils.isEmpty(contents)) {
				return null;
			}
			mContentMap.put(tchapter.id, contents);
			return contents;
		}

	}
     
	private void onPageChanged(int index) {
		if (mPageData == null) {
			return;
		}
		Object cdata = mPageData.get(index);
		if (cdata instanceof Page) {
			Page page = (Page) cdata;
			// A real page becomes the restore position. The chapter is looked up again only when
			// the page belongs to another chapter.
			mCurrentPage = page;
			if (mChapter == null || mChapter.id != page.cid) {
				mChapter = this.chapterRepo.getChapter(page.cid);
			}

		} else {
			BookChapter chapter = (BookChapter) cdata;
			// Arriving on the placeholder of the previous or next chapter sets mCurrentPage.cid to
			// the chapter being left. setCurrentPage uses this to decide whether to land on the
			// last page or the first.
			if (this.mChapter != null
					&& ((this.mChapter.PrevID == chapter.id) || this.mChapter.NextID == chapter.id)) {
				if (this.mCurrentPage == null) {
					this.mCurrentPage = new Page();
				}
				this.mCurrentPage.cid = this.mChapter.id;
			}
			this.mChapter = chapter;
			// A priced VIP chapter with a tclass is not loaded. It gets the same 2000 / 6000 /
			// 5000 status as in fetchChapter, so the purchase screen shows.
			if(mChapter.isVip&&mChapter.chapterMoney>0&&chapter.tclass>0){
				markChapterFailed(chapter, currentUid() <= 0 ? 2000
						: chapter.tclass == 10 ? 6000 : 5000);
			}else{
				LogUtils.logInfo("load chapter " + this.mChapter.Title + " "
						+ this.mChapter.id);
				this.loadChapter(mChapter);
			}
		}
	}

	private void paginateChapter(BookChapter tchapter) {
		try {
		final long cid = tchapter.id;

		String content = mContentMap.get(cid);
		// Without cached text nothing changes. Callers must fill mContentMap first, as loadChapter
		// and fetchChapter do.
		if (AndroidUtils.isEmpty(content)) {
			return;
		}

		String title = tchapter.Title;
		long start = System.currentTimeMillis();
		List<String> paragraphs = TextPaginator.formatParagraphs(content);
		// A new BookView is used only to measure how many characters fit on a line and how many
		// lines fit on a page.
		BookView bookview = new BookView(activity);
		List<Integer> indexList = new ArrayList<Integer>();
		// indexList receives one offset more than there are pages: page i spans offsets
		// indexList[i] to indexList[i+1]. With [0, 420, 850] there are two pages, and the second
		// runs from 420 to 850.
		List<List<String>> pagesList = TextPaginator.splitIntoPages(
				paragraphs, bookview.getCharsPerLine(),
				bookview.getLineCount(), indexList); //分页
		List<Page> pages = new ArrayList<Page>();
		final int n = pagesList.size();
		for (int i = 0; i < n; i++) {
			final Page page = new Page();
			page.bid = mBid;
			page.cid = cid;
			page.content = pagesList.get(i);
			page.start = indexList.get(i);
			page.end = indexList.get(i + 1);
			page.index = i;
			page.count = n;
			page.title = title;
			pages.add(page);
			Log.d("content", "content="+page.content+"\n \n");
		}
		LogUtils.logDebug("分页用时： "
				+ (System.currentTimeMillis() - start));
		// The order matters: setCurrentPage needs the new pages, and the put may evict the oldest
		// of the five chapters (clearing its pages) before rebuildPageData and the jump in
		// refreshPageAdapter.
		tchapter.pages = pages;
			setCurrentPage(tchapter);
		    mCacheChapters.put(tchapter.id, tchapter);
		    rebuildPageData();	
		    refreshPageAdapter();
		} catch (Exception e) {
		}

	}

	public BookChapter getCurrentChapter() {
		// Keeps mChapter in step with mCurrentPage. When either is null, mChapter is returned as
		// it is.
		if (mCurrentPage != null && mChapter != null
				&& mChapter.id != mCurrentPage.cid) {
			mChapter = chapterRepo
					.getChapter(mCurrentPage.cid);
		}
		return mChapter;
	}

	class PageAdapter extends FragmentStatePagerAdapter {

		public PageAdapter() {
			super(activity.getSupportFragmentManager());
		}

		@Override
		public int getCount() {
			// Stays 0 until loadChapterList has set chapters, even if mPageData already exists.
			return (chapters == null || mPageData == null) ? 0 : mPageData
					.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			Object cdata = ReaderActivity.this.mPageData.get(position);
			if (cdata instanceof Page) {
				return PageFragment.newInstance((Page) cdata);
			} else {
				BookChapter chapter = (BookChapter) cdata;
				// -1 is passed when chapterStatus holds nothing for this chapter id. Otherwise
				// the status recorded by markChapterFailed is passed on.
				Integer status = chapterStatus
						.get(chapter.id);
				// Placeholders show the purchase or error state for the chapter with its recorded
				// status, or -1 when none is recorded.
				return ChapterBuyFragment.newInstance(
						status == null ? -1 : status, chapter);
			}
		}
	}

	private List<BookChapter> chapters;

	private void loadChapterList() {

		try {
			// checkUpdate delivers the chapter list through onResult. An empty list stops the
			// progress dialog and shows the empty view.
			chapterRepo.checkUpdate(mBid,
					new ChapterCallback<List<BookChapter>>() {

				@Override
				public void onStart() {
					showProgress();
				}

				@Override
				public void onResult(List<BookChapter> loadedChapters) {
					if (!AndroidUtils.isListEmpty(loadedChapters)) {
						emptyView.showContent();
						mContentChapters = loadedChapters;
						chapters = chapterRepo.getChapters();

						if (mChapter == null) {
							// Start chapter: the intent's chapter if it is above 0, else the
							// bookmark's chapter if it is above 0, else the first chapter. With no
							// extra and a bookmark at chapter 5021, chapter 5021 is opened.
							mChapter = startChapterId > 0 ? chapterRepo
									.getChapter(startChapterId)
									: bookCase == null
							|| bookCase.getCid() == null
							|| bookCase.getCid() <= 0 ? chapters.get(0)
									: chapterRepo
									.getChapter(bookCase.getCid());
						}
						// Shows placeholders at once. loadChapter then fills in the start
						// chapter's pages.
						rebuildPageData();

						refreshPageAdapter();
						loadChapter(mChapter);
						setupContentsMenu();
					} else {
						hideProgress();
						showEmptyState(null);
					}
				}
			});
		} catch (Exception e) {
		}
	}

	private void showEmptyState(BookChapter chapter) {
		// Only the null case is handled. A non-null chapter leaves the view as it is.
		if (chapter == null) {
			emptyView.showEmpty();
		}
	}

	public void jumpToChapter(long id) {
		// Matches only placeholders. A chapter that is already paginated has no BookChapter item,
		// so the pager stays where it is.
		chapFor: for (int i = 0, size = mPageData.size(); i < size; i++) {
			Object cdata = mPageData.get(i);
			if (cdata instanceof BookChapter) {
				BookChapter chapter = (BookChapter) cdata;
				if (chapter.id == id) {
					scrollToPageIndex(i);
					LogUtils.logDebug("jump to chapter："
							+ chapter.Title);
					break chapFor;
				}
			}
		}

	}

	public void jumpToPage(long cid, int start) {
		pageFor: for (int i = 0, size = mPageData.size(); i < size; i++) {
			Object cdata = mPageData.get(i);
			if (cdata instanceof Page) {
				Page page = (Page) cdata;
				// Finds the page of chapter cid whose range contains the character offset, so a
				// restored position survives pagination with a different font size.
				if (page.cid == cid && page.isIn(start)) {
					mCurrentPage = page;
					scrollToPageIndex(i);
					break pageFor;
				}
			}
		}
	}

	private void scrollToPageIndex(int index) {
		// detach the listener so a programmatic jump is not handled as a page change
		mPageView.setOnPageChangeListener(null);
		mPageView.setCurrentItem(index, false);
		mPageView.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * Counts the chapter placeholders plus the pages of the cached chapters.
	 */
	private int computePageCount() {
		if (AndroidUtils.isListEmpty(chapters)) {
			return 0;
		}
		int size = chapters.size();
		if (mCacheChapters.size() > 0) {
			Collection<BookChapter> values = mCacheChapters.snapshot()
					.values();
			chapFor: for (BookChapter chapter : values) {
				if (AndroidUtils.isListEmpty(chapter.pages)) {
					continue chapFor;
				} else {
					size += chapter.pages.size();
				}
			}
			size -= mCacheChapters.size();
		}
		return size;
	}

	private synchronized void rebuildPageData() {
		// Replaces the list instead of editing it, so code holding the old list keeps a consistent
		// copy.
		mPageData = new ArrayList<Object>(computePageCount());
		for (BookChapter chapter : this.chapters) {
			List<Page> pages = chapter.pages;
			if (AndroidUtils.isListEmpty(pages)) {
				this.mPageData.add(chapter);
			} else {
				mPageData.addAll(pages);
			}
		}
	}

	boolean isChapterListEmpty() {
		return AndroidUtils.isListEmpty(chapters);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_reader, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_bookshelf: {
			showBookShelf();
			break;
		}
		case R.id.action_play:
			// Audio playback needs a network connection and a chapter that has pages. An unpaid
			// chapter shows a message instead.
			if (mChapter != null) {
				LogUtils.logWarning("mChapter= " + mChapter.id + ",name="
						+ mChapter.Title);
			}
			if (!AndroidUtils.isNetworkConnected(ReaderActivity.this)) {
				Toast.makeText(ReaderActivity.this, "网络连接不可用",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (mChapter != null) {
				LogUtils.logWarning("chapter= " + mChapter.id + ",name="
						+ mChapter.Title);
				if (mChapter.pages == null || mChapter.pages.size() == 0) {
					showMessage("购买后才能听哦");
					break;
				}
				toggleBars();
				Intent intent = new Intent(ReaderActivity.this,
						PlayService.class);
				intent.putExtra("bookChapter", mChapter);
				intent.putExtra("page", mCurrentPage);
				intent.putExtra("bookName", getTitle());
				// The popup is created once, with the first intent, and is reused. The service is
				// started with the current chapter and page each time.
				if (audioDialog == null) {
					audioDialog = new PlayPopupWindow(ReaderActivity.this,
							intent);

				}
				audioDialog.showAt(rootView);
				startService(intent);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onMenuKeyUp() {
		toggleBars();
	}

	@Override
	protected void onPause() {
		// Saves before super.onPause, while mPageData and the pager still show the current item.
		saveProgress();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancels the related-books request and stops audio through a broadcast before the popup
		// is released.
		RequestCanceller.cancel(pendingRequest);
		accountReceiver.unregister(activity);
		chapterStatus.clear();
		if (audioDialog != null) {
			this.sendBroadcast(new Intent("com.bravedor.reader.AUDIO_STOP"));
			if (audioDialog.isShowing()) {
				audioDialog.dismiss();
			}
			audioDialog.release();
		}
		this.mAdHelper.release();
		super.onDestroy();
	}

	private void switchChapter(BookChapter chapter) {
		// Choosing the chapter already being read only hides the bars. For another chapter,
		// mCurrentPage is cleared so setCurrentPage opens its first page.
		if (chapter.id != mChapter.id) {
			mCurrentPage = null;
			mChapter = chapter;
			jumpToChapter(chapter.id);
			loadChapter(mChapter);
		}
		hideBars();
	}

	public void loadChapterByCid(long cid) {
		// An unknown id falls back to the current chapter.
		BookChapter chapter = this.chapterRepo.getChapter(cid);
		if (chapter == null) {
			getCurrentChapter();
			chapter = mChapter;
		}
		this.loadChapter(chapter);
	}

	/**
	 * Only stores the downloaded chapters in BookCache. It caches no text, paginates nothing,
	 * shows no progress and ignores failures, so the reader sees no change.
	 */
	private void downloadChapterContent(long cid) {
		if (!checkNetwork(false)) {
			return;
		}
		if (cid == 0L) {
			return;
		}
		ResponseCallback<ChapterContentResponse> callback = new ResponseCallback<ChapterContentResponse>(
				activity, ChapterContentResponse.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ChapterContentResponse data) {
				super.onSuccess(statusCode, headers, rawJsonResponse, data);

				if (data != null && data.getResult()) {
					ChapterContent dataChapter = data.getData();

					if (dataChapter == null) {
						return;
					}
					User user = App.getCurrentUser();
					// Unlike fetchChapter, the balances are synced before the list is checked for
					// emptiness, and the VIP test is made only on the Diamonds update.
					if (user.getUid() > 0
							&& dataChapter.vipMoney != user.getVipMoney()) {
						user.setVipMoney(dataChapter.vipMoney);
					}
					if (user.getUid() > 0
							&& user.getDiamonds() != null
							&& dataChapter.Diamonds != user.getDiamonds().longValue()
							&& dataChapter.chapter.get(0).isVip) {
						user.setDiamonds(dataChapter.Diamonds);
					}
					if (AndroidUtils.isListEmpty(dataChapter.chapter)) {
						return;
					}
					// save chapter content
					long start = System.currentTimeMillis();
					try {
						for (BookChapter chapter : dataChapter.chapter) {

							if (!AndroidUtils.isEmpty(chapter.Contents)) {
								chapterStore.saveChapter(
										JsonUtils.toJson(chapter),
										currentUid(), mBid, chapter.id);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					LogUtils.logVerbose("save time: "
							+ (System.currentTimeMillis() - start));

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] rawJsonResponse, Throwable throwable) {
				super.onFailure(statusCode, headers, rawJsonResponse, throwable);
			}

			@Override
			public void onFailure(ChapterContentResponse data) {

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}
		};
		updateFetchMode(cid);
		// get new data from server
		RequestManager.getInstance(activity).getChapterContent(mBid, cid, fetchMode, callback);
	}

	/**
	 * Repeats fetchChapter's handling via reloadChapterContent. The returned text is cached as
	 * received and paginated under cid.
	 */
	public void reload(final BookChapter cchapter, final long cid) {
		// Makes no network check, unlike fetchChapter. VIP text is not decoded and tclass is not
		// copied onto cchapter.
		ResponseCallback<ChapterContentResponse> callback = new ResponseCallback<ChapterContentResponse>(
				activity, ChapterContentResponse.class) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, ChapterContentResponse data) {
				super.onSuccess(statusCode, headers, rawJsonResponse, data);

				if (data != null && data.getResult()) {
					ChapterContent dataChapter = data.getData();

					if (dataChapter == null) {
						return;
					}
					User user = App.getCurrentUser();
					if (!AndroidUtils.isListEmpty(dataChapter.chapter)
							&& dataChapter.chapter.get(0).isVip) {

						if (user.getUid() > 0
								&& dataChapter.vipMoney != user.getVipMoney()) {
							user.setVipMoney(dataChapter.vipMoney);
						}
						if (user.getUid() > 0
								&& user.getDiamonds() != null
								&& dataChapter.Diamonds != user.getDiamonds()
										.longValue()) {
							user.setDiamonds(dataChapter.Diamonds);
						}
					}

					if (AndroidUtils.isListEmpty(dataChapter.chapter)) {
						return;
					}
					// save chapter content
					long start = System.currentTimeMillis();
					try {
						for (BookChapter chapter : dataChapter.chapter) {

							if (!AndroidUtils.isEmpty(chapter.Contents)) {
								chapterStore.saveChapter(
										JsonUtils.toJson(chapter),
										currentUid(), mBid, chapter.id);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					LogUtils.logVerbose("save time: "
							+ (System.currentTimeMillis() - start));
					BookChapter chapter = dataChapter.chapter.get(0);
					if (cchapter.isVip) {
						cchapter.chapterMoney = chapter.chapterMoney;
					}
					String ccontents = chapter.Contents;
					if (AndroidUtils.isEmpty(ccontents)) {
						if (currentUid() <= 0) {
							markChapterFailed(cchapter, 2000);
						} else {
							if (dataChapter.tclass == 10) {
								markChapterFailed(cchapter, 6000);
							} else {
								markChapterFailed(cchapter, 5000);
							}
						}
						return;
					}
					chapterStatus.delete(cid);
					mContentMap.put(cid, ccontents);
					paginateChapter(cchapter);
				} else {
					markChapterFailed(cchapter, 0);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] rawJsonResponse, Throwable throwable) {
				super.onFailure(statusCode, headers, rawJsonResponse, throwable);
				markChapterFailed(cchapter, statusCode);
			}

			@Override
			public void onFailure(ChapterContentResponse data) {
				Message message = data.getMessage();
				if (message == null) {
					return;
				}
				int code = message.Code;
				if (5000 <= code && code <= 5999) {
					return;
				}
			}

			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onFinish() {
				hideProgress();
			}
		};
		// get new data from server
		RequestManager.getInstance(activity).reloadChapterContent(mBid, cid, fetchMode, callback);
	}

	private void updateFetchModeForChapter(BookChapter chapter) {
		fetchMode = 0;
		if (chapter.NextID > 0
				&& !chapterStore.getChapterFile(currentUid(),
						mBid, chapter.NextID).exists()) {
			fetchMode = 0;
		}
	}

	private void updateFetchMode(long cid) {
		fetchMode = 0;
		if (cid > 0
				&& !chapterStore.getChapterFile(currentUid(),
						mBid, cid).exists()) {
			fetchMode = 0;
		}
	}

	/*
	 * load chapter: memory cache, then local store, then network
	 */
	public synchronized void loadChapter(BookChapter tchapter) {
		
			// Memory first. On a miss, loadLocalChapter both reads the store and fills
			// mContentMap, and only a miss there goes to the network.
			long cid=tchapter.id;
			String cacheContent=mContentMap.get(cid);
			if (cacheContent==null) {
				cacheContent=loadLocalChapter(tchapter);
			if (cacheContent==null) {
				//在本地和内存中都没有
				this.jumpToChapter(cid);
				this.fetchChapter(tchapter);//get from network
				return;
			}else{
			    //本地已有
				paginateChapter(tchapter);
				

			}
			}else{
				//内存中已有
				 paginateChapter(tchapter);
				
			}
		// Reached only on the cache paths. The network path hides the dialog in the request's
		// onFinish.
		hideProgress();

	}

	/**
	 * Read once by setCurrentPage and reset there. It turns the "came back from the next chapter"
	 * landing from the last page into the first.
	 */
	public boolean forceFirstPage = false;

	public void setCurrentPage(BookChapter chapter) {
		LogUtils.logWarning("setCurrentPage");
		// Must not be empty, because pages.get throws. paginateChapter catches that and leaves the
		// list unchanged.
		List<Page> pages = chapter.pages;
		boolean landOnFirstPage = true;
		if (mCurrentPage != null) {
			// Same chapter: mCurrentPage is kept, and jumpToPage later finds the new page that
			// holds its offset.
			if (mCurrentPage.cid == chapter.id) {
				landOnFirstPage = false;
			} else if (mCurrentPage.cid == chapter.NextID) {
				mCurrentPage = pages.get(forceFirstPage ? 0 : pages.size() - 1);
				forceFirstPage = false;
				landOnFirstPage = false;
			}
		}
		if (landOnFirstPage) {
			mCurrentPage = pages.get(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Reapplies the saved brightness. If that throws, a long toast asks for permission
			// again.
			this.settingsPopup.applyBrightness();
		} catch (Exception e) {
			Toast.makeText(activity, "无权限，请重新授权", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void showProgress() {
		// One dialog is reused. It is not shown while finishing or when it is already visible.
		if (isFinishing()) {
			return;
		}
		if (this.progressDialog == null) {
			this.progressDialog = new LoadingDialog(this.activity);
		}
		if (this.progressDialog.isShowing()) {
			return;
		}
		this.progressDialog.show();
	}

	@Override
	public void hideProgress() {
		if (isFinishing()) {
			return;
		}
		// dismiss can throw while the window is going away, so the exception is swallowed.
		if (this.progressDialog == null || !this.progressDialog.isShowing()) {
			return;
		}
		try {
			this.progressDialog.dismiss();
		} catch (Exception e) {

		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only an intent with a chapter id changes anything. mCurrentPage is cleared so the
		// chapter opens at page 0, and an unknown id is ignored.
		this.startChapterId = intent.getLongExtra("EXTRA_CHAPTER_ID", -1);
		if (-1 != this.startChapterId) {
			this.mCurrentPage = null;
			BookChapter chapter = this.chapterRepo
					.getChapter(this.startChapterId);
			if (chapter != null) {
				this.loadChapter(chapter);
			}
		}
	}

	public void showHome() {
		// CLEAR_TOP returns to an existing XiaoShuoActivity. The "item" extra, "1" here and "2" in
		// showBookShelf, is read by that activity.
		Intent intent = new Intent(ReaderActivity.this, XiaoShuoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("item", "1");
		startActivity(intent);
		finish();
	}

	public void showBookShelf() {
		try {
			Intent intent = new Intent(ReaderActivity.this,
					XiaoShuoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("item", "2");
			startActivity(intent);
			finish();
		}catch(Exception e){}
	}

}
