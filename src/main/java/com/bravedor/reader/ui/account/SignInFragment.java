/*
 * Shows the daily sign-in calendar and lets the user sign in for today. initData wires the button,
 * fetches the calendar with the loading view and builds the success animation. On each fetch,
 * bindSignEntities assigns every SignEntity a day type and fills in today's reward, streak text
 * and button state, recording todayIndex and todayAddTime on the way, after which a fresh
 * SignRewardAdapter and todayAddTime go to SignView. signIn posts the sign-in, updates the text,
 * button and stored user, broadcasts a sign action and refetches the calendar without hiding the
 * page.
 */
package com.bravedor.reader.ui.account;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravedor.reader.R;
import com.bravedor.reader.adapter.SignRewardAdapter;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.other.JiangLiResceiver;
import com.bravedor.reader.app.ui.base.LoadingBaseFragment;
import com.bravedor.reader.db.User;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.model.SignData;
import com.bravedor.reader.model.SignEntity;
import com.bravedor.reader.response.SignInResponse;
import com.bravedor.reader.response.SignResponse;
import com.bravedor.reader.view.SignView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 签到
 */

public class SignInFragment extends LoadingBaseFragment {

    private TextView signSuccessText, diamondsText, signDayText;

    private Button signButton;

    private SignView signView;

    private ScrollView scrollView;

    private List<SignEntity> signEntities;

    private AnimationSet successAnimation;

    /**
     * Index of the entry flagged as today, kept across fetches; bindSignEntities reads it for
     * special days before its own pass reaches today, so the first bind sees 0 and later binds see
     * the previous pass's value.
     */
    private int todayIndex = 0;

    /**
     * Add time of today's entry, handed to SignView with the adapter; it keeps its old value if no
     * entry is flagged today.
     */
    private String todayAddTime;

    private void loadSignData() {
        fetchSignData(true);
    }

    /**
     * Walks the list once, setting each entry's day type and, at today's entry, the reward, streak
     * and button texts.
     */
    protected void bindSignEntities(List<SignEntity> list) {
        boolean isSign = false;
        for (int i = 0; i < list.size(); i++) {
            // A non-zero id marks a signed day and gives type 0; an unsigned day gets type 1.
            if (list.get(i).getId() != 0) {
                isSign = true;
                list.get(i).setDayType(0);
            } else {
                isSign = false;
                list.get(i).setDayType(1);
            }
            // Special days keep type 0 when signed; unsigned ones get 1 if todayIndex is 0,
            // otherwise 5, e.g. todayIndex 3 from an earlier fetch turns an unsigned special day
            // into 5.
            if (list.get(i).isIsSpecial()) {
                if (isSign) {
                    list.get(i).setDayType(0);
                } else {
                    if (todayIndex == 0) {
                        list.get(i).setDayType(1);
                    } else {
                        list.get(i).setDayType(5);
                    }
                }
            }
            if (list.get(i).isIsToday()) {
                todayIndex = i;
                todayAddTime = list.get(i).getAddtime();
                diamondsText.setText("赠币 " + list.get(i).getDiamonds());
                // Here isSign refers to today's own entry, so an already-signed day shows its own
                // sort value as the streak.
                if (isSign) {
                    signDayText.setText("已连续签到" + list.get(i).getSort() + "天");
                    signButton.setBackgroundResource(R.drawable.signover);
                    signButton.setText("已签到");
                    signButton.setClickable(false);
                } else {
                    signButton.setBackgroundResource(R.drawable.sign);
                    signButton.setClickable(true);
                    // Unsigned today, the streak is the previous entry's sort, e.g. today at index
                    // 4 with entry 3 sorted 3 shows 3 days; at index 0 there is no previous entry,
                    // so it shows 0.
                    if (i == 0) {
                        signDayText.setText("已连续签到0天");
                    } else {
                        signDayText.setText("已连续签到" + list.get(i - 1).getSort() + "天");
                    }
                }

            }
        }
    }

