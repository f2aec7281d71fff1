/*
 * Shows the purchase panel for a chapter that cannot be read freely. newInstance packs a status
 * code and the chapter, and initData picks the screen from the code: 0 is a network error with
 * retry, 2000–2999 a login prompt, 5000–5999 a panel with two balances and 6000–6999 a panel with
 * a single balance. Each panel compares the balance with the chapter price and wires its button to
 * either recharge or buyChapter. A successful purchase reloads the chapter in ReaderActivity, or
 * finishes a host of any other type. A reward-ad row appears when funds fall short, controlled by
 * the WeChat switch and then the video switch. EventBus ACTION_EXCHANGE events redraw the panel;
 * registration in initData is paired with unregistration in onDestroy.
 */
package com.bravedor.reader.ui.reader;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravedor.reader.R;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.db.User;
import com.bravedor.reader.model.BookChapter;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.route.RouteRequest;
import com.bravedor.reader.ui.account.LoginActivity;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.BookShelfManager;
import com.bravedor.reader.util.Navigator;
import com.bravedor.reader.view.ReaderConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChapterBuyFragment extends LoadingBaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dingyue;
    }

    private TextView titleView;
    private TextView sizeView;
    private TextView timeView;
    private TextView vipMoneyView;
    private TextView moneyView ;
    private TextView giftView;
    private TextView moreView;
    private TextView vipMoneyView1 ;
    private TextView moneyView1;

    private LinearLayout rewardAdLayout;
    private TextView rewardTipsView;
    private View rewardLineView;
    private View bottomView ;
    private View bottomView1 ;
    private ImageView    petImageView ;
    private Button       chargeButton ;
    private Button       chargeButton1 ;
    private CheckBox     autoBuyCheckBox ;
    private BookChapter  chapter;

    /**
     * -1 falls in none of the ranges handled in initData, so a missing argument leaves no panel
     * set up.
     */
    private int statusCode = -1;

    private long bookId;
    private ReaderConfig readerSetting;
    private ReaderActivity readerActivity;
    private int textColor;

    /**
     * Set to true only after the WeChat tip is shown. refreshRewardAd leaves it unchanged while
     * the WeChat switch is on and clears it in its other branches.
     */
    boolean rewardPending = false;

    // 开启Fragment
    public static ChapterBuyFragment newInstance(int status, BookChapter chapter) {
        // The keys "EXTRA_INT" and "DATA" must match the reads in initData; the chapter travels as
        // a Serializable.
        ChapterBuyFragment fragment = new ChapterBuyFragment();
        Bundle args = new Bundle();
        args.putInt("EXTRA_INT", status);
        args.putSerializable("DATA", chapter);
        fragment.setArguments(args);
        return fragment;
    }

    // 刷新激励广告的可见状态与提示语
    private void refreshRewardAd() {
        User u = App.getCurrentUser();
        // Null amounts count as 0. Example: vipMoney 30 plus diamonds 20 is 50, which covers a
        // price of 45, so the row is hidden.
        long balance = (u.getVipMoney() == null ? 0 : u.getVipMoney()) + (u.getDiamonds() == null ? 0 : u.getDiamonds());
        if (balance >= chapter.chapterMoney) { // 余额充足，隐藏激励广告
            rewardAdLayout.setVisibility(View.GONE);
            rewardPending = false;
            return;
        }
        // 余额不足，根据开关优先级显示微信广告或视频广告
        boolean isWeChat = AndroidUtils.getBooleanPref(App.getApp(), "adSwitch_wechat");
        if (isWeChat) {
            rewardAdLayout.setVisibility(View.VISIBLE);
            rewardTipsView.setText("关注公众号奖励书币");
            return;
        } else {
            boolean isVideo = AndroidUtils.getBooleanPref(App.getApp(), "adSwitch_video");
            if (isVideo) {
                rewardAdLayout.setVisibility(View.VISIBLE);
                rewardTipsView.setText(R.string.ad_reward_tip);
            } else {
                rewardAdLayout.setVisibility(View.GONE);
            }
        }
        rewardPending = false;
    }

    // 点击激励广告行：优先微信广告，否则视频广告（广告由阅读页播放，别的宿主下不响应）
    private void onRewardAdClick() {
        // The ad helper belongs to ReaderActivity, so under any other host the click does nothing.
        if (readerActivity == null) return;
        boolean isWeChat = AndroidUtils.getBooleanPref(App.getApp(), "adSwitch_wechat");
        if (isWeChat) {
            readerActivity.mAdHelper.showTipIfNeeded();
            rewardPending = true;
            return;
        }
        boolean isVideo = AndroidUtils.getBooleanPref(App.getApp(), "adSwitch_video");
        if (isVideo) {
            readerActivity.mAdHelper.loadRewardVideo();
        } else {
            rewardAdLayout.setVisibility(View.GONE);
        }
        rewardPending = false;
    }

    private void showVipPanelOne() {
        if(chapter.isVip) {
            AndroidUtils.showViews(petImageView, bottomView1);
            User u = App.getCurrentUser();
            // Only vipMoney counts here, while refreshRewardAd adds diamonds. Example: with
            // vipMoney 30, diamonds 20 and a price of 45, this panel offers recharge while the
            // reward row is hidden.
            long balance = u.getVipMoney() == null ? 0 : u.getVipMoney();
            vipMoneyView1.setText(BookShelfManager.buildBalanceText(balance));
            refreshRewardAd();
            // 余额不足
            if(balance < chapter.chapterMoney) {
                moneyView1.setText("您的余额不足，请充值");
                chargeButton1.setText("立即充值");
                // A new listener replaces the old one on every render, so a redraw after an
                // exchange event also switches what the button does.
                chargeButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goRecharge();
                    }
                });
            } else {
               // 余额充足
                moneyView1.setText(BookShelfManager.buildPurchaseText(chapter.chapterMoney));
                chargeButton1.setText("立即订阅");
                chargeButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buyChapter();
                    }
                });
            }
        }
    }

    private void showVipPanelTwo() {
        if(chapter.isVip) {
            AndroidUtils.showViews(petImageView, bottomView);
            sizeView.setText("本章：" + chapter.chargeLength + "字");
            timeView.setText(chapter.lastUpdate + "更新");
            // 有书币余额
            User u = App.getCurrentUser();
            long vipMoney = u.getVipMoney() == null ? 0 : u.getVipMoney();
            long diamonds = u.getDiamonds() == null ? 0 : u.getDiamonds();
            // This panel counts both currencies toward the price, the same way refreshRewardAd
            // does.
            long balance  = vipMoney + diamonds;
            vipMoneyView.setText(BookShelfManager.buildBalanceText(vipMoney));
            giftView.setText(BookShelfManager.buildGiftText(diamonds));
            refreshRewardAd();
            // 余额不足
            if(balance < chapter.chapterMoney) {
                moneyView.setText("您的余额不足，请充值");
                chargeButton.setText("立即充值");
                chargeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goRecharge();
                    }
                });
            } else {
            // 余额充足
                moneyView.setText("订阅本章需要支付："+chapter.chapterMoney+"书币");
                chargeButton.setText("立即订阅");
                chargeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buyChapter();
                    }
                });

            }
        }
    }

    /**
     * titleView gets the text color twice. In light mode the reward row uses a fixed dark brown;
     * otherwise it follows the theme's text color.
     */
    private void applyTheme() {
        titleView.setTextColor(textColor);
        sizeView.setTextColor(textColor);
        timeView.setTextColor(textColor);
        moneyView.setTextColor(textColor);
        titleView.setTextColor(textColor);
        autoBuyCheckBox.setTextColor(textColor);
        moreView.setTextColor(textColor);
        if (readerSetting.lightMode) {
            rewardTipsView.setTextColor(Color.parseColor("#3e2305"));
            rewardLineView.setBackgroundColor(Color.parseColor("#3e2305"));
            petImageView.setImageResource(R.drawable.pet_dingyue_light);
        } else {
            rewardTipsView.setTextColor(textColor);
            rewardLineView.setBackgroundColor(textColor);
            petImageView.setImageResource(R.drawable.pet_dingyue);
        }
    }

    private boolean checkLogin() {
        // Returns true when the user was sent to login (uid 0 or below), and callers stop there.
        if (App.getUid() <= 0) {
            Navigator.openLogin(activity);
            return true;
        }
        return false;
    }

    //跳转书币充值
    private void goRecharge() {
        if (checkLogin()) return;

        Navigator.openCharge(activity);
    }

    private void buyChapter() {
        if(checkLogin()) return;

        // checkNetwork comes from the base class; a false result aborts the purchase before any
        // request is sent.
        if(!checkNetwork()) return;

        // The chapter id is sent as a string. The auto-buy flag comes from the checkbox, which
        // initViews checks by default.
        RequestManager.getInstance(activity).subscribeChapter(bookId, "" + chapter.id, autoBuyCheckBox.isChecked(),
                new ResponseCallback<StringResponse>(activity, StringResponse.class) {
                    @Override
                    public void onSuccess(StringResponse response) {
                        super.onSuccess(response);
                        // After a purchase the reader reloads the same chapter. Without a
                        // ReaderActivity host, the activity from getActivity() is finished instead.
                        if(readerActivity!= null) {
                            readerActivity.loadChapter(chapter);
                        } else {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading dialog opens in onStart and closes in onFinish, so the two
                        // must stay paired.
                        showLoadingDialog();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }
                });
    }

    @Override
    protected void initViews(View contentView) {
        titleView = findView(R.id.tvtitle);
        bottomView = findView(R.id.vbottom);
        sizeView = findView(R.id.tvsize);
        timeView = findView(R.id.tvtime);
        vipMoneyView = findView(R.id.tvvipmoney);
        moneyView = findView(R.id.tvmoney);
        moreView = findView(R.id.tvmore);
        petImageView = findView(R.id.ivpet);
        chargeButton = findView(R.id.vcharge);
        autoBuyCheckBox = findView(R.id.cbauto);
        autoBuyCheckBox.setChecked(true);
        giftView = findView(R.id.tvzengbi);
        bottomView1 = findView(R.id.vbottom1);
        vipMoneyView1 = findView(R.id.tvvipmoney1);
        moneyView1 = findView(R.id.tvmoney1);
        chargeButton1 = findView(R.id.vcharge1);
        rewardAdLayout = findView(R.id.mLookRewardAd);
        rewardTipsView = findView(R.id.mLookTips);
        rewardLineView = findView(R.id.mLookLine);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // readerActivity stays null under any other host.
        if(activity instanceof ReaderActivity) {
            readerActivity = (ReaderActivity)activity;
        }
        // Registered here and unregistered in onDestroy(); the two must stay paired.
        EventBus.getDefault().register(this);
        // The theme is read once here, so a theme change made later is not applied. applyTheme
        // must run after initViews, because it uses the views that initViews looks up.
        readerSetting = App.READER_SETTING;
        textColor = readerSetting.theme.textColor;
        applyTheme();

        moreView.setOnClickListener(moreClickListener);
        // A missing status argument keeps -1.
        statusCode = getArguments().getInt("EXTRA_INT", statusCode);
        Log.i("book", "mStutasCode" + statusCode);
        // The chapter argument is required: bookId and the title come from it immediately.
        chapter = (BookChapter) getArguments().getSerializable("DATA");
        bookId = chapter.bid;
        titleView.setText(chapter.Title);
        rewardAdLayout.setOnClickListener(v -> onRewardAdClick());

        // 状态码：0 网络异常；2000-2999 需要登录；5000-6999 VIP章节订阅
        if(statusCode == 0) {
            // Retry reloads the chapter by id, and only under a reader host; elsewhere the button
            // does nothing.
            stateView.showError("网络异常","请检查网络设置").setButtonText("刷新").build().setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry reloads the chapter by its id through the reader, if it hosts this.
                    if (readerActivity != null) {
                        stateView.showLoading();
                        readerActivity.loadChapterByCid(chapter.id);
                    }
                }
            });
            return;
        }
        if(2000 <= statusCode && statusCode <= 2999) {
            // The extras pass the chapter id to LoginActivity.
            stateView.showError("请登录","阅读本章节需要登录").setButtonText("立即登录").build().setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extras = new Bundle();
                    extras.putBoolean("EXTRA_BOOLEAN", true);
                    extras.putLong("EXTRA_CHAPTER_ID", chapter.id);
                    openActivityWithExtras(LoginActivity.class, extras);
                }
            });
            return;
        }
        // Codes outside all four branches, such as 3000–4999, leave the layout as inflated.
        if(5000 <= statusCode && statusCode <= 5999) {
            showVipPanelTwo();
            return;
        }
        if(statusCode > 5999 && statusCode <= 6999) {
            showVipPanelOne();
            return;
        }
    }

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only tvmore is handled. It requires login and passes the activity title and bookId
            // to the details screen.
            switch (v.getId()) {
                case R.id.tvmore:
                    if (checkLogin()) return;
                    Bundle bd = new Bundle();
                    bd.putString("EXTRA_TITLE", activity.getTitle().toString());
                    bd.putLong("EXTRA_BOOK_ID", bookId);
                    openActivityWithExtras(DingyueMoreActivity.class, bd);
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionEvent(RouteRequest request) {
        if(request.getAction().equals("ACTION_EXCHANGE")) {
            if(5000 <= statusCode && statusCode <= 5999) {
                showVipPanelTwo();
                return;
            }
            if(statusCode > 5999 && statusCode <= 6999) {
                showVipPanelOne();
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs for every code from 3000 up, the VIP ranges included, so the reward row is
        // recalculated whenever the fragment resumes. It reads the chapter that initData stored.
        if (statusCode >= 3000) {
            refreshRewardAd();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This undoes the EventBus registration made in initData.
        EventBus.getDefault().unregister(this);
    }
}
