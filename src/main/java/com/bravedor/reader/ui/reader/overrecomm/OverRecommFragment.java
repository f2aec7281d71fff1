/*
 * Shows one recommended book as a pager page. The book comes in as the "EXTRA_BOOK" argument. Its
 * card fields are filled at once from that argument. The chapter list is then fetched, and when it
 * arrives the first chapter's title is shown and a second request for that chapter's text is
 * started. The two requests run strictly in sequence. Both handles are kept so that onDestroy
 * cancels whichever are still pending.
 */
package com.bravedor.reader.ui.reader.overrecomm;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.model.BookChapter;
import com.bravedor.reader.model.EndCommend;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.ChapterContentResponse;
import com.bravedor.reader.response.ChaptersResponse;
import com.bravedor.reader.response.base.Response;

import org.apache.http.Header;

public class OverRecommFragment extends LoadingBaseFragment {

    private EndCommend book;
    private NestedScrollView scrollView;
    private TextView titleView;
    private TextView firstContentView;
    private TextView posterView;
    private TextView labelView;
    private TextView bookStateView;
    private TextView scoreView;
    private TextView nameView;
    private ImageView coverView;
    private RequestHandle bookRequest,chapterRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_over_recomm;
    }

    @Override
    protected void initViews(View view) {
        coverView = findView(R.id.book_cover);
        nameView = findView(R.id.book_name);
        scoreView = findView(R.id.book_score);
        bookStateView = findView(R.id.book_state);
        labelView = findView(R.id.book_label);
        posterView = findView(R.id.book_posterTitle);
        firstContentView = findView(R.id.mFirstContent);
        titleView = findView(R.id.mTitle);
        scrollView = findView(R.id.scrollView);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The cast must match the EndCommend stored by the pager adapter; no other key is read.
        book = (EndCommend) getArguments().getSerializable("EXTRA_BOOK");
        //填充数据
        bindBookInfo();
        //网络加载章节内容
        loadChapterData();
    }

    private void loadChapterData() {

        // Built in advance but used only inside the chapter-list callback, once the first
        // chapter's id is known.
        ResponseCallback chapterCallback = new ResponseCallback(getContext(), ChapterContentResponse.class) {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            // Called from onSuccess after the cast. Only the first entry of the returned chapter
            // list is shown.
            public void handleResponse(ChapterContentResponse chapterContentResponse) {
                super.onSuccess(chapterContentResponse);
                // replaceAll takes a regex, so every single newline becomes two. A text "a\nb" is
                // shown as "a\n\nb", with a blank line between paragraphs.
                firstContentView.setText(chapterContentResponse.getData().chapter.get(0).Contents.replaceAll("\n","\n\n"));
            }

            @Override
            public void onSuccess(Response response) {
                handleResponse((ChapterContentResponse) response);
            }
        };

        // The chapter-list request needs only book.id. The content request further down needs the
        // chapter id taken from this reply.
        bookRequest = RequestManager.getInstance(getContext()).getChapters(book.id, new ResponseCallback(getContext(), ChaptersResponse.class){

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            public void handleResponse(ChaptersResponse chaptersResponse) {
                super.onSuccess(chaptersResponse);
                // Only index 0 is used, so this page always previews the book's first listed
                // chapter.
                BookChapter bookChapter = chaptersResponse.getData().get(0);
                titleView.setText(bookChapter.Title);
                // The handle is set only when the chapter list arrives. If the fragment is
                // destroyed earlier, chapterRequest is still null and only bookRequest gets
                // cancelled.
                chapterRequest = RequestManager.getInstance(OverRecommFragment.this.getContext()).getChapterContent(book.id, bookChapter.id, 0, chapterCallback);
            }

            @Override
            public void onSuccess(Response response) {
                handleResponse((ChaptersResponse) response);
            }
        });
    }

    private void bindBookInfo() {
        // book.cover is appended to a fixed host, so the field holds a path rather than a full
        // URL.
        loadImage("https://res.bookapp.example" + book.cover, coverView);
        nameView.setText(book.booktitle);
        scoreView.setText(book.score + "分");
        // Integer division drops the remainder: a booklength of 125000 gives "12万字", and anything
        // under 10000 gives "0万字".
        String lengthStr = (book.booklength / 10000) + "万字";
        // Only a state of exactly 9 picks the first label; every other value shows the second.
        String state = book.state == 9 ? "完结" : "连载";
        bookStateView.setText(state + " | " + lengthStr);
        labelView.setText(book.Labels);
        posterView.setText(book.posterTitle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bookRequest != null) {
            RequestCanceller.cancel(bookRequest);
        }
        if (chapterRequest != null) {
            RequestCanceller.cancel(chapterRequest);
        }
    }
}
