/*
 * Shows one comment topic as a list header above its paged replies and lets the user post a reply
 * that can contain emotion tags. initData reads the Topic from the intent, builds the text spans,
 * the adapter and the header, wires refresh, load-more and the input controls, then loads page 1.
 * loadReplies cancels any earlier load so only the newest one fills the adapter; on success it
 * advances pageIndex. Each reply row is one spannable string, and tapping it puts "回复@" and the
 * reply's username into the input. The send button runs checkInput, which sets content, and then
 * submitReply, which sends content and on success reloads from page 1 and clears the input.
 */
package com.bravedor.reader.ui.reader.comment;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.model.Emotion;
import com.bravedor.reader.model.Reply;
import com.bravedor.reader.model.Topic;
import com.bravedor.reader.response.ReplysResonse;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.EmotionManager;
import com.bravedor.reader.view.adapter.BaseLoadMoreAdapter;
import com.bravedor.reader.view.adapter.BaseViewHolder;
import com.bravedor.reader.view.adapter.OnLoadMoreListener;
import com.bravedor.reader.view.adapter.RecyclerViewHelper;
import com.bravedor.reader.widget.FaceWidget;

import java.util.List;

import org.apache.http.Header;

public class ReplyActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ReplyAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Next reply page to request, 1-based; set to loaded page plus one after each non-empty
     * success.
     */
    private int pageIndex = 1;
    private RequestManager replyRepository;
    private RequestHandle loadRequest, submitRequest;

    private long topicId, bookId;
    private Topic topic;

    private TextView replyCountView;
    private ImageView faceToggleButton;
    private View sendButton;
    private FaceWidget faceWidget;
    private EditText replyInput;

    private ForegroundColorSpan grayColorSpan, lightGrayColorSpan,
            blueColorSpan;
    private AbsoluteSizeSpan smallSizeSpan;
    /**
     * Exclusive at both ends, so text later typed at a span's edge does not take on its color or
     * size.
     */
    private int spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

    private EmotionManager textFormatter;

    /**
     * Reply text with emotions turned into tags; set by checkInput and read by submitReply, so
     * checkInput must succeed first.
     */
    private String content;

    /**
     * Holds page 1's reply list; later pages go only into the adapter.
     */
    private List<Reply> replies;
    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reply4;
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recyclerview);
        refreshLayout = findView(R.id.swipe_refresh);

        faceToggleButton = findView(R.id.vface);
        replyInput = findView(R.id.etreply);
        replyInput.setVisibility(View.VISIBLE);

        sendButton = findView(R.id.vsend);
        sendButton.setVisibility(View.VISIBLE);

        faceWidget = findView(R.id.gridface);
    }

    @Override
    protected void initData() {
        initToolbar();
        setTitleText("评论回复");

        topic = (Topic) getIntent().getSerializableExtra("EXTRA_DATA");
        // The intent must carry a Topic under EXTRA_DATA; its ids select which replies are loaded
        // and where a new reply is posted.
        bookId = topic.bid;
        topicId = topic.id;

        replyRepository = RequestManager.getInstance(activity);
        textFormatter = EmotionManager.getInstance(activity);

        // This builds the color and size spans that bindReplyText reads, so it
        // must run before any row is bound.
        initSpans();

        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        adapter = new ReplyAdapter(activity);
        // Must run after the adapter exists, and before loadReplies, because it assigns
        // replyCountView, which onSuccess may update.
        addTopicHeader();

        RecyclerViewHelper.setupLinearList(activity, recyclerView, adapter);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadReplies(pageIndex);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                loadReplies(pageIndex);
            }
        });

        replyInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                restoreFaceButton();
                return false;
            }
        });

        faceToggleButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        faceWidget.setOnFaceClickListener(faceClickListener);

        String quote = getIntent().getStringExtra("EXTRA_STRING");
        // A quote passed in the intent prefills the input and opens the keyboard, so the reply can
        // be typed straight away.
        if (!AndroidUtils.isEmpty(quote)) {
            AndroidUtils.showKeyboard(replyInput);
            quoteReply(quote);
        }

        loadReplies(pageIndex);
    }
    private FaceWidget.OnFaceClickListener faceClickListener = new FaceWidget.OnFaceClickListener() {

        @Override
        public void onFaceClick(Emotion emotion) {
            // The emotion's value is wrapped in square brackets, the form that buildSpannable and
            // convertEmotionTextToTags work on.
            String emotionTag = "[" + emotion.value + "]";

            int position = replyInput.getSelectionStart();
            Editable editable = replyInput.getText();
            editable.insert(position, emotionTag);
            // Setting the text again moves the cursor, so it is placed after the tag below.
            // Example: cursor at 4 and a 6-character tag put it at 10.
            replyInput.setText(editable);

            position = position + emotionTag.length();
            replyInput.setSelection(position); // 设置当前光标的位置
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.vface:
                    // This toggles between the face panel and the keyboard.
                    toggleFacePanel();
                    break;
                case R.id.vsend:
                    // Nothing is sent when the trimmed input is empty; checkInput shows the error
                    // itself.
                    if (checkInput()) {
                        submitReply();
                    }
                    break;
            }
        }
    };

    private ClickableSpan userClickSpan = new ClickableSpan() {

        @Override
        public void onClick(View view) {
            Reply reply = (Reply) view.getTag(R.id.tag_reply);
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
        }
    };

    /**
     * Spans the whole row, so a tap anywhere on a reply prefills "回复@username: ". The reply is
     * read from the view tag set in convert.
     */
    private ClickableSpan quoteClickSpan = new ClickableSpan() {

        @Override
        public void onClick(View view) {
            Reply reply = (Reply) view.getTag(R.id.tag_reply);
            // Overwrites whatever is in the input with the quote, e.g. username "abc" gives
            // "回复@abc: ".
            String quote = "回复@" + reply.username + ": ";
            quoteReply(quote);
        }
        @Override
        public void updateDrawState(TextPaint textPaint) {
        }
    };

    private class ReplyAdapter extends BaseLoadMoreAdapter<Reply> {

        public ReplyAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_reply;
        }

        /**
         * Builds one row as username in blue, then "：" and the contents with emotions rendered, in
         * gray, then three spaces and part of postTime in smaller light gray. Every span range
         * starts where the previous part ended.
         */
        private void bindReplyText(TextView textView, Reply reply) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            int start = 0, end;
            String text = reply.username;
            ssb.append(text);
            end = ssb.length();
            ssb.setSpan(blueColorSpan, start, end, spanFlags);

            start = end;
            text = "：" + reply.contents;
            // The contents go through buildSpannable, so the builder length is read again rather
            // than derived from the raw text length.
            ssb.append(textFormatter.buildSpannable(text));
            end = ssb.length();
            ssb.setSpan(grayColorSpan, start, end, spanFlags);

            start = end;
            // Keeps the characters at indexes 5 to 9 of postTime; a postTime shorter than 10
            // characters throws StringIndexOutOfBoundsException.
            text = "   " + reply.postTime.substring(5,10);
            ssb.append(text);
            end = ssb.length();
            ssb.setSpan(lightGrayColorSpan, start, end,
                    spanFlags);
            ssb.setSpan(smallSizeSpan, start, end, spanFlags);

            end = ssb.length();
            // Covers the whole row, so a tap on any part quotes this reply.
            ssb.setSpan(quoteClickSpan, 0, end, spanFlags);

            textView.setText(ssb);
        }

        @Override
        protected void convert(BaseViewHolder holder, Reply reply) {
            TextView replyView = holder.getView(R.id.tvreply);
            // LinkMovementMethod is what delivers taps to the ClickableSpan.
            replyView.setMovementMethod(LinkMovementMethod.getInstance());
            // The click span receives only the view, so the row's Reply is stored on it here for
            // quoteClickSpan to read.
            replyView.setTag(R.id.tag_reply, reply);

            bindReplyText(replyView, reply);
        }
    }

    private void loadReplies(final int page) {
        if (!networkAvailable()) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
            return;
        }

        // Cancels the previous load so a refresh and a load-more cannot both write to the adapter.
        RequestCanceller.cancel(loadRequest);
        loadRequest = replyRepository.getReplies(page, topicId,
                new ResponseCallback<ReplysResonse>(activity, ReplysResonse.class) {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody,
                                             Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                    }

                    @Override
                    public void onSuccess(ReplysResonse response) {
                        super.onSuccess(response);
                        List<Reply> data = response.getData();
                        if (AndroidUtils.isListEmpty(data)) {
                            // An empty page returns before pageIndex moves, so the next load asks
                            // for the same page. An empty first page clears the list; either way
                            // nothing more is loaded.
                            if (page == 1) {
                                adapter.clearData();
                            }
                            adapter.hideLoadMore();
                            return;
                        }

                        // The header starts with the topic's own count, and is rewritten only when
                        // the server's total differs.
                        if (response.getTotal() != topic.replyCount) {
                            replyCountView.setText("(" + response.getTotal() + ")");
                        }

                        if (page == 1) {
                            replies = data;
                            adapter.replaceData(data);
                            // Example with total 30: page 1 brings 20, 20 < 30 keeps load-more;
                            // page 2 brings 10, 30 >= 30 shows no-more-data.
                            if (replies.size() >= response.getTotal()) {
                                adapter.hideLoadMore();
                            }
                        } else {
                            adapter.loadMoreComplete();
                            adapter.addData(data);

                            if (adapter.getData().size() >= response.getTotal()) {
                                adapter.showNoMoreData();
                            }
                        }

                        // Skipped after a failure, so load-more retries the same page.
                        pageIndex = page + 1;
                    }

                    @Override
                    public void onEmpty(ReplysResonse response) {
                        // Empty responses go through onSuccess, which takes the empty-list branch
                        // and stops load-more.
                        onSuccess(response);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // A first-page load shows the spinner and disables pull-to-refresh so a
                        // second pull cannot overlap. onFinish() below turns both back.
                        if (page == 1) {
                            refreshLayout.setRefreshing(true);
                            refreshLayout.setEnabled(false);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setEnabled(true);
                    }
                });
    }

    /**
     * Replaces the whole input with the quote, focuses it, sends a fake touch to the input, and
     * puts the cursor at the end so typing follows the quote.
     */
    private void quoteReply(String quote) {
        replyInput.setText(quote);
        replyInput.requestFocus();
        AndroidUtils.sendFakeTouch(replyInput);
        replyInput.setSelection(replyInput.length());
    }

    @Override
    public void onDestroy() {
        RequestCanceller.cancel(loadRequest);
        super.onDestroy();
    }

    private void initSpans() {
        int grayColor = getResources().getColor(
                R.color.text_color_gray_2);
        int lightGrayColor = getResources().getColor(
                R.color.text_color_light_gray);
        int blueColor = getResources()
                .getColor(R.color.text_color_blue);

        grayColorSpan = new ForegroundColorSpan(grayColor);
        lightGrayColorSpan = new ForegroundColorSpan(lightGrayColor);
        blueColorSpan = new ForegroundColorSpan(blueColor);

        smallSizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_small));
    }

    private void toggleFacePanel() {
        // An open panel closes and the keyboard comes back; otherwise the keyboard hides, the icon
        // becomes the keyboard, and the panel opens.
        if (faceWidget.getVisibility() == View.VISIBLE) {
            hideFacePanel();
            AndroidUtils.showKeyboard(replyInput);
        } else {
            showFacePanel();
            faceWidget.setVisibility(View.VISIBLE);
        }
    }

    private void restoreFaceButton() {
        // This restores the face button and closes the face panel whenever the
        // input is touched.
        if (faceToggleButton.getVisibility() != View.VISIBLE) {
            faceToggleButton.setVisibility(View.VISIBLE);
        }
        hideFacePanel();
    }

    private void hideFacePanel() {
        faceWidget.setVisibility(View.GONE);
        faceToggleButton.setImageResource(R.drawable.ic_face);
    }

    private void showFacePanel() {
        faceToggleButton.setImageResource(R.drawable.ic_keyboard);
        AndroidUtils.hideKeyboard(replyInput);
    }

    private void addTopicHeader() {
        View header = getLayoutInflater().inflate(R.layout.header_reply, null);

        ImageView avatarView = header.findViewById(R.id.ivavatar);
        ImageView vipView = header.findViewById(R.id.ivvip);
        ImageView topView = header.findViewById(R.id.ivistop);
        ImageView digestView = header.findViewById(R.id.ivisdigset);
        ImageView authorView = header.findViewById(R.id.ivisuser);

        TextView usernameView = header.findViewById(R.id.tvname);
        TextView datetimeView = header.findViewById(R.id.tvtime);
        replyCountView = header.findViewById(R.id.tvreplycount);

        TextView titleView = header.findViewById(R.id.tvtitle);
        TextView contentView = header.findViewById(R.id.tvcontent);

        loadImage(topic.Avatar, avatarView);
        usernameView.setText(topic.username);
        String vip = topic.Vip;
        // "1" and "2" pick their VIP badges; any other value shows vip_0.
        vipView.setImageResource(vip.equals("1") ? R.drawable.vip_1 : vip.equals("2") ? R.drawable.vip_2
                : R.drawable.vip_0);
        topView.setVisibility(topic.isTop? View.VISIBLE : View.GONE);
        digestView.setVisibility(topic.isDigset? View.VISIBLE : View.GONE);
        authorView.setVisibility(topic.IsAuthor? View.VISIBLE : View.GONE);
        datetimeView.setText(topic.postTime);

        replyCountView.setText("(" + topic.replyCount + ")");

        titleView.setText(topic.Title);
        contentView.setText(textFormatter.buildSpannable(topic.contents));

        adapter.addHeaderView(header);
    }

    private boolean checkInput() {

        // Trimmed first, so input of only spaces counts as empty.
        String text = replyInput.getText().toString().trim();

        if (AndroidUtils.isEmpty(text)) {
            replyInput.setError(getString(R.string.content_empty_msg));
            AndroidUtils.sendFakeTouch(replyInput);
            replyInput.requestFocus();
            return false;
        }

        // Stores what is sent: emotions in the input text become tags via EmotionManager.
        content = textFormatter.convertEmotionTextToTags(text);

        return true;
    }

    private ResponseCallback<StringResponse> submitCallback;

    private void submitReply() {
        // The keyboard is hidden before the network check, so it closes even when nothing is sent.
        AndroidUtils.hideKeyboard(replyInput);

        if (!networkAvailable()) {
            return;
        }

        // A new callback is built per send; showProgress and hideProgress bracket the request
        // through onStart and onFinish.
        submitCallback = new ResponseCallback<StringResponse>(activity, StringResponse.class){

            @Override
            public void onSuccess(StringResponse response) {
                super.onSuccess(response);
                // After a successful post the list reloads from page 1, so the new reply and the
                // updated count appear.
                pageIndex = 1;
                loadReplies(pageIndex);
                // Cleared only on success, so after a failure the text stays for another try.
                replyInput.setText("");
                hideFacePanel();
            }

            @Override
            public void onError(StringResponse response) {
                super.onError(response);
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        };

        submitRequest = replyRepository.addReply(bookId, topicId, content,
                submitCallback);
    }
}
