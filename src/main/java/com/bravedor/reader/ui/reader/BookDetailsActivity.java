/*
 * Shows a book's details page as a RecyclerView: the book-info row comes first, then a
 * comment-section header, then paged comments. Two independent requests fill the shared items
 * list. getDataFromNet inserts the book-info row at index 0, loadTopics appends the header and
 * comments, and whichever response arrives second pushes the list into the adapter. The page
 * counter, the adapter item count and totalComments together decide when load-more stops.
 * Pull-to-refresh, the retry button, a comment broadcast and a completed purchase each reset to
 * page 1, clear the list and rerun both requests.
 */
package com.bravedor.reader.ui.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.R;
import com.bravedor.reader.adapter.BookInfoCommentAdapter;
import com.bravedor.reader.adapter.MixedItem;
import com.bravedor.reader.app.other.CommentReceiver;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.listener.PurchaseListener;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.model.BookInfoData;
import com.bravedor.reader.model.Prop;
import com.bravedor.reader.model.Topic;
import com.bravedor.reader.response.BookResponse;
import com.bravedor.reader.response.TopicsResonse;
import com.bravedor.reader.ui.reader.comment.AddCommentActivity;
import com.bravedor.reader.util.Navigator;
import com.bravedor.reader.view.EmptyViewHelper;
import com.bravedor.reader.view.LoadingView;
import com.bravedor.reader.view.adapter.OnLoadMoreListener;
import com.bravedor.reader.view.adapter.RecyclerViewHelper;
import com.bravedor.reader.widget.PropPurchaseDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 作品简介(作品信息)页
 */
public class BookDetailsActivity extends BaseActivity implements View.OnClickListener, PurchaseListener {
    SwipeRefreshLayout swipeRefresh;//下拉刷新
    RecyclerView recyclerView;

    ImageView backgroundIv;
    ImageView backIv;
    ImageView shareIv;
    TextView bookTitleView;

    RelativeLayout commentLayout; //评论btn
    RelativeLayout buyLayout;//购买btn
    RelativeLayout readLayout; //阅读btn
    private RequestManager bookApi;
    private ResponseCallback<BookResponse> bookCallback;
    private LoadingView loadingView;
    private View emptyView;
    private EmptyViewHelper pageStateView;

    /**
     * Set once content is shown; after that, later requests no longer put up the full-page loading
     * state.
     */
    boolean hasLoaded;
    BookInfoData bookInfo;
    BookInfoCommentAdapter adapter;
    /**
     * Shared buffer filled by both responses: on page 1 it holds the whole list, and for later
     * pages it holds only the newly fetched comment rows.
     */
    List<MixedItem> items = new ArrayList<>();
    /**
     * Next comment page to request. It starts at 1 and goes up after each successful topics
     * response, so any value other than 1 means the first page has already arrived.
     */
    int page = 1;

    private long bookId;
    private long chapterId;
    private String bookTitle;
    private RequestHandle topicsHandle;
    private RequestHandle bookHandle;
    private List<Prop> props;
    /**
     * Tracks whether the header background and title are visible, so the scroll listener changes
     * them only on a transition.
     */
    private boolean titleShown;
    /**
     * Total comment count from the latest topics response, compared with the adapter item count
     * minus two.
     */
    private int totalComments;

