/*
 * Shows a paged list of guide entries with pull-to-refresh and load-more, fetching four entries
 * per request through RequestManager. Refresh, retry and load-more all go through loadGuides.
 * Refresh and retry first reset page to 1, so their result replaces the list instead of being
 * appended. Each successful page reformats push times, wraps the guides into the shared items
 * buffer and advances page. Request callbacks drive the refresh spinner and the base class's state
 * view, which shows loading and error screens only while the list is empty.
 */
package com.bravedor.reader.ui.booklibrary;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravedor.reader.R;
import com.bravedor.reader.adapter.GuideAdapter;
import com.bravedor.reader.adapter.GuideItem;
import com.bravedor.reader.app.ui.base.EmptyBaseFragment;
import com.bravedor.reader.storage.BookDatabase;
import com.bravedor.reader.db.Ad;
import com.bravedor.reader.listener.GuideCloseListener;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.model.Guide;
import com.bravedor.reader.response.GuideResponse;
import com.bravedor.reader.view.adapter.OnLoadMoreListener;
import com.bravedor.reader.view.adapter.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GuideFragment extends EmptyBaseFragment implements GuideCloseListener {
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    private RequestManager httpClient;
    private GuideAdapter adapter;
    private Ad adConfig;
    private ArrayList<Guide> guides;
    /**
     * A reused buffer holding one page's items. It is cleared at the start of every loadGuides
     * call, then filled and handed to the adapter.
     */
    List<GuideItem> items = new ArrayList<>();


    /**
     * Next page to request, starting at 1. It advances only after a successful result, so a failed
     * load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * The last request started. Refresh and onDestroy() cancel it.
     */
    private com.loopj.android.http.RequestHandle pendingRequest;

    public static GuideFragment newInstance() {
        return new GuideFragment();
    }

    /**
     * The ad config is read from the database again on every call. Without a network the spinner
     * stops, pull-to-refresh is re-enabled and no request starts, so pendingRequest still refers
     * to the previous request.
     */
    private void loadGuides() {
        adConfig = BookDatabase.getInstance(activity).getFirstAd();
        items.clear();
        if (!checkNetwork()) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
            return;
        }
        pendingRequest = httpClient.getGuides(page, 4, new ResponseCallback<GuideResponse>(activity, GuideResponse.class) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody, GuideResponse response) {
                super.onSuccess(statusCode, headers, responseBody, response);
                if (response != null && response.getResult()) {
                    guides = (ArrayList<Guide>) response.getData();
                    // Page 1 replaces the adapter contents, as after a refresh or retry. Later
                    // pages are appended and the load-more footer is reset.
                    if (page == 1) {
                        // Reformat the push time into Chinese date notation
                        for (int index = 0; index < guides.size(); index++) {
                            String pushTime = guides.get(index).getPushTime();
                            guides.get(index).setPushTime(pushTime.substring(0, 4) + "年" + pushTime.substring(5, 7) + "月" + pushTime.substring(8, 10) + "日 " + pushTime.substring(10, 16));
                        }
                        // In every branch each guide is wrapped, in order, as a GuideItem built
                        // with 2.
                        if (adConfig != null && adConfig.getAdSwitch_Selected_Index() != null) {
                            if (guides.size() > adConfig.getAdSwitch_Selected_Index() && adConfig.getAdSwitch_Selected_Index() >= 0) {
                                for (int i = 0; i < guides.size(); i++) {
                                    items.add(new GuideItem(2, guides.get(i)));
                                }
                            } else {
                                for (int i = 0; i < guides.size(); i++) {
                                    items.add(new GuideItem(2, guides.get(i)));
                                }
                            }
                        } else {
                            for (int i = 0; i < guides.size(); i++) {
                                items.add(new GuideItem(2, guides.get(i)));
                            }
                        }
                        adapter.replaceData(items);
                    } else {
                        // Reformat the push time into Chinese date notation
                        for (int index = 0; index < guides.size(); index++) {
                            String pushTime = guides.get(index).getPushTime();
                            guides.get(index).setPushTime(pushTime.substring(0, 4) + "年" + pushTime.substring(5, 7) + "月" + pushTime.substring(8, 10) + "日 " + pushTime.substring(10, 16));
                        }
                        if (adConfig != null && adConfig.getAdSwitch_Selected_Index() != null && adapter.getData().size() + guides.size() > adConfig.getAdSwitch_Selected_Index() && adapter.getData().size() <= adConfig.getAdSwitch_Selected_Index()) {
                            for (int i = 0; i < guides.size(); i++) {
                                items.add(new GuideItem(2, guides.get(i)));
                            }
                        } else {
                            for (int i = 0; i < guides.size(); i++) {
                                items.add(new GuideItem(2, guides.get(i)));
                            }
                        }
                        adapter.addData(items);
                        adapter.loadMoreComplete();
                        // Once the adapter holds at least the server-reported total, the footer
                        // switches to its no-more-data state. Example with a total of 10: pages
                        // bring 4, 4 and 2 entries, and the check passes after page 3, when the
                        // count reaches 10.
                        if (adapter.getData() != null && adapter.getData().size() >= response.getTotal()) {
                            adapter.showNoMoreData();
                        }
                    }
                    page++;
                }
            }

            @Override
            public void onSuccess(GuideResponse guideResponse) {
                super.onSuccess(guideResponse);
            }

            // Pull-to-refresh stays disabled while a request runs, so a second refresh cannot
            // start. The full loading state appears only while the list is empty.
            @Override
            public void onStart() {
                super.onStart();
                refreshLayout.setRefreshing(true);
                refreshLayout.setEnabled(false);
                if (shouldShowNetworkError()) {
                    showLoadingState();
                }
            }

            // Runs after both success and failure, stopping the spinner and re-enabling
            // pull-to-refresh.
            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingState();

                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable t) {
                super.onFailure(statusCode, headers, responseBody, t);
            }

            // Only this string-body failure shows the error screen, and only when the list is
            // empty. Entries already shown stay visible after a failed load.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable t) {
                super.onFailure(statusCode, headers, responseString, t);
                if (shouldShowNetworkError()) {
                    stateView.showError(statusCode, t);
                }
            }


        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide2;
    }


    @Override
    protected void onRetryClick() {
        page = 1;
        loadGuides();
    }

    @Override
    protected boolean shouldShowNetworkError() {
        // True while there is no adapter or it holds no items. This gates the full-screen loading
        // and error states.
        return adapter == null || adapter.getItemCount() == 0;
    }

    @Override
    protected void showNetworkError() {
        stateView.showNoNetwork();
    }

    @Override
    protected void initViews(View rootView) {
        recyclerView = findView(R.id.guide_recycler);
        refreshLayout = findView(R.id.swipe_refresh);
    }

    @Override
    protected void initData(Bundle bundle) {
        this.httpClient = RequestManager.getInstance(activity);
        // The adapter must exist before the recycler setup and listeners below use it. The first
        // load starts before the refresh listener is attached.
        this.adapter = new GuideAdapter(activity, this);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        RecyclerViewHelper.setupLinearListWithDivider(activity, recyclerView, false, adapter);
        stateView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                synchronized (items) {
                    loadGuides();
                }

            }
        });
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                synchronized (items) {
                    loadGuides();
                }

            }
        });
        loadGuides();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts from page 1 after cancelling the last request started.
                page = 1;
                if (pendingRequest != null) {
                    RequestCanceller.cancel(pendingRequest);
                }
                synchronized (items) {
                    loadGuides();
                }

            }
        });
    }

    @Override
    public void onItemAction(GuideItem guide) {
        // Removes the closed entry from the list and clears the stored ads. The next loadGuides
        // reads the ad config again from the database.
        adapter.removeItem(guide);
        BookDatabase.getInstance(activity).clearAds();
    }

    @Override
    public void onDestroy() {
        // Cancels the last request started before the base class tears down.
        RequestCanceller.cancel(pendingRequest);
        super.onDestroy();
    }
}
