/*
 * Binds purchase records and opens the reader when a record is tapped. Each row shows the book
 * title, purchase time, chapter title and a coloured spend amount. Opening the reader starts
 * ReaderActivity with book, title and chapter extras. When online, it then requests the book's
 * details and stores an SBook built from them in BookMemoryCache. A record whose chapter title
 * equals the whole-book label opens with chapter id -1; any other record opens at its own cid.
 */
package com.bravedor.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bravedor.reader.R;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.storage.memory.BookMemoryCache;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.model.Book;
import com.bravedor.reader.model.BookInfoData;
import com.bravedor.reader.model.OrderRecord;
import com.bravedor.reader.response.BookResponse;
import com.bravedor.reader.response.base.Response;
import com.bravedor.reader.ui.reader.ReaderActivity;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.view.adapter.BaseLoadMoreAdapter;
import com.bravedor.reader.view.adapter.BaseViewHolder;

import org.apache.http.Header;

public class OrderRecordAdapter extends BaseLoadMoreAdapter<OrderRecord> {
    /**
     * Callback and handle of the latest book-info request; each openReader call replaces both.
     */
    private ResponseCallback<BookResponse> bookRequest;
    private com.loopj.android.http.RequestHandle requestHandle;

    public OrderRecordAdapter(Context context) {
        super(context);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////

    private void fetchBookInfo(final long bookId) {
        // When offline, a toast is shown and no request is made, so the reader opens without this
        // method filling the cache.
        if (!checkNetwork(true)) return;
        bookRequest = new ResponseCallback(context, BookResponse.class) {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int statusCode, final Header[] headers, final byte[] responseString, final Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onResponse(Response response) {
                onData((BookResponse) response);
            }

            public void onData(BookResponse response) {
                super.onResponse(response);
                // A response with no data leaves BookMemoryCache unchanged.
                if (response.getData() == null) return;
                BookInfoData bookData = response.getData();
                Book book = bookData.book;
                SBook newBook = new SBook();
                newBook.setId(bookId);
                newBook.setAuthor(book.author);
                newBook.setBooktitle(book.booktitle);
                newBook.setCover(book.cover);
                newBook.setIsVip(book.isVip);
                newBook.setTclass(book.tclass);
                newBook.setLastUpdate(book.lastUpdate);
                // lastUpdate is stored both as text and parsed to milliseconds.
                newBook.setLastUpdateTime(AndroidUtils.parseDateToMillis(book.lastUpdate));
                newBook.setIsMark(bookData.isMark);
                // cid is set to 0 rather than taken from the response.
                newBook.setCid(0L);
                BookMemoryCache.putBook(newBook);
            }

            @Override
            public void onFinish() {
            }
        };
        // RequestManager sends the request for bookId, and onResponse casts the result to
        // BookResponse and forwards it to onData.
        requestHandle = RequestManager.getInstance(context).request(bookId, bookRequest);
    }
    private void openReader(long bookId, String bookTitle, long chapterId) {
        Bundle args = new Bundle();
        args.putLong("EXTRA_BOOK_ID", bookId);
        args.putString("EXTRA_TITLE", bookTitle);
        args.putLong("EXTRA_CHAPTER_ID", chapterId);
        Intent intent = new Intent(context, ReaderActivity.class);
        intent.putExtras(args);
        context
                .startActivity(intent);
        // This runs after startActivity, so the reader starts before the fetched book reaches
        // BookMemoryCache.
        fetchBookInfo(bookId);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Override Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected int getLayoutId() {
        return R.layout.item_bookrecord;
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderRecord order) {
        // The prefix is five characters including the trailing space, so the span from index 5 to
        // the end colours only the amount; for chapterMoney 30 it covers "30".
        String textSpan = "消费书币 " + order.chapterMoney;
        SpannableString spanStr = new SpannableString(textSpan);
        spanStr.setSpan(new ForegroundColorSpan(0xffe93e67), 5, textSpan.length(), 0);
        helper
                .setText(R.id.title, order.booktitle)
                .setText(R.id.tvtime,order.addtime)
                .setText(R.id.tvdescription, order.chapterTitle)
                .setText(R.id.tvamount,spanStr);
        View item = helper.getView(R.id.item);
        item.setTag(order);
        helper.setOnClickListener(R.id.item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderRecord order = (OrderRecord) v.getTag();
                // The chapter title is compared with a fixed label, and a match sends chapter id
                // -1 instead of order.cid.
                if(order.chapterTitle.equals("全本购买")){
                    Log.i("book","全本购买");
                    long chapterId =-1;
                    openReader(order.bid,order.booktitle,chapterId);
                }else{
                    openReader(order.bid,order.booktitle,order.cid);
                }
            }
        });
    }

    /**
     * Returns current connectivity; when alert is true, being offline also shows the
     * network_unavailable toast.
     */
    protected boolean checkNetwork(boolean alert) {
        boolean available = AndroidUtils.isNetworkConnected(context);
        if (alert && !available) {
            Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
        return available;
    }
}
