/*
 * Shows a list of prop records for one book. The activity titles itself from "EXTRA_TITLE" and
 * passes its extras to PengchangRecordFragment. The fragment reads the book id and a
 * category-to-Prop map, requests the records through RequestManager.getPropRecords, and fills a
 * list of PropSum rows with user name, prop icon, score and a slice of addtime. A loading state
 * covers the request, a failure is shown through stateView, and onDestroy cancels the request.
 */
package com.bravedor.reader.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.app.ui.base.BaseToolBarActivity;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.model.Prop;
import com.bravedor.reader.model.PropSum;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.PropsResponse;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.view.ItemAdapter;
import com.bravedor.reader.view.ViewBinder;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class MorePengchangRecordActivity extends BaseToolBarActivity {
    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("EXTRA_TITLE");
        initToolbar();
        setTitleText(title);
        PengchangRecordFragment fragment = new PengchangRecordFragment();
        // The whole extras bundle is forwarded, so the fragment reads EXTRA_BOOK_ID and EXTRA_DATA
        // under the same keys.
        fragment.setArguments(getIntent().getExtras());
        addFragment(fragment, title);
    }

    public static class PengchangRecordFragment extends LoadingBaseFragment {
        private long bookId;

        private ListView recordList;
        private PropRecordAdapter adapter;

        private RequestManager propService;
        private RequestHandle request;

        /**
         * Maps a category number to its Prop for the icon lookup; filled from the EXTRA_DATA
         * argument.
         */
        private HashMap<Integer, Prop> propMap;
        private List<PropSum> propSums;

        private class PropRecordAdapter extends ItemAdapter<PropSum> {
            public PropRecordAdapter(Context context) {
                super(context);
            }

            @Override
            public int getItemLayoutId() {
                return com.bravedor.reader.R.layout.item_prop_record;
            }

            @Override
            public ViewBinder<PropSum> createViewHolder(View view) {
                return new PropRecordViewHolder(view);
            }
        }

        /**
         * An inner rather than static class, so bind can read propMap from the enclosing fragment.
         */
        private class PropRecordViewHolder extends ViewBinder<PropSum> {
            private TextView nameText = findView(com.bravedor.reader.R.id.tvname);
            private TextView countText = findView(com.bravedor.reader.R.id.tvcount);
            private ImageView iconView = findView(com.bravedor.reader.R.id.ivicon);
            private TextView timeText = findView(com.bravedor.reader.R.id.tvtime);

            public PropRecordViewHolder(View view) {
                super(view);
            }

            @Override
            public void bind(PropSum data) {
                nameText.setText(data.username);

                // When no Prop matches iCate, the icon is left as it was, so a reused row keeps
                // its earlier image.
                Prop prop = propMap.get(data.iCate);
                if (prop != null) {
                    iconView.setImageResource(prop.icon);
                }
                // A score of 5 shows as "* 5".
                countText.setText("* " + data.score);
                // Keeps the five characters at indexes 5 to 9; an addtime shorter than 10
                // characters throws StringIndexOutOfBoundsException.
                timeText.setText(data.addtime.substring(5, 10));
            }
        }

        private void refreshList() {
            adapter.setData(propSums);
        }

        private void loadRecords() {
            request = propService.getPropRecords(bookId, new ResponseCallback<PropsResponse>(activity,
                    PropsResponse.class) {
                @Override
                public void onError(PropsResponse response) {

                }

                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                    super.onFailure(statusCode, headers, responseString, e);
                    // Beyond the base handling, the status code and exception of the failure go to
                    // stateView.
                    stateView.showError(statusCode, e);
                }

                public void onSuccess(PropsResponse response) {
                    super.onSuccess(response);
                    List<PropSum> data = response.getData();
                    // When isListEmpty reports the data empty, propSums and the list are left as
                    // they were.
                    if (!AndroidUtils.isListEmpty(data)) {
                        propSums = data;
                        refreshList();
                    }

                }

                @Override
                public void onStart() {
                    // The loading state is shown in onStart() and hidden in onFinish().
                    super.onStart();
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
            return com.bravedor.reader.R.layout.activity_pengchang_record;
        }

        @Override
        protected void initViews(View view) {
            recordList = findView(com.bravedor.reader.R.id.listview);
        }

        @Override
        protected void initData(Bundle savedInstanceState) {
            Bundle args = getArguments();
            // If the argument is absent, getLong falls back to the current bookId, which is 0 on a
            // new fragment.
            bookId = args.getLong("EXTRA_BOOK_ID", bookId);
            // The cast checks only for HashMap at runtime; the key and value types are assumed.
            propMap = (HashMap<Integer, Prop>) args.getSerializable("EXTRA_DATA");
            propService = RequestManager.getInstance(activity);

            adapter = new PropRecordAdapter(activity);
            recordList.setAdapter(adapter);
            // Loaded last, after the adapter is in place, because a successful response calls
            // refreshList, which uses adapter.
            loadRecords();
        }

        @Override
        public void onDestroy() {
            // Cancels the stored request before the base teardown runs.
            RequestCanceller.cancel(request);
            super.onDestroy();
        }
    }
}
