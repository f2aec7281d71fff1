/*
 * Shows past searches as tappable tags in a FloatLayout. The list is loaded from
 * SearchFragment.historyManager in initData and replaced whenever onHistoryChanged is called. Taps
 * go to the listener held by searchHistoryHelper, if one is set.
 */
package com.bravedor.reader.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.db.SearchHistory;
import com.bravedor.reader.ui.common.SearchFragment;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.widget.FloatLayout;

import java.util.List;

/**
 * 搜索历史
 */

public class SearchHistoryFragment extends LoadingBaseFragment implements SearchFragment.HistoryChangeListener {


    private FloatLayout tagLayout;
    private List<SearchHistory> histories;
    /**
     * Public and set from outside; tags drawn while it is null get no click listener until the
     * next render.
     */
    public SearchFragment searchHistoryHelper;

    public static SearchHistoryFragment newInstance() {
        return new SearchHistoryFragment();
    }

    private void renderHistories() {
        tagLayout.removeAllViews();
        // A null or empty list leaves the layout cleared and shows no tags.
        if (!AndroidUtils.isListEmpty(histories)) {
            int size = histories.size();
            SearchHistory history;
            for (int i = 0; i < size; i++) {
                history = histories.get(i);
                View view = inflater.inflate(R.layout.item_search_history, null);
                TextView tvTitle = view.findViewById(R.id.tvtitle);
                tvTitle.setText(history.getName());
                tvTitle.setTag(history);
                if (searchHistoryHelper !=null){
                    tvTitle.setOnClickListener(searchHistoryHelper.historyClickListener);
                }
                tagLayout.addView(view);

            }
        }
    }

    @Override
    public void onHistoryChanged(List<SearchHistory> records) {
        histories = records;
        // A call that comes before initViews only stores the records; initData later replaces them
        // by reloading from historyManager.
        if (tagLayout == null){
            return;
        }
        renderHistories();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_searchhistory;
    }


    @Override
    protected void initViews(View view) {
        tagLayout = findView(R.id.vfloatlayout);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        histories = SearchFragment.historyManager.getSearchHistory();
        renderHistories();

    }
}
