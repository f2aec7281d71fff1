/*
 * Lists the books the user has recently opened. The list comes from BookShelfManager on a
 * background task, is ordered by each book's last-read mark time and is cut to the first 20. The
 * `books` field is shared: the click listener indexes it by row position, so it must stay the same
 * list the adapter was given. A tap opens the reader when the book has a chapter id and a
 * last-update title, and opens the book's details page otherwise. Reloads come from the retry
 * path, which also does the first load, and from a bookshelf receiver on ACTION_REEDCODE.
 */
package com.bravedor.reader.ui.reader;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravedor.reader.R;
import com.bravedor.reader.app.other.BookShelfReceiver;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.db.BookCase;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.util.BookShelfManager;
import com.bravedor.reader.util.Navigator;
import com.bravedor.reader.util.TimeUtils;
import com.bravedor.reader.view.ItemAdapter;
import com.bravedor.reader.view.ViewBinder;
import com.bravedor.reader.widget.ProgressWheel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BrowsingHistoryFragment extends LoadingBaseFragment {
    private BrowsingHistoryAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    private BookShelfReceiver receiver;
    private BookShelfManager bookCaseHelper;
    private List<SBook> books;
    private ImageSpan updateTagSpan;

    /**
     * Taps within 1500 ms of the last accepted tap are dropped; the clock restarts only on an
     * accepted tap. Example: taps at 0, 1000 and 1600 ms open rows at 0 and 1600, and the tap at
     * 1000 is ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        private long lastClickTime = 0;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (System.currentTimeMillis() - lastClickTime < 1500)
                return;
            lastClickTime = System.currentTimeMillis();
            // The position indexes the fragment's own list, which is correct only because
            // showBooks passes that same list to the adapter.
            SBook book = books.get(position);
            long bid = book.getId();
            long cid = book.getCid() != null ? book.getCid() : 0;
            // A null cid counts as 0. Both a positive cid and a non-empty last-update title are
            // needed to go straight to the reader.
            if (cid > 0 && !TextUtils.isEmpty(book.getLastUpdateTitle())) {
                startReaderActivity(activity, book);
            } else {
                Navigator.openBookDetails(activity, book.getId(), book.getBooktitle());
            }
        }

    };

    /**
     * Puts o1 first only when both sort keys are non-null and o2's is larger, so the order is
     * ascending by sort1.
     */
    private Comparator<SBook> bookComparator = new Comparator<SBook>() {
        @Override
        public int compare(SBook o1, SBook o2) {
            if (o2.getSort1() != null && o1.getSort1() != null
                    && o2.getSort1() > o1.getSort1()) {
                return -1;
            }
            return 1;
        }
    };

    private void startReaderActivity(Context context, SBook book) {
        Intent intent = new Intent(context, ReaderActivity.class);
        intent.putExtra("EXTRA_BOOK_ID", book.getId());
        intent.putExtra("EXTRA_TITLE", book.getBooktitle());
        context.startActivity(intent);
    }

    private void sortBooks(List<SBook> books2, boolean isEdit) {
        if (books == null) {
            return;
        }

        long maxSort = 0;

        for (int i = 0; i < books.size(); i++) {
            // 将最后阅读时间作为排序依据
            BookCase bookCase = bookCaseHelper.getBookCase(books.get(i).getId());
            if (bookCase != null && bookCase.getMarktime() != null) {
                // A negated mark time in seconds makes later reads sort first. Example: mark times
                // 1,700,000,100,000 and 1,700,000,000,000 give keys -1,700,000,100 and
                // -1,700,000,000. Books with no mark time get 0, 1, 2… in list order, so they
                // follow every book with a positive mark time.
                books.get(i).setSort1(-bookCase.getMarktime() / 1000);
            } else {
                books.get(i).setSort1(maxSort++);
            }
        }

        Collections.sort(books, bookComparator);

        for (int i = 0; i < books.size(); i++) {
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.browsing_history_fragment;
    }

    @Override
    protected void onRetryClick() {
        super.onRetryClick();
        // initData calls this for the first load, so the first load and a retry take the same
        // path.
        loadData(false);
    }

    @Override
    public String getPageName() {
        return "浏览记录";
    }


    @Override
    protected void initViews(View contentView) {
        listView = findView(R.id.browing_history_lv);
        emptyView = findView(R.id.empty_tv);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        bookCaseHelper = BookShelfManager.getInstance(activity);
        adapter = new BrowsingHistoryAdapter(activity);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(itemClickListener);
        // The receiver only reloads the list; it does not rebind rows directly.
        receiver = new BookShelfReceiver(activity) {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null && action.equals(BookShelfReceiver.ACTION_REEDCODE)) {
                    loadData(false); // 更新阅读记录
                }
            }
        };
        // One span instance is shared by every row that shows the update tag.
        updateTagSpan = new ImageSpan(activity, R.drawable.tag_update, ImageSpan.ALIGN_BASELINE);

        onRetryClick();
    }

    private class BrowsingHistoryAdapter extends ItemAdapter<SBook> {
        public BrowsingHistoryAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.browsing_item;
        }

        @Override
        public ViewBinder<SBook> createViewHolder(View view) {
            return new ViewHolder(view);
        }

        private class ViewHolder extends ViewBinder<SBook> {
            /**
             * These lookups run once per holder, right after the super constructor has taken the
             * row view.
             */
            View rowView = findView(R.id.item);
            ImageView  thumbView  = findView(R.id.ivthumb);
            TextView titleView  = findView(R.id.tvtitle);
            TextView authorView = findView(R.id.tvauthor);
            TextView timeView   = findView(R.id.tvtime);
            TextView infoView  = findView(R.id.tvinfo);
            View     progressLayout = findView(R.id.vprogress);
            ProgressWheel progressWheel = findView(R.id.progress);

            public ViewHolder(View view) {
                super(view);
            }

            @Override
            public void bind(SBook book) {
                loadImageOrPlaceholder(RequestCanceller.buildImageUrl(book.getCover()), thumbView);
                if (bookCaseHelper.hasBookUpdate(book.getId())) {
                    // Three spaces are appended so the tag icon can replace one of them. Example:
                    // "AB" becomes "AB   ", length 5 and index 4, and the span covers [3,4), the
                    // middle space.
                    SpannableString ss = new SpannableString(book.getBooktitle() + "   ");
                    int index = ss.length() - 1;
                    ss.setSpan(updateTagSpan, index - 1, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleView.setText(ss);
                } else {
                    titleView.setText(book.getBooktitle());
                }
                authorView.setText(book.getAuthor() + " 著");
                BookCase bookCase = bookCaseHelper.getBookCase(book.getId());
                Log.d("czc", bookCase != null ? bookCase.getBid() + " cid=" + bookCase.getCid() + "marktime" + bookCase.getMarktime() : "bookcase null");
                // "Read" text with a relative time needs a bookcase entry with a positive cid and
                // a mark time; every other case shows the not-read text.
                String text = bookCase != null && bookCase.getCid() != null && bookCase.getCid() > 0  && bookCase.getMarktime() != null ? TimeUtils.formatRelativeTime(bookCase.getMarktime()) + "读过" : "未读过";
                infoView.setText(text);

                String titleStr = book.getLastUpdateTitle();
                // This compares against the not-read literal from the line above, so the two
                // strings must stay identical. A single space is shown instead of a blank, so the
                // row keeps its height.
                titleStr = (titleStr != null && !text.equals("未读过")?  "已阅读到   " + titleStr : " ");
                timeView.setText(titleStr);


                progressLayout.setVisibility(View.GONE);
            }
        }
    }

    private void loadData(boolean forceRefresh) {
        // onPreExecute shows the loading state, the shelf query runs off the main thread, and
        // onPostExecute applies the result on the main thread.
        new AsyncTask<Void, Void, List<SBook>>() {
            @Override
            protected List<SBook> doInBackground(Void... params) {
                return bookCaseHelper.getBooks();
            }

            @Override
            protected void onPreExecute() {
                showLoadingState();
            }

            @Override
            protected void onPostExecute(List<SBook> books) {
                showBooks(books);
            }

            protected void showBooks(List<SBook> books) {
                super.onPostExecute(books);
                BrowsingHistoryFragment.this.books = books;
                sortBooks(BrowsingHistoryFragment.this.books, false);
                // The trim runs after sorting, so the 20 kept are the most recently read.
                // subList().clear() shortens the list in place, and that same list goes to the
                // adapter.
                if ((BrowsingHistoryFragment.this.books == null || BrowsingHistoryFragment.this.books.size() > 20)
                        && BrowsingHistoryFragment.this.books.size() > 20) {
                    // remove latter books
                    BrowsingHistoryFragment.this.books.subList(20, BrowsingHistoryFragment.this.books.size()).clear();
                }
                adapter.setData(BrowsingHistoryFragment.this.books);
                hideLoadingState();
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on resume re-reads bookcase data, so update tags and read times change without
        // a reload. The adapter is null until initData has run.
        if (adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }
}
