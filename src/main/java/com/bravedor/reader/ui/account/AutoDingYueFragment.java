/*
 * Shows the account's auto-subscription list in a ListView and lets the user remove entries from
 * it. initData creates the adapter and calls loadDingYues, whose response fills dingYues, and the
 * adapter then renders each item through DingYueViewHolder. Each row's title and delete views
 * carry their DingYue as a view tag, so two shared click listeners can either open that book's
 * details or pass the item to deleteDingYue. A row is removed locally only after the server
 * answers the delete request. Both requests are kept in fields so that onDestroy can cancel them.
 */
package com.bravedor.reader.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.model.DingYue;
import com.bravedor.reader.response.DingYuesResponse;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.Navigator;
import com.bravedor.reader.view.ItemAdapter;
import com.bravedor.reader.view.ViewBinder;

import java.util.List;

import org.apache.http.Header;

public class AutoDingYueFragment extends LoadingBaseFragment {

    /**
     * Created in initData; until then it is null, which shouldShowNetworkError treats the same as
     * an empty list.
     */
    private DingYueAdapter adapter;
    private ListView listView;
    private ApiClient apiClient;
    private RequestHandle loadRequest;
    private RequestHandle deleteRequest;
    /**
     * Set only by a load response with at least one item; rows, and so delete clicks, exist only
     * after that, and deleteDingYue removes items from this list.
     */
    private List<DingYue> dingYues;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_autodingyue;
    }

    @Override
    protected void onRetryClick() {
        super.onRetryClick();
        // Retry re-runs the full load; if checkNetwork() still fails, loadDingYues returns early
        // again.
        loadDingYues();
    }

    @Override
    protected void showNetworkError() {
        stateView.showNoNetwork();
    }

    @Override
    protected boolean shouldShowNetworkError() {
        // True before initData runs or while no rows are shown; onSuccess reuses it to decide
        // whether to show the empty state.
        return adapter == null || adapter.isEmpty();
    }

    @Override
    public String getPageName() {
        return "自动订阅";
    }

    @Override
    protected void initViews(View view) {
        listView = findView(R.id.listview);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        apiClient = ApiClient.getInstance(activity);
        adapter = new DingYueAdapter(activity);
        listView.setAdapter(adapter);
        loadDingYues();
    }

    @Override
    public void onDestroy() {
        // Cancels both the list load and any pending delete, so neither callback touches the views
        // after the fragment is gone.
        RequestCanceller.cancel(loadRequest, deleteRequest);
        super.onDestroy();
    }

    private void loadDingYues() {
        if (!checkNetwork()) {
            return;
        }

        loadRequest = apiClient.fetchDingYues(new ResponseCallback<DingYuesResponse>(activity, DingYuesResponse.class) {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingState();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingState();
            }

            @Override
            public void onResponse(DingYuesResponse response) {
                super.onResponse(response);

                // An empty or missing list leaves the adapter's current rows as they are rather
                // than clearing them.
                if (!AndroidUtils.isListEmpty(response.getData())) {
                    dingYues = response.getData();
                    adapter.setData(dingYues);
                }
            }

            @Override
            public void onSuccess(DingYuesResponse response) {
                super.onSuccess(response);
                // If the adapter still has no rows when onSuccess runs, for example because the
                // server returned zero subscriptions, the empty-state message is shown in place of
                // the list.
                if (shouldShowNetworkError()) {
                    stateView.showEmpty("暂无订阅");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });

    }


    private void deleteDingYue(final DingYue dingYue) {
        // The book id selects the subscription to remove; the response body is not read.
        deleteRequest = apiClient.removeDingYue(dingYue.bid, new ResponseCallback<DingYuesResponse>(activity, DingYuesResponse.class) {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(DingYuesResponse response) {
                super.onResponse(response);
                // The row is dropped only in onResponse, so a failed request leaves it in the
                // list; notifyDataSetChanged then redraws the ListView.
                dingYues.remove(dingYue);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });

    }


    private class DingYueAdapter extends ItemAdapter<DingYue> {

        public DingYueAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_autodingyue;
        }

        @Override
        public ViewBinder<DingYue> createViewHolder(View view) {
            return new DingYueViewHolder(view);
        }
    }

    private class DingYueViewHolder extends ViewBinder<DingYue> {
        private TextView titleView;
        private TextView deleteView;

        public DingYueViewHolder(View view) {
            super(view);
            titleView = findView(R.id.tvtitle);
            deleteView = findView(R.id.vdelete);
        }

        @Override
        public void bind(DingYue value) {
            // Storing the DingYue as the tag on both views lets the single shared listeners below
            // find the clicked row's item without creating a listener per row.
            titleView.setTag(value);
            titleView.setText(value.booktitle);
            titleView.setOnClickListener(onBookClickListener);

            deleteView.setTag(value);
            deleteView.setOnClickListener(onDeleteClickListener);
        }
    }

    private View.OnClickListener onBookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DingYue dingYue = (DingYue) view.getTag();
            // Opens book details using the tagged item's bid and booktitle.
            Navigator.openBookDetails(activity, dingYue.bid,
                    dingYue.booktitle);
        }
    };

    private View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DingYue dingYue = (DingYue) view.getTag();
            // The delete view's tag holds the same DingYue that bind attached to that row.
            deleteDingYue(dingYue);
        }
    };

}
