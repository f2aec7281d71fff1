/*
 * Binds a book-details list with three row types: a header with the book's data, a row with the
 * comment count, and one row per comment topic with up to two replies. Binding the header also
 * stores the book in the memory cache, syncs the local shelf record, starts a once-a-minute
 * free-time countdown on a Timer, and wires the like, shelf, prop and expand controls. Those click
 * handlers and their network callbacks work on fields that the last header bind stored: bookId,
 * the tagged data objects and the header views. So the header must be bound before any of them
 * run, and they always act on that header. The page should call stopFreeCountdown when it ends.
 */
package com.bravedor.reader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.bravedor.reader.R;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.other.BookShelfReceiver;
import com.bravedor.reader.app.ui.MorePengchangRecordActivity;
import com.bravedor.reader.storage.memory.BookMemoryCache;
import com.bravedor.reader.chapter.ChapterLoader;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.model.BookInfoData;
import com.bravedor.reader.model.Bookdata;
import com.bravedor.reader.model.Prop;
import com.bravedor.reader.model.PropSum;
import com.bravedor.reader.model.Reply;
import com.bravedor.reader.model.Topic;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.response.base.Response;
import com.bravedor.reader.ui.reader.BookDetailsActivity;
import com.bravedor.reader.ui.reader.comment.ReplyActivity;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.BookShelfManager;
import com.bravedor.reader.util.EmotionManager;
import com.bravedor.reader.util.ImageLoaderUtils;
import com.bravedor.reader.view.adapter.BaseMultiTypeAdapter;
import com.bravedor.reader.view.adapter.BaseViewHolder;
import com.bravedor.reader.widget.PropPurchaseDialog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BookInfoCommentAdapter extends BaseMultiTypeAdapter<MixedItem> {

    /**
     * Icons are picked by position. fillPropRecords uses propIcons[iCate - 1], so iCate must run
     * from 1 to 5. bindBookInfo gives the prop at position i propIcons[i], so vdjs may hold at
     * most five children.
     */
    private static final int[] propIcons = new int[]{
            R.drawable.prop_bonbon2, R.drawable.prop_hongjiu2,
            R.drawable.prop_xiangshui2, R.drawable.prop_zuanjie2,
            R.drawable.prop_meigui2
    };

    // 头部包含的控件
    private TextView animationView, recommView, extcreditsView;
    /**
     * Copied from the book on each header bind and shown in tvlu and tvzhui. Later like and shelf
     * results update those views from the tagged data objects instead.
     */
    private long recommCount;
    private long saveNumber;
    /**
     * Set by the last header bind and used by every request, dialog and launched page in this
     * adapter.
     */
    private int bookId;
    TextView expandButton; // 显示全文按钮
    TextView introView; // 简介
    // 点赞按钮，追书按钮，赠送币按钮
    TextView zhuishuCountView;
    ImageView zanIcon, zhuishuIcon;
    // 动画，点击标志
    private AnimationSet slideAnimation;
    boolean isMarked;
    /**
     * Current intro line limit. The value 5 means collapsed, and the tvexpand click tests this
     * value to decide which way to toggle.
     */
    private int maxLines = 5;

    private String bookTitle;

    // 道具信息
    List<Prop> props;
    /**
     * Props keyed by id, built only when vdjs has one child per prop. It is passed as a
     * Serializable extra to the more-records page, so it stays null if the header never took that
     * branch.
     */
    HashMap<Object, Object> propMap;
    ImageView likeIcon;
    private int freeDays;
    private int freeHours;
    private int freeMinutes;
    /**
     * Countdown timer. Each header bind with isFree cancels the previous timer through
     * stopFreeCountdown before making a new one.
     */
    private Timer freeTimer;

    // 文本颜色
    private ForegroundColorSpan grayColorSpan;
    private ForegroundColorSpan lightGrayColorSpan;
    private ForegroundColorSpan blueColorSpan;
    private AbsoluteSizeSpan smallSizeSpan;
    /**
     * With exclusive-exclusive flags, text inserted later at either edge of a span does not take
     * on that span.
     */
    private int spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

    /**
     * Handles of the latest like and shelf requests; each new request overwrites the previous
     * handle.
     */
    private com.loopj.android.http.RequestHandle zanRequest;
    private com.loopj.android.http.RequestHandle markRequest;
    private BookShelfManager bookDao;
    private SBook currentBook;
    private EmotionManager contentFormatter;
    /**
     * Used to inflate the prop record rows, which are added to their parent by hand.
     */
    private final LayoutInflater inflater2;
    BookDetailsActivity activity;

    /**
     * Serves four header views and tells them apart by id. Each case reads state stored by the
     * last bindBookInfo: the tag on zhuishu_rl, and the introView and expandButton fields.
     */
    private View.OnClickListener headClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.dianzhan_rl:
                    Log.i("VVVV", "");
                    sendZan(v);
                    break;
                case R.id.zhuishu_rl:
                    // The tag is the same BookInfoData whose isMark the shelf callbacks flip.
                    // After a successful add, the next tap removes, and after a successful
                    // removal, the next tap adds.
                    BookInfoData book = (BookInfoData) v.getTag();
                    if (book.isMark) {
                        removeFromShelf(v);
                    } else {
                        addToShelf(v);
                    }
                    break;
                case R.id.pengchang_rl:
                    // Opens the dialog with no preselected prop, unlike propClickListener, which
                    // passes the prop that was tapped.
                    PropPurchaseDialog dialog = new PropPurchaseDialog(context, activity);
                    if (props != null && dialog != null) {
                        dialog.setup(props, bookId, null);
                    }
                    dialog.show();
                    break;
                case R.id.tvexpand:
                    // Toggle example: the first tap sees 5, lifts the limit, and shows the other
                    // arrow with "收起". The next tap sees Integer.MAX_VALUE and restores 5 with
                    // "展开".
                    if (maxLines == 5) {
                        maxLines = Integer.MAX_VALUE;
                        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_expand_more_grey2);
                        // setCompoundDrawables draws nothing until the drawable has bounds, so
                        // they are taken from its minimum size.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        expandButton.setCompoundDrawables(drawable, null, null, null);
                        expandButton.setText("收起");
                    } else {
                        maxLines = 5;
                        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_expand_more_grey);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        expandButton.setCompoundDrawables(drawable, null, null, null);
                        expandButton.setText("展开");
                    }
                    introView.setMaxLines(maxLines);
                    break;
            }
        }
    };

    /**
     * Reset at the start of each add to the shelf and set true only when that add succeeds.
     */
    private boolean marked = false;
    private View.OnClickListener propClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the Prop that bindBookInfo attached to this vdjs child, so the dialog
            // opens on that prop.
            Prop prop = (Prop) v.getTag();
            PropPurchaseDialog dialog = new PropPurchaseDialog(context, activity);
            if (props != null && dialog != null) {
                dialog.setup(props, bookId, prop);
            }
            dialog.show();
        }
    };

    public BookInfoCommentAdapter(Context context) {
        super(context);

        // Runs after super(context) because it reads the inherited context field.
        initTextColors();
        // The cast requires a BookDetailsActivity. activity is used later for the purchase dialogs
        // and to post countdown updates to the UI thread.
        this.activity = (BookDetailsActivity) context;
        contentFormatter = EmotionManager.getInstance(this.context);
        inflater2 = LayoutInflater.from(this.context);
        bookDao = BookShelfManager.getInstance(this.context);
    }

    /**
     * This constructor leaves activity null. A header with a free countdown, or any purchase
     * dialog, needs the first constructor.
     */
    public BookInfoCommentAdapter(Context context, int type) {
        super(context);
        initTextColors();
        contentFormatter = EmotionManager.getInstance(this.context);
        inflater2 = LayoutInflater.from(this.context);
        bookDao = BookShelfManager.getInstance(this.context);
    }

    /**
     * 创建赞后滑出动画
     *
     * @param fromXDelta x轴滑动开始坐标
     * @param fromYDelta y轴滑动开始坐标
     */
    private void buildSlideAnimation(float fromXDelta, float fromYDelta) {
        // Each delta is an offset. The view rises 100 pixels from (fromX, fromY) to (fromX, fromY
        // - 100) in one second and fades to transparent over two seconds. AnimationSet(false) lets
        // each animation keep its own interpolator.
        final TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, fromXDelta, fromYDelta,
                fromYDelta - 100);
        translateAnimation.setDuration(1000);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
        alphaAnimation.setDuration(2000);
        // Keeps the view fully transparent after the fade ends, until sendZan hides it 2000 ms
        // after starting.
        alphaAnimation.setFillAfter(true);
        slideAnimation = new AnimationSet(false);
        slideAnimation.addAnimation(translateAnimation);
        slideAnimation.addAnimation(alphaAnimation);
    }

    /**
     * 新增道具记录
     *
     * @param parent 道具记录父布局
     * @param propSums     道具信息集合
     * @param propList  道具列表
     */
    private void fillPropRecords(LinearLayout parent, List<PropSum> propSums,
                                 List<Prop> propList) {// 把道具赠送记录填充入LinearLayout
        // Adds one row per record with the username, "X " plus the score, and the icon chosen by
        // iCate; for example, iCate 3 picks propIcons[2].
        int nums = propSums.size();
        PropSum prop;
        for (int i = 0; i < nums; i++) {
            prop = propSums.get(i);
            View view = inflater2.inflate(R.layout.item_prop_record2,
                    null);
            TextView tvUserName = view.findViewById(R.id.tvname);
            TextView tvCount = view.findViewById(R.id.tvcount);
            ImageView ivIcon = view.findViewById(R.id.ivicon);

            tvCount.setText("X " + prop.score);
            tvUserName.setText(prop.username);
            ivIcon.setImageResource(propIcons[prop.iCate - 1]);
            parent.addView(view);
        }
        // The more-gifts row appears only when exactly five records came back. Its height is 76
        // raw pixels.
        if (propSums.size() == 5) {
            TextView tv = new TextView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    76);
            tv.setLayoutParams(layoutParams);
            tv.setTextColor(Color.parseColor("#60000000"));
            tv.setGravity(Gravity.CENTER);
            tv.setText("查看更多赠送礼物");
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle extras = new Bundle();
                    extras.putLong("EXTRA_BOOK_ID", bookId);
                    extras.putString("EXTRA_TITLE", bookTitle + "-最近赠送礼物");
                    // propMap was built in bindBookInfo before this method ran, so it holds the
                    // current book's props.
                    extras.putSerializable("EXTRA_DATA", propMap);
                    startActivityWith(MorePengchangRecordActivity.class, extras);
                }
            });
            parent.addView(tv);
        }
    }

    /**
     * 绑定评论文本--回复类型
     *
     * @param tvContent 显示评论的控件
     * @param reply     评论文本内容
     */
    private void bindReplyText(TextView tvContent, Reply reply) {
        // Builds "name：content". The name gets the blue span and the colon plus content get the
        // gray span. The whole string then gets replyClickSpan, which receives taps only because
        // bindTopicItem sets LinkMovementMethod on these views.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String username = reply.username;
        int st = 0;
        int end = username.length();
        builder.append(username);
        builder.setSpan(blueColorSpan, st, builder.length(), spanFlags);
        st = builder.length();
        String text = "：" + reply.contents;
        builder.append(contentFormatter.buildSpannable(text));
        // These spans are null when initTextColors found no context, so each one is applied only
        // if it was created.
        if (grayColorSpan != null) {
            builder.setSpan(grayColorSpan, st, builder.length(), spanFlags);
            st = builder.length();
        }
        if (lightGrayColorSpan != null) {
            end = builder.length();
            builder.setSpan(lightGrayColorSpan, st, end, spanFlags);
        }
        if (smallSizeSpan != null) {
            builder.setSpan(smallSizeSpan, st, builder.length(), spanFlags);
        }
        builder.setSpan(replyClickSpan, 0, builder.length(), spanFlags);
        tvContent.setText(builder);
    }

    /**
     * One span instance serves every reply line. It finds its topic and reply through the
     * tag_topic and tag_reply tags that bindTopicItem puts on the tapped TextView before binding
     * the text.
     */
    private ClickableSpan replyClickSpan = new ClickableSpan() {

        @Override
        public void onClick(View widget) {
            Topic topic = (Topic) widget.getTag(R.id.tag_topic);
            Reply reply = (Reply) widget.getTag(R.id.tag_reply);
            // Example: a reply by user "abc" opens the reply page prefilled with "回复@abc: ".
            String hint = "回复@" + reply.username + ": ";

            Bundle extras = new Bundle();
            extras.putSerializable("EXTRA_DATA", topic);
            extras.putString("EXTRA_STRING", hint);
            startActivityWith(ReplyActivity.class, extras);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // 不绘制链接的默认颜色和下划线
        }
    };

    /**
     * 绑定评论文本--主题类型
     *
     * @param tContent 显示评论的控件
     * @param topic    评论文本内容
     */
    private void bindTopicText(TextView tContent, Topic topic) {
        tContent.setText(contentFormatter.buildSpannable(topic.contents));
    }

    /**
     * 绑定用户VIP图标
     *
     * @param topic 评论上的用户
     * @param view  VIP图标
     */
    private void bindVipIcon(Topic topic, ImageView view) {
        // A null Vip returns without touching the view. The values "1" to "3" pick their own
        // badges, and any other value picks vip_0.
        String vip = topic.Vip;
        if (vip == null) {
            return;
        }
        if (vip.equals("1")) {
            view.setImageResource(R.drawable.vip_1);
        } else if (vip.equals("2")) {
            view.setImageResource(R.drawable.vip_2);
        } else if (vip.equals("3")) {
            view.setImageResource(R.drawable.vip_3);
        } else {
            view.setImageResource(R.drawable.vip_0);
        }
    }

    /**
     * 绑定评论条数
     *
     * @param viewHolder
     * @param count
     */
    private void bindCommentCount(BaseViewHolder viewHolder, int count) {
        // A count of zero shows the commentnotext placeholder and leaves textNum unchanged.
        // Otherwise the count is shown in brackets, so 12 reads "(12)".
        if (count == 0) {
            viewHolder.getView(R.id.commentnotext)
                    .setVisibility(View.VISIBLE);
        } else {
            viewHolder.getView(R.id.commentnotext)
                    .setVisibility(View.GONE);
            viewHolder.setText(R.id.textNum, "(" + count + ")");
        }
    }

    /**
     * 绑定书籍信息
     *
     * @param holder
     * @param bookInfo
     */
    private void bindBookInfo(final BaseViewHolder holder, BookInfoData bookInfo) {
        isMarked = bookInfo.isMark;
        bookId = bookInfo.book.id;
        bookTitle = bookInfo.book.booktitle;
        // 缓存阅读数据
        currentBook = new SBook();
        currentBook.setId((long) bookInfo.book.id);
        currentBook.setAuthor(bookInfo.book.author);
        currentBook.setBooktitle(bookInfo.book.booktitle);
        currentBook.setCover(bookInfo.book.cover);
        currentBook.setIsVip(bookInfo.book.isVip);
        currentBook.setTclass(bookInfo.book.tclass);
        currentBook.setLastUpdate(bookInfo.book.lastUpdate);
        currentBook.setLastUpdateTime(AndroidUtils.parseDateToMillis(bookInfo.book.lastUpdate));
        currentBook.setIsMark(bookInfo.isMark);
        currentBook.setCid(0L);
        BookMemoryCache.putBook(currentBook);
        // 历史记录管理
        BookShelfManager bookManger = BookShelfManager.getInstance(context);
        // If a local record exists, it is updated only when the server's lastUpdate parses to a
        // later time, and then ChapterLoader is flagged for this book. With no record, currentBook
        // is saved and its book case is marked as not on the shelf.
        SBook history = bookManger.getBook(bookId);
        if (history != null) {
            long lastUpdateTiem = AndroidUtils.parseDateToMillis(bookInfo.book.lastUpdate);
            if (lastUpdateTiem > history.lastUpdateTime) {
                history.setLastUpdate(bookInfo.book.lastUpdate);
                history.setLastUpdateTime(lastUpdateTiem);
                bookManger.addBook(history, true);
                ChapterLoader.setUpdateFlag(bookId);
            }
        } else {
            bookManger.addBook(currentBook, true);
            bookManger.getBookCase(currentBook.id).setIsBookShelf(false);
        }

        // 设置宝贝背景和风格
        setBookBackground(bookInfo.book.tclass, holder.getView(R.id.bookinfo_head));

        // Shows the length in units of ten thousand with one decimal: booklength 123456 gives
        // 12.3456, formatted as "12.3" followed by "万字".
        String bookLength = new DecimalFormat("#.0").format(bookInfo.book.booklength / 10000f) + "万字";
        TextView serialView = holder.getView(R.id.serial_tv);
        // State 9 shows "完结" with the bg_serial2 badge and hides the latest-update time. Any other
        // state shows "连载中" and the time.
        if (bookInfo.book.state == 9) {
            serialView.setText("完结");
            serialView.setBackgroundResource(R.drawable.bg_serial2);
            holder.getView(R.id.newest_time_tv).setVisibility(View.GONE);
        } else {
            serialView.setText("连载中");
            serialView.setBackgroundResource(R.drawable.bg_serial);
            holder.getView(R.id.newest_time_tv).setVisibility(View.VISIBLE);
        }

        // 限时免费倒计时
        if (bookInfo.isFree) {
            holder.getView(R.id.time_layout).setVisibility(View.VISIBLE);
            holder.getView(R.id.tvlabel).setVisibility(View.GONE);
            // Splits thisFreeTime on commas into days, hours and minutes, so "2,5,30" gives 2, 5
            // and 30. Each value shows as two digits through /10 and %10, so 5 hours reads 0 and
            // 5. Fewer than three parts, or a part that is not a number, throws here.
            String[] parts = bookInfo.thisFreeTime.split("[,]");
            freeDays = Integer.parseInt(parts[0]);
            freeHours = Integer.parseInt(parts[1]);
            freeMinutes = Integer.parseInt(parts[2]);
            holder.setText(R.id.day_tv, "" + freeDays / 10)
                    .setText(R.id.day_tv1, "" + freeDays % 10)
                    .setText(R.id.hour_tv, "" + freeHours / 10)
                    .setText(R.id.hour_tv1, "" + freeHours % 10)
                    .setText(R.id.minute_tv, "" + freeMinutes / 10)
                    .setText(R.id.minute_tv1, "" + freeMinutes % 10);
            // First fires one minute after binding, then once a minute. TimerTask runs on the
            // timer's own thread, so the view update is posted back through the activity's UI
            // thread. A rebind replaces the countdown of the last bind.
            stopFreeCountdown();
            final Timer timer = freeTimer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The zero test runs before the tick, so the timer cancels one minute after
                    // the countdown reaches all zeros. That last run still ticks, which does
                    // nothing at zero, and refreshes the digits. The fields are written on the
                    // timer thread and read by the posted runnable, which writes into the holder
                    // captured at bind time.
                    if (freeDays == 0 && freeHours == 0
                            && freeMinutes == 0) {
                        timer.cancel();
                    }
                    BookInfoCommentAdapter.this. tickFreeCountdown();
                    // 刷新UI
                    BookInfoCommentAdapter.this.activity
                            .runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    holder
                                            .setText(R.id.day_tv,
                                                    "" + freeDays / 10)
                                            .setText(R.id.day_tv1,
                                                    "" + freeDays % 10)
                                            .setText(R.id.hour_tv,
                                                    "" + freeHours / 10)
                                            .setText(R.id.hour_tv1,
                                                    "" + freeHours % 10)
                                            .setText(R.id.minute_tv,
                                                    "" + freeMinutes / 10)
                                            .setText(R.id.minute_tv1,
                                                    "" + freeMinutes % 10);
                                }
                            });
                }
            }, 60 * 1000L, 60 * 1000L);
        } else {
            holder.getView(R.id.time_layout).setVisibility(View.GONE);
            holder.getView(R.id.tvlabel).setVisibility(View.VISIBLE);
        }

        // 书籍标签
        recommCount = bookInfo.book.data.recomm;
        saveNumber = bookInfo.book.saveNumber;
        animationView = holder.getView(R.id.animation);
        likeIcon = holder.getView(R.id.ivlu);
        holder.setText(R.id.tvtitle, bookInfo.book.booktitle)
                .setText(R.id.tvauthor, bookInfo.book.author)
                .setText(R.id.tvaddtime, bookInfo.book.tclass)
                .setText(R.id.tvtextnum, bookLength)
                .setText(R.id.tvzhui, "" + saveNumber)
                .setText(R.id.tvlu, "" + recommCount)
                .setText(R.id.tvlabel, bookInfo.book.Labels)
                .setText(R.id.newest_time_tv,
                        bookInfo.book.lastUpdate)
                .setText(R.id.newest_chapter_tv,
                        bookInfo.book.vipUpdateTitle)
                .setText(R.id.tvpeng,
                        "" + bookInfo.book.data.extcredits1);

        // 点赞区域
        zanIcon = holder.getView(R.id.ivlu);
        recommView = holder.getView(R.id.tvlu);
        extcreditsView = holder.getView(R.id.tvpeng);
        // 追书区域
        zhuishuIcon = holder.getView(R.id.ivzhui);
        zhuishuCountView = holder.getView(R.id.tvzhui);
        // 道具赠送区域
        ImageView propIcon = holder.getView(R.id.ivpengchang);

        // 事件绑定
        holder.setOnClickListener(R.id.dianzhan_rl, headClickListener).setOnClickListener(R.id.zhuishu_rl,
                headClickListener).setOnClickListener(
                R.id.pengchang_rl, headClickListener).setOnClickListener(
                R.id.tvexpand, headClickListener
        );
        // The tags carry the bound data to the click handlers: dianzhan_rl gets the Bookdata and
        // zhuishu_rl gets the whole BookInfoData.
        holder.getView(R.id.dianzhan_rl).setTag(bookInfo.book.data);
        holder.getView(R.id.zhuishu_rl).setTag(bookInfo);
        // 设置点赞,追书区域
        zanIcon.setImageResource(bookInfo.todays == 0 ? R.drawable.zan_gray
                : R.drawable.zan_green);
        zhuishuIcon.setImageResource(bookInfo.isMark ? R.drawable.zhuishu_green
                : R.drawable.zhuishu_gray);
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        // RGB_565 decodes the cover at two bytes per pixel, with no alpha.
        DisplayImageOptions options = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).build();
        // 封面
        loadCover(RequestCanceller.getImageUrl(bookInfo.book.cover),
                holder.getView(R.id.ivthumb), options);
        // 简介和显示全文按钮
        String intro = bookInfo.book.info.Introduction;

        introView = holder.getView(R.id.tvinfo);
        expandButton = holder.getView(R.id.tvexpand);
        // The expand button is reset to its collapsed look on every bind.
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_expand_more_grey);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        expandButton.setCompoundDrawables(drawable, null, null, null);
        expandButton.setText("展开");
        // The intro is prefixed with the two-character label "简介", and only characters 0 to 2 get
        // the #666666 color.
        String intr = "简介" + intro;
        SpannableString spannableString = new SpannableString(intr);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        introView.setText(spannableString);
        // The line count is known only after layout, so the check waits for the first pre-draw.
        // The listener removes itself so it runs once per bind. Returning false cancels that draw
        // pass, so the new button visibility is in place before drawing.
        introView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                introView.getViewTreeObserver().removeOnPreDrawListener(this);
                int lineCount = introView.getLineCount();
                if (lineCount > 5) {
                    expandButton.setVisibility(View.VISIBLE);
                } else {
                    expandButton.setVisibility(View.GONE);
                    return false;
                }
                return false;
            }
        });
        // Collapses the intro to five lines; tvexpand later toggles this through maxLines.
        introView.setMaxLines(5);

        // 道具信息提取
        props = bookInfo.props;
        LinearLayout propsLayout = holder.getView(R.id.proplayout);
        LinearLayout vdjs = holder.getView(R.id.vdjs);
        // Prop views are set up only when props exist and vdjs has exactly one child per prop. On
        // a mismatch, the section is hidden and the method returns before the record step.
        if (AndroidUtils.isListEmpty(props)) {
            vdjs.setVisibility(View.GONE);
        } else {
            if (vdjs.getChildCount() == props.size()) {
                int size = vdjs.getChildCount();
                for (int i = 0; i < size; i++) {
                    Prop prop = props.get(i);
                    prop.icon = propIcons[i];
                    TextView view = (TextView) vdjs.getChildAt(i);
                    view.setText(prop.title);
                    view.setTag(prop);
                    view.setOnClickListener(propClickListener);
                }

                propMap = new HashMap<Object, Object>(
                        props.size());
                for (Prop prop : props) {
                    propMap.put(prop.id, prop);
                }
            } else {
                vdjs.setVisibility(View.GONE);
                return;
            }
            List<PropSum> propRecords = bookInfo.props_Top;
            // Old record rows are removed before refilling, because this layout is reused across
            // binds.
            propsLayout.removeAllViews();
            if (!AndroidUtils.isListEmpty(propRecords)) {
                fillPropRecords(propsLayout, propRecords,
                        props);
            }
        }
    }

    /**
     * 绑定评论，回复
     *
     * @param viewHolder
     * @param topic
     */
    private void bindTopicItem(BaseViewHolder viewHolder, Topic topic) {
        // 获取评论和回复数，显示用户
        viewHolder.setText(R.id.tvname, topic.username)
                .setText(R.id.tvtime, topic.postTime)
                .setText(R.id.tvtitle, topic.Title)
                .setText(R.id.tvreplycount, "" + topic.replyCount)
                .setText(R.id.reply_tv, "回复" + topic.replyCount)
                .setText(R.id.vmore, "查看更多回复");
        viewHolder.getView(R.id.item)
                .setTag(R.id.tag_topic, topic);
        // Tapping anywhere on the item opens ReplyActivity for the topic read back from the view's
        // tag_topic.
        viewHolder.setOnClickListener(R.id.item, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Topic topic = (Topic) v.getTag(R.id.tag_topic);
                Bundle extras = new Bundle();
                extras.putSerializable("EXTRA_DATA", topic);
                startActivityWith(ReplyActivity.class, extras);
            }
        });

        // 显示头像，VIP图标，评论
        ImageView vipView = viewHolder.getView(R.id.ivvip);
        ImageView avatarImage = viewHolder.getView(R.id.ivavatar);
        loadAvatar(topic.Avatar, avatarImage);
        TextView tvContent = viewHolder.getView(R.id.tvcontent);
        TextView tv1 = viewHolder.getView(R.id.vitem1);
        TextView tv2 = viewHolder.getView(R.id.vitem2);
        // LinkMovementMethod lets replyClickSpan in the two reply lines receive taps.
        tv1.setMovementMethod(LinkMovementMethod.getInstance());
        tv2.setMovementMethod(LinkMovementMethod.getInstance());
        bindVipIcon(topic, vipView);
        bindTopicText(tvContent, topic);
        // 显示回复
        Reply[] replys = topic.Replay;
        // At most two replies are shown: tv1 for replys[0], and tv2 for replys[1] when there is
        // one. The tags are set before bindReplyText so replyClickSpan can find them.
        if (replys != null && replys.length != 0) {
            tv1.setTag(R.id.tag_topic, topic);
            tv1.setTag(R.id.tag_reply, replys[0]);
            bindReplyText(tv1, replys[0]);
            viewHolder.setText(R.id.time_tv1,
                    "   " + replys[0].postTime.substring(5, 16));
            if (replys.length > 1) {
                tv2.setTag(R.id.tag_topic, topic);
                tv2.setTag(R.id.tag_reply, replys[1]);
                bindReplyText(tv2, replys[1]);
                viewHolder.setText(R.id.time_tv2,
                        "   " + replys[1].postTime.substring(5, 16));
            }
        }
        // 设置显示隐藏
        viewHolder.getView(R.id.vreply).setVisibility(replys != null
                && replys.length != 0 ? View.VISIBLE : View.GONE);
        viewHolder.getView(R.id.reply_rl).setVisibility(
                replys != null && replys.length != 0 ? View.VISIBLE
                        : View.GONE);
        viewHolder.getView(R.id.ivistop).setVisibility(
                topic.isTop ? View.VISIBLE : View.GONE);
        viewHolder.getView(R.id.ivisdigset).setVisibility(
                topic.isDigset ? View.VISIBLE : View.GONE);
        viewHolder.getView(R.id.ivisuser).setVisibility(
                topic.IsAuthor ? View.VISIBLE : View.GONE);
        viewHolder.getView(R.id.tvreplycount).setVisibility(
                topic.replyCount == 0 ? View.GONE : View.VISIBLE);
        viewHolder.getView(R.id.reply_tv).setVisibility(
                topic.replyCount > 2 ? View.VISIBLE : View.GONE);
        viewHolder.getView(R.id.vmore).setVisibility(
                topic.replyCount > 2 ? View.VISIBLE : View.GONE);

        viewHolder.getView(R.id.vitem2).setVisibility(
                replys != null && replys.length > 1 ? View.VISIBLE
                        : View.GONE);
        viewHolder.getView(R.id.time_tv2).setVisibility(
                replys != null && replys.length > 1 ? View.VISIBLE
                        : View.GONE);

    }

    /**
     * 点赞
     *
     * @param view
     */
    private void sendZan(final View view) {
        // Without a network, the tap returns with no message.
        if (!AndroidUtils.isNetworkConnected(context)) {
            return;
        }

        ResponseCallback callback = new ResponseCallback(
                context, StringResponse.class) {

            @Override
            public void onPrepare() {
                // Runs before the request. It builds the animation from animationView's current
                // left and top, then shows the view with empty text until the result arrives.
                buildSlideAnimation(animationView.getLeft(),
                        animationView.getTop());
                animationView.setVisibility(View.VISIBLE);
                animationView.setText("");
            }

            // On success, shows "+1", turns likeIcon green, plays the rise-and-fade, and hides
            // animationView after 2000 ms, matching the fade length.
            public void handleSuccess(StringResponse response) {
                super.onSuccess(response);
                animationView.setText("+" + 1);
                likeIcon.setImageResource(R.drawable.zan_green);
                animationView.startAnimation(slideAnimation);
                final Activity activity = (Activity) context;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                animationView.setVisibility(View.GONE);
                            }
                        });
                    }
                }, 2000L);
                Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();

                // The tag is the Bookdata stored by bindBookInfo. The count shown is recomm + 1,
                // so recomm 41 shows 42.
                Bookdata data = (Bookdata) view.getTag();
                if (data == null) {
                    return;
                }
                recommView.setText("" + (data.recomm + 1L));
                extcreditsView.setText("" + data.extcredits1);
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }

            public void handleFailure(StringResponse response) {
                animationView.setVisibility(View.GONE);
                super.onFailure(response);
            }

            // The base callback hands over a plain Response. These overrides cast it to
            // StringResponse and route it to handleSuccess or handleFailure, which call the base
            // onSuccess or onFailure.
            @Override
            public void onFailure(Response response) {
                handleFailure((StringResponse) response);
            }

            @Override
            public void onSuccess(Response response) {
                handleSuccess((StringResponse) response);
            }

        };

        zanRequest = RequestManager.getInstance(context).recommendBook(bookId, callback);

    }

    /**
     * 添加书籍到书架
     *
     * @param view
     */
    private void addToShelf(final View view) {
        // Needs a logged-in user, meaning a uid above zero, and a network; otherwise it returns
        // silently.
        if (App.getUid() <= 0) {
            return;
        }
        if (!AndroidUtils.isNetworkConnected(context)) {
            return;
        }
        marked = false;
        final ResponseCallback<StringResponse> callback = new ResponseCallback<StringResponse>(
                context, StringResponse.class) {
            // Shows the server's Message.Content as a toast and does not call the base onFailure.
            @Override
            public void onFailure(StringResponse response) {
                Log.i("VVVV", response.Message.Content);
                Toast.makeText(context, response.Message.Content, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(StringResponse response) {
                super.onSuccess(response);
                marked = true;
                zhuishuIcon
                        .setImageResource(R.drawable.zhuishu_green);
                // This is the same BookInfoData that headClickListener reads. Raising saveNumber
                // and setting isMark here keeps the count across taps and makes the next tap a
                // removal.
                BookInfoData bookInfo = (BookInfoData) view.getTag();
                bookInfo.book.saveNumber++;
                zhuishuCountView.setText(""
                        + bookInfo.book.saveNumber);
                bookInfo.isMark = true;
                // Makes sure a local record exists, then broadcasts ACTION_BOOKCASE so shelf
                // screens refresh.
                addLocalRecordIfMissing();
                BookShelfReceiver.sendBookShelfAction(context, BookShelfReceiver.ACTION_BOOKCASE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs for every outcome and re-enables the view; this method does not disable it.
                view.setEnabled(true);
            }
        };
        markRequest = ApiClient.getInstance(context).addToBookshelf(bookId,
                callback);
    }

    /**
     * 将书籍从书架移除
     *
     * @param view
     */
    private void removeFromShelf(final View view) {
        if (App.getUid() <= 0) {
            return;
        }

        if (!AndroidUtils.isNetworkConnected(context)) {
            return;
        }

        ResponseCallback callback = new ResponseCallback(
                context, StringResponse.class) {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            public void handleSuccess(StringResponse response) {
                super.onSuccess(response);
                // Deletes the local record, lowers the tagged saveNumber, turns the icon grey and
                // clears isMark, so the next tap adds the book again.
                bookDao.removeBook(bookId);
                BookInfoData bookInfo = (BookInfoData) view.getTag();
                bookInfo.book.saveNumber--;
                zhuishuCountView.setText(""
                        + bookInfo.book.saveNumber);
                zhuishuIcon.setImageResource(R.drawable.zhuishu_gray);
                bookInfo.isMark = false;
                BookShelfReceiver.sendBookShelfAction(context, BookShelfReceiver.ACTION_BOOKCASE);
            }

            @Override
            public void onSuccess(Response response) {
                handleSuccess((StringResponse) response);
            }
        };
        markRequest = ApiClient.getInstance(context).removeFromBookshelf(bookId,
                callback);
    }

    /**
     * 免费倒计时减少一分钟
     */
    private void tickFreeCountdown() {

        // Borrows like a clock: 3 h 0 min becomes 2 h 59 min, and 1 day 0 h 0 min becomes 0 days
        // 23 h 59 min. At all zeros the values stay zero.
        if (freeMinutes == 0) {
            if (freeHours != 0) {
                freeHours--;
                freeMinutes = 59;
            } else if (freeDays != 0) {
                freeDays--;
                freeHours = 23;
                freeMinutes = 59;
            } else {
                freeDays = freeHours = freeMinutes = 0;
            }
        } else {
            freeMinutes--;
        }
    }

    /**
     * Stops the free-time countdown; the details page calls it when it is destroyed.
     */
    public void stopFreeCountdown() {
        // Timer.cancel has no effect on an already cancelled timer, so calling this again or
        // before any countdown does nothing. The field keeps the cancelled timer.
        if (freeTimer != null) {
            freeTimer.cancel();
        }
    }

    /**
     * 本地书架数据中没有当前书籍时将其加入
     */
    private void addLocalRecordIfMissing() {
        // Adds only when no record exists, so a record that bindBookInfo saved or updated is kept
        // as it is.
        if (bookDao.getBook(bookId) == null) {
            bookDao.addBook(currentBook, true);
        }
    }

    /**
     * 初始化文本颜色
     */
    private void initTextColors() {
        // context is the inherited field. Without it the spans stay null, and bindReplyText checks
        // for that.
        if (context != null) {
            int grayColor = context.getResources().getColor(
                    R.color.text_color_gray_2);
            int lightGrayColor = context.getResources().getColor(
                    R.color.text_color_light_gray);
            int blueColor = context.getResources().getColor(
                    R.color.text_color_blue);
            grayColorSpan = new ForegroundColorSpan(grayColor);
            lightGrayColorSpan = new ForegroundColorSpan(lightGrayColor);
            blueColorSpan = new ForegroundColorSpan(blueColor);
            int smallSize = context.getResources().getDimensionPixelSize(
                    R.dimen.text_size_small);
            smallSizeSpan = new AbsoluteSizeSpan(smallSize);
        }
    }

    // 1: 书籍信息，2: 评论条数，3: 评论
    @Override
    protected void registerItemTypes() {
        // These type numbers must match the cases in convert: 1 is book info, 2 is the comment
        // count, 3 is a comment.
        addItemType(1, R.layout.comment_head_info);
        addItemType(2, R.layout.comment_listview_head);
        addItemType(3, R.layout.item_comment);

    }

    @Override
    protected void convert(BaseViewHolder holder, MixedItem item) {
        // Dispatches on the registered type. Type 2 reads the count straight from the item's count
        // field.
        switch (item.getItemType()) {
            case 1:
                bindBookInfo(holder, item.getBookInfo());
                break;
            case 2:
                bindCommentCount(holder, item.count);
                break;
            case 3:
                bindTopicItem(holder, item.getTopic());
            default:
                break;
        }
    }

    protected void startActivityWith(Class<?> cls, Bundle bundle) {
        // The bundle's extras are copied into the intent and the page is started from the
        // adapter's context.
        Intent intent = new Intent(context, cls);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 设置宝贝不同风格的背景
     *
     * @param tclass 宝贝类型
     * @param view   布局
     */
    public void setBookBackground(String tclass, View view) {
        int background;
        // Three fixed groups of three tclass names pick bg1, bg3 or bg, and any other value gets
        // bg2. tclass must not be null because equals is called on it.
        if (tclass.equals("校园") || tclass.equals("都市")
                || tclass.equals("穿越")) {
            background = R.drawable.book_info_bg1;
        } else if (tclass.equals("灵异") || tclass.equals("玄幻")
                || tclass.equals("仙侠")) {
            background = R.drawable.book_info_bg3;
        } else if (tclass.equals("科幻") || tclass.equals("游戏")
                || tclass.equals("军事")) {
            background = R.drawable.book_info_bg;
        } else {
            background = R.drawable.book_info_bg2;
        }
        view.setBackgroundResource(background);

    }

    protected void loadAvatar(String url, ImageView view) {
        // An empty URL shows the fixed avatar placeholder; otherwise the image loads rounded.
        if (AndroidUtils.isEmpty(url)) {
            view.setImageResource(R.drawable.img_comment_avatar);
        } else {
            ImageLoaderUtils.displayRoundedImage(url, view);
        }
    }

    protected void loadCover(String url, ImageView view, DisplayImageOptions options) {
        // An empty URL shows empty_photo; otherwise the cover loads with the options built in
        // bindBookInfo.
        if (AndroidUtils.isEmpty(url)) {
            view.setImageResource(R.drawable.empty_photo);
        } else {
            ImageLoaderUtils.displayImageWithOptions(url, view, options);
        }
    }
}