    /**
     * Time of the last accepted read-button tap, used to drop taps that come within 1500 ms of it.
     */
    long lastClickTime=0;
    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bookdetial4;
    }

    @Override
    protected void initView() {
        swipeRefresh = findView(R.id.swipe_refresh);
        recyclerView = findView(R.id.bookdetial_recyclerview);
        backgroundIv = findView(R.id.background_iv);
        backIv = findView(R.id.back_iv);
        bookTitleView = findView(R.id.book_title);
        shareIv = findView(R.id.share_iv);
        commentLayout = findView(R.id.mVZhui);
        buyLayout = findView(R.id.bt2);
        readLayout = findView(R.id.btnread);
        loadingView = findView(R.id.loading_view);
        emptyView = findView(R.id.empty_view);

        loadingView.setMovieResource(R.raw.loading);

        commentLayout.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
        readLayout.setOnClickListener(this);
        backIv.setOnClickListener(this);
        shareIv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Log.i("VVVV","initialize");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookId = extras.getLong("EXTRA_BOOK_ID");
            // The field's current value, 0 unless already set, is the fallback when no chapter id
            // is passed.
            chapterId = extras.getLong("EXTRA_CHAPTER_ID", chapterId);
            bookTitle = extras.getString("EXTRA_TITLE");
        }
        // A missing or whitespace-only title falls back to a fixed label.
        if (bookTitle != null && !"".equals(bookTitle.trim())) {
            bookTitleView.setText(bookTitle);
        } else {
            bookTitleView.setText("作品信息");
        }
        bookApi = RequestManager.getInstance(activity);

        // The header image and title start hidden and are revealed by the scroll listener once the
        // list scrolls.
        backgroundIv.setVisibility(View.GONE);
        bookTitleView.setVisibility(View.GONE);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        adapter = new BookInfoCommentAdapter(this);
            RecyclerViewHelper.setupLinearList(activity, recyclerView, adapter);
            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {

                @Override
                public void onLoadMore() {
                    // Page 1 is fetched by the initial request, so load-more only fetches after
                    // the first page has succeeded.
                    if (page != 1) {
                        //头部加载数量 + 布局状态数量大于等于总评论数量，就不再执行
                        if (adapter.getItemCount() - 2 < totalComments) {
                            // Example: with totalComments 25 and an item count of 22, 20 < 25, so
                            // the next page is fetched.
                            loadTopics(page);
                        }
                    }
                }
            });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A full reload restarts at page 1 with an empty list, so both responses rebuild
                // it. Each load cancels its own pending request first.
                page = 1;
                items.clear();
                loadTopics(page);
                getDataFromNet();
            }
        });
        pageStateView = new EmptyViewHelper(emptyView);
        pageStateView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                items.clear();
                loadTopics(page);
                getDataFromNet();
            }
        });
        // The cast assumes setupLinearList installed a LinearLayoutManager; the scroll listener
        // reads the first visible position from it.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                // The scroll distance can be measured from the first row's top offset only while
                // that row is on screen; once it leaves, the current header state is kept.
                if (firstPosition == 0) {
                    View firstItem = recyclerView.getChildAt(0);
                    int scrolledOff = -firstItem.getTop();
                    // Example: a first-row top of -150 gives scrolledOff 150, over the 120 px
                    // threshold, so the header appears; scrolling back to -80 hides it again.
                    if (scrolledOff > 120) {
                        // These early returns skip
                        // redundant visibility changes.
                        if (titleShown) {
                            return;
                        }
                        backgroundIv.setVisibility(View.VISIBLE);
                        bookTitleView.setVisibility(View.VISIBLE);
                        titleShown = true;
                    } else {
                        if (!titleShown) {
                            return;
                        }
                        backgroundIv.setVisibility(View.GONE);
                        bookTitleView.setVisibility(View.GONE);
                        titleShown = false;
                    }

                }
            }
        });
        // Both requests start together and their order of arrival is not fixed, so each response
        // checks what the other has already added.
        loadTopics(page);
        getDataFromNet();
        // On every broadcast it receives, the page reloads from page 1 the same way a
        // pull-to-refresh does.
        new CommentReceiver(this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                page = 1;
                items.clear();
                loadTopics(page);
                getDataFromNet();
            }
        };
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    public void getDataFromNet() {
        // Without network the refresh spinner stops, and the no-network state replaces the page
        // only when nothing is shown yet; existing content stays.
        if (!networkAvailable()) {

            swipeRefresh.setRefreshing(false);
            swipeRefresh.setEnabled(true);
            if (adapter == null || adapter.getItemCount() == 0) {
                pageStateView.showNoNetwork();
            }
            return;
        } else {
            bookCallback = new ResponseCallback<BookResponse>(activity, BookResponse.class) {//加载作品简介数据
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // A failure leaves existing content visible; the error state is shown only
                    // over an empty list.
                    if (adapter == null || adapter.getItemCount() == 0) {
                        pageStateView.showError(statusCode,throwable);
                    }
                }

                @Override
                public void onError(BookResponse bookResponse) {
                    super.onError(bookResponse);
                }

                @Override
                public void onSuccess(BookResponse bookResponse) {
                    super.onSuccess(bookResponse);
                    Log.i("VVVV","==加载简介==成功");
                    bookInfo = bookResponse.getData();
                    if (bookInfo != null) {
                        setHeadBackground(bookInfo.book.tclass, backgroundIv);
                        props = bookInfo.props;
                        // The book-info row always goes to index 0, ahead of any header and
                        // comments the topics response may already have added.
                        items.add(0, new MixedItem(1, bookInfo));

                        // A size of at least 2 means the topics response has already added its
                        // header, so this response arrives second and publishes the list. With
                        // size 1, the topics response publishes it later.
                        if (items.size() != 0 && items.size() != 1) {
                            adapter.replaceData(items);
                            hasLoaded = true;
                            swipeRefresh.setRefreshing(false);
                            swipeRefresh.setEnabled(true);
                            pageStateView.showContent();
                        }
                        // Page is still 1 only if no topics response has succeeded yet; in that
                        // case the load-more footer is hidden.
                        if (page == 1) {
                            adapter.hideLoadMore();
                        }
                    }
                }

                @Override
                public void onStart() {
                    // The full-page loading state shows only before content has ever loaded; later
                    // reloads rely on the swipe spinner.
                    if (!hasLoaded) {
                        pageStateView.showLoading();
                    }
                }

                @Override
                public void onFinish() {
                    // Runs after success or failure alike, so the spinner always stops and the
                    // loading state always clears.
                    swipeRefresh.setRefreshing(false);
                    swipeRefresh.setEnabled(true);
                    pageStateView.hideLoading();
                    if (page != 1) {
                        // Example: after a load-more with totalComments 10 and 12 adapter items,
                        // 10 >= 10, so the footer is closed and hidden.
                        if (adapter.getItemCount() - 2 >= totalComments) {
                            adapter.loadMoreComplete();
                            adapter.hideLoadMore();
                        }
                    }
                }
            };
            // A book info request still pending is cancelled, so only one adds the book to the list.
            RequestCanceller.cancel(bookHandle);
            bookHandle =RequestManager.getInstance(activity).getBookInfo(bookId, bookCallback);
        }

    }

    /**
     * Requests one page of comments. Page 1 adds a header row plus comments to items, while later
     * pages replace items with just the new comments and append them to the adapter.
     */
    private void loadTopics(final int pageIndex) {
        if (!networkAvailable()) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setEnabled(true);
            if (adapter == null || adapter.getItemCount() == 0) {
                pageStateView.showNoNetwork();
            }
            return;
        }
        // Cancels the topics request still pending in topicsHandle.
        RequestCanceller.cancel(topicsHandle);
        topicsHandle = bookApi.getTopics(pageIndex, bookId, chapterId, new ResponseCallback<TopicsResonse>(activity, TopicsResonse.class) {
            //加载评论数据
            @Override
            public void onStart() {
                super.onStart();
                if (!hasLoaded) {
                    pageStateView.showLoading();
                }
                // Clearing only for later pages keeps the page-1 buffer, which may already hold
                // the book-info row, and makes addData receive only the new page.
                if (pageIndex > 1) {
                    items.clear();
                }
            }

            @Override
            public void onError(TopicsResonse topicsResonse) {
                super.onError(topicsResonse);
                // On a page-1 error, a header row built with true instead of a count still adds
                // the comment section to the list.
                if (page == 1) {
                    items.add(new MixedItem(2, true)); //头部评论区域标识
                }
                //作品信息已在列表首位时才刷新列表
                if (!items.isEmpty() && items.get(0).getType() == 1 && page == 1) {
                    adapter.replaceData(items);
                    adapter.hideLoadMore();
                    pageStateView.showContent();
                }
            }

            @Override
            public void onSuccess(TopicsResonse topicsResonse) {
                super.onSuccess(topicsResonse);
                List<Topic> topics = topicsResonse.getData();
                totalComments = topicsResonse.Total;
                if (topics != null) {
                    // On page 1 the header row comes before the comments; once the book info is
                    // inserted at 0, the list reads book info, header, comments.
                    if (page == 1) {
                        items.add(new MixedItem(2, totalComments)); //头部评论区域标识
                    }
                    for (int i = 0; i < topics.size(); i++) {
                        items.add(new MixedItem(3, topics.get(i)));
                    }
                    // 加载更多页
                    if (page > 1) {
                        adapter.addData(items);
                        adapter.loadMoreComplete();
                        //头部加载数量 + 布局状态数量大于等于总评论数量，就不再执行
                        if (adapter.getItemCount() - 2 >= totalComments) {
                            adapter.showNoMoreData();
                        }
                    }
                }
                //作品信息已在列表首位时才刷新列表
                if (!items.isEmpty() && items.get(0).getType() == 1 && page == 1) {
                    adapter.replaceData(items);
                    hasLoaded = true;
                    pageStateView.showContent();
                    // When the first page already holds every comment, load-more is hidden at
                    // once; for example, totalComments 3 with 5 items.
                    if (adapter.getItemCount() - 2 >= totalComments) {
                        adapter.hideLoadMore();
                    }
                }
                // The counter advances even when the response carries no topic list. Every success
                // moves it past 1, which switches onLoadMore and both onFinish checks into paging
                // mode.
                page++;
            }

            @Override
            public void onFinish() {
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setEnabled(true);
                adapter.loadMoreComplete();
            }
        });
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_iv: //分享
                shareBook();
                break;
            case R.id.back_iv:
                onBackPressed();
                break;
            case R.id.btnread: //阅读
                // Example: taps at 0 ms and 1200 ms open the reader once; the second tap is
                // ignored and does not move lastClickTime.
                if ((System.currentTimeMillis()-lastClickTime)<1500){
                    return;
                }
                lastClickTime=System.currentTimeMillis();
                openReader();
                break;
            case R.id.bt2: //购物
                PropPurchaseDialog propPurchaseDialog = new PropPurchaseDialog(activity, this);
                // Props arrive with the book info; before that, the dialog is shown without setup.
                if (props != null && propPurchaseDialog != null) {
                    propPurchaseDialog.setup(props, bookId, null);
                }
                propPurchaseDialog.show();
                break;
            case R.id.mVZhui: //写评论
                // Writing a comment needs a signed-in user; otherwise the login screen opens
                // instead.
                if (!Navigator.isLoggedIn()) {
                    Navigator.openLogin(activity);
                } else {
                    Bundle args = new Bundle();
                    args.putLong("EXTRA_BOOK_ID", bookId);
                    args.putLong("EXTRA_CHAPTER_ID", chapterId);
                    args.putString("EXTRA_TITLE", bookTitle);
                    showActivity(AddCommentActivity.class, args);
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the adapter's countdown when the activity is destroyed.
        adapter.stopFreeCountdown();
    }

    private void shareBook() {

        // Sharing uses the loaded book info for the cover image, so taps before the first
        // successful load do nothing.
        if (bookInfo == null) {
            return;
        }

        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权

        oks.disableSSOWhenAuthorize();
        oks.setSilent(false);
        oks.setTitle(getString(R.string.app_name));
        // The share text and the share URL both carry the book id, with the channel id from
        // Navigator as the query value.
        String shareText = "我在阅读星球上发现一本超好看的小说“" +
                bookTitle +
                "”，快来和我一起看吧！https://m.reader.example/book/" +
                bookId + "/?u=" +
                Navigator.getChannelId(activity) + "。";
        oks.setText(shareText);
        oks.setUrl("https://m.reader.example/book/" +
                bookId + "/?u=" +
                Navigator.getChannelId(activity));
        oks.setImageUrl(RequestCanceller.getImageUrl(bookInfo.book.cover));

        oks.show(this);
    }
    /**
     * Opens the reader with only the book id and title; chapterId is not passed.
     */
    private void openReader() {
        Bundle args = new Bundle();
        args.putLong("EXTRA_BOOK_ID", bookId);
        args.putString("EXTRA_TITLE", bookTitle);
        showActivity(ReaderActivity.class, args);
    }

    /**
     * Picks the header drawable by exact category match. Three groups of three categories map to
     * bg1, bg3 and bg, and any other category keeps bg2.
     */
    public void setHeadBackground(String bookCategory, ImageView headIv) {
        int id = R.drawable.book_info_bg2;
        if (bookCategory.equals("校园") || bookCategory.equals("都市") || bookCategory.equals("穿越")) {
            id = R.drawable.book_info_bg1;
        }

        if (bookCategory.equals("灵异") || bookCategory.equals("玄幻") || bookCategory.equals("仙侠")) {
            id = R.drawable.book_info_bg3;
        }

        if (bookCategory.equals("科幻") || bookCategory.equals("游戏") || bookCategory.equals("军事")) {
            id = R.drawable.book_info_bg;
        }
        headIv.setImageResource(id);
    }

    @Override
    public void setPengChangSucessResponce() {
        page = 1;
        items.clear();
        loadTopics(page);
        getDataFromNet();
    }
}
