/*
 * Shows a paged list of comment topics for the book and chapter given in the fragment arguments.
 * Swipe-to-refresh, the retry button, the adapter's load-more callback and a CommentReceiver
 * broadcast all go through loadComments: every path except load-more resets pageIndex to 1 first,
 * and load-more passes the current pageIndex. Each request refills the shared items list from its
 * page and then either replaces the adapter data (page 1) or appends to it. It then sets pageIndex
 * to the next page. Whether a failure or empty answer takes over the whole screen or only marks
 * the load-more row depends on whether the adapter already holds rows. onDestroy cancels the last
 * request and unregisters the receiver.
 */
package com.bravedor.reader.ui.reader.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.R;
import com.bravedor.reader.adapter.BookInfoCommentAdapter;
import com.bravedor.reader.adapter.MixedItem;
import com.bravedor.reader.app.other.CommentReceiver;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.model.Topic;
import com.bravedor.reader.response.TopicsResonse;
import com.bravedor.reader.view.adapter.OnLoadMoreListener;
import com.bravedor.reader.view.adapter.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CommentListFragment extends LoadingBaseFragment {

    private RecyclerView recyclerView;
    private BookInfoCommentAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Next page to request, 1-based; onSuccess sets it to the loaded page plus one, so load-more
     * continues from there.
     */
    private int pageIndex = 1;
    private long bookId, chapterId;
    private String title;

    private CommentReceiver commentReceiver;

    private RequestManager commentRepository;
    private RequestHandle loadRequest;
    /**
     * Scratch list reused by every request; it only carries one page from onSuccess into the
     * adapter.
     */
    List<MixedItem> items = new ArrayList<>();
    public static CommentListFragment newInstance() {
        return new CommentListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comment4;
    }

    @Override
    protected boolean shouldShowNetworkError() {
        // True while nothing is listed, including before initData creates the adapter; this
        // decides full-screen states versus a load-more error row.
        return adapter == null || adapter.getItemCount() == 0;
    }

    @Override
    protected void showNetworkError() {
        stateView.showNoNetwork();
        stateView.setButtonText("刷新");
        stateView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 1;
                loadComments(pageIndex);
            }
        });
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = findView(R.id.swipe_refresh);
        recyclerView = findView(R.id.recyclerview);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        commentRepository = RequestManager.getInstance(activity);

        Bundle argument = getArguments();
        bookId = argument.getLong("EXTRA_BOOK_ID");
        // With no chapter id in the arguments, chapterId keeps its current value, which is 0 on a
        // fresh instance.
        chapterId = argument.getLong("EXTRA_CHAPTER_ID", chapterId);
        title = argument.getString("EXTRA_TITLE");

        adapter = new BookInfoCommentAdapter(activity,0);

        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);


        RecyclerViewHelper.setupLinearList(activity, recyclerView, adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                loadComments(pageIndex);
            }
        });

        // Load-more keeps pageIndex, so after page 1 succeeds the next scroll asks for page 2.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadComments(pageIndex);
            }
        });

        // Any broadcast this receiver gets reloads from page 1, so a new comment shows at the top.
        commentReceiver = new CommentReceiver(activity) {
            @Override
            public void onReceive(Context context, Intent intent) {
                pageIndex = 1;
                loadComments(pageIndex);
            }
        };

        // First load runs only after the adapter, listeners and receiver exist, because the
        // callbacks use them.
        loadComments(pageIndex);
    }


    private void loadComments(final int page) {
        // Without network the refresh spinner stops and pull-to-refresh is enabled again. No
        // request is made and pageIndex is unchanged.
        if (!checkNetwork()) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
            return;
        }

        loadRequest =  commentRepository.getTopics(page, bookId, chapterId,
                new ResponseCallback<TopicsResonse>(activity, TopicsResonse.class) {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        // A failed request replaces the screen with an error only when the list is
                        // empty. Otherwise it marks the load-more row as failed.
                        if (shouldShowNetworkError()) {
                            stateView.showError(statusCode,error);
                        } else {
                            adapter.showLoadError();
                        }
                    }

                    @Override
                    public void onError(TopicsResonse response) {
                        super.onError(response);
                        if (shouldShowNetworkError()) {
                            // The empty state's button opens AddCommentActivity with the same
                            // book, chapter and title extras this fragment received.
                            setEmptyMessage("暂无评论");
                            stateView.setButtonText("快来抢沙发");
                            stateView.showEmpty();
                            stateView.setOnRetryClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("EXTRA_BOOK_ID", bookId);
                                    bundle.putLong("EXTRA_CHAPTER_ID", chapterId);
                                    bundle.putString("EXTRA_TITLE", title);
                                    openActivityWithExtras(AddCommentActivity.class, bundle);
                                }
                            });
                        }else{
                            adapter.showLoadError();
                        }
                    }

                    @Override
                    public void onSuccess(TopicsResonse response) {
                        super.onSuccess(response);
                        List<Topic> data = response.getData();

                        int total = response.getTotal();

                        // items is cleared here as well as in onStart() below, so it holds only this page's
                        // topics even when a refresh and a load-more overlap.
                        items.clear();
                        for(int i = 0;i<data.size();i++) {
                            // Every topic is wrapped as a MixedItem of type 3 before it reaches
                            // the adapter.
                            items.add(new MixedItem(3,data.get(i)));
                        }

                        // Example with total 25: page 1 brings 20 rows, which replace the list,
                        // and 20 < 25 keeps load-more. Page 2 brings 5, the list reaches 25 >= 25
                        // and the no-more-data row shows.
                        if (page == 1) {
                            adapter.replaceData(items);
                            if (adapter.getData().size() >= total) {
                                adapter.hideLoadMore();
                            }
                        } else {
                            adapter.addData(items);
                            adapter.loadMoreComplete();

                            if (adapter.getData().size() >= total) {
                                adapter.loadMoreComplete();
                                adapter.showNoMoreData();
                            }
                        }

                        // Set only on success, so after a failure load-more asks for the same page
                        // again.
                        pageIndex = page + 1;
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Only page-1 loads show the refresh spinner and lock pull-to-refresh, and
                        // they show the full-screen loading state only while the list is empty.
                        // onFinish undoes all three.
                        if (page == 1) {
                            refreshLayout.setRefreshing(true);
                            refreshLayout.setEnabled(false);
                            if (shouldShowNetworkError()) {
                                showLoadingState();
                            }
                        }
                        items.clear();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setEnabled(true);
                        hideLoadingState();
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Cancels the pending load and unregisters commentReceiver, if it was created, before
        // super.onDestroy().
        RequestCanceller.cancel(loadRequest);

        if (commentReceiver != null) {
            commentReceiver.unregister(activity);
        }

        super.onDestroy();
    }
}
