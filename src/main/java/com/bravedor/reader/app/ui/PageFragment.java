/*
 * Shows one Page of a book in a BookView. newInstance stores the page as a Serializable argument
 * under "PAGE", and initData, which runs after initViews has found the BookView, reads it back and
 * hands it to that view.
 */
package com.bravedor.reader.app.ui;

import android.os.Bundle;
import android.view.View;

import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.model.Page;
import com.bravedor.reader.ui.reader.ReaderActivity;
import com.bravedor.reader.widget.BookView;

/**
 * 阅读界面的分页显示
 */

public class PageFragment extends LoadingBaseFragment {
    private BookView bookView;
    private ReaderActivity readerActivity;

    public static PageFragment newInstance(Page page) {
        PageFragment fragment = new PageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("PAGE", page);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bookview;
    }

    @Override
    protected void initViews(View view) {
        bookView = findView(R.id.bookview);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // This cast throws ClassCastException unless getActivity() returns a ReaderActivity.
        readerActivity = (ReaderActivity) getActivity();
        // getArguments is non-null only when the fragment was built through newInstance; a
        // fragment made another way would fail here.
        Page page = (Page) getArguments().getSerializable("PAGE");
        bookView.setPage(page);
    }
}