    /**
     * Builds the set played when a sign-in succeeds: a one-second move whose vertical value runs
     * from top to top minus 100 pixels, and a two-second fade to transparent that fillAfter holds;
     * AnimationSet(false) lets each child keep its own interpolator.
     */
    public void prepareAnimation() {
        int left = signSuccessText.getLeft();
        int top = signSuccessText.getTop();
        TranslateAnimation translateAnimation = new TranslateAnimation(left, left, top, top - 100);
        translateAnimation.setDuration(1000);

        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(2000);
        alpha.setFillAfter(true);

        successAnimation = new AnimationSet(false);
        successAnimation.addAnimation(translateAnimation);
        successAnimation.addAnimation(alpha);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sign;
    }


    @Override
    protected void onRetryClick() {
        super.onRetryClick();
        // Retry refetches with the loading view shown.
        fetchSignData(true);
    }

    @Override
    public String getPageName() {
        return "签到";
    }

    public void signIn() {
        // Offline: only a toast is shown and no request is sent.
        if (!checkNetwork()) {
            Toast.makeText(activity, "无网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        ApiClient.getInstance(activity).signIn(new ResponseCallback<SignResponse>(activity, SignResponse.class) {
            @Override
            public void onFailure(SignResponse res) {

            }

            @Override
            public void onSuccess(SignResponse res) {
                if (res.Success) {

                    SignData data = res.getData();
                    signSuccessText.setText(data.getReceiveMoney() + "书币");
                    diamondsText.setText("赠币 " + data.getDiamonds());
                    signSuccessText.startAnimation(successAnimation);
                    signSuccessText.setVisibility(View.GONE);

                    signButton.setBackgroundResource(R.drawable.signover);
                    signButton.setClickable(false);
                    signButton.setText("已签到");

                    // The stored user is updated only when a uid above 0 is logged in: diamonds
                    // from the response, the sign flag, and today's date formatted in the default
                    // locale as the last sign time.
                    if (App.getUid() > 0) {
                        User user = App.getCurrentUser();
                        user.setDiamonds((long) data.getDiamonds());
                        user.setVipMoney(user.getVipMoney());
                        user.setIsSign(true);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
                        user.setLastSignTime(simpleDateFormat.format(new Date(System.currentTimeMillis())));
                        App.saveUser(user);
                    }

                    // Broadcasts the sign action so other screens can react to the reward.
                    JiangLiResceiver.sendJiangLiAction(activity, JiangLiResceiver.ACTION_SIGN);

                    // Refetching with false keeps the current page visible instead of swapping in
                    // the loading view.
                    fetchSignData(false);
                }
            }

            @Override
            public void onStart() {
                // The success text is made visible as the request starts so it can hold the reward
                // amount.
                signSuccessText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    protected void initViews(View view) {
        scrollView = findView(R.id.scroll);
        diamondsText = findView(R.id.number_tv);
        signButton = findView(R.id.sign_btn);
        signDayText = findView(R.id.sign_tv);
        signView = findView(R.id.signview);
        signSuccessText = findView(R.id.sign_success);
    }

    /**
     * With isShowLoadView true, onStart hides the calendar and shows the loading state; false
     * leaves the page as is. Offline, the calendar is hidden and the no-network state shown, for
     * either flag.
     */
    public void fetchSignData(final boolean isShowLoadView) {
        if (!checkNetwork()) {
            scrollView.setVisibility(View.GONE);
            stateView.showNoNetwork();
            return;
        }
        ApiClient.getInstance(activity).getSignInList(new ResponseCallback<SignInResponse>(activity, SignInResponse.class) {
            @Override
            public void onSuccess(SignInResponse res) {
                signEntities = res.getData();
                scrollView.setVisibility(View.VISIBLE);
                bindSignEntities(signEntities);
                // A new adapter is built on every successful fetch, after bindSignEntities has set
                // todayAddTime.
                SignRewardAdapter adapter = new SignRewardAdapter(signEntities);
                signView.setAdapter(adapter, todayAddTime);
            }

            @Override
            public void onFailure(SignInResponse res) {
                super.onFailure(res);
            }

            @Override
            public void onStart() {
                if (isShowLoadView) {
                    scrollView.setVisibility(View.GONE);
                    stateView.showLoading();
                }
            }

            @Override
            public void onFinish() {
                // Loading is hidden on finish, so it clears after both success and failure.
                stateView.hideLoading();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        loadSignData();
        prepareAnimation();
    }
}
