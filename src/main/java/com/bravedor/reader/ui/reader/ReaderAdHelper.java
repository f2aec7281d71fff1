/*
 * Runs the extras shown around the reader screen: a daily sign-in, redeem contact info, a rewarded
 * video and the exchange tip dialog. The constructor sets up the ad SDK's native loader and may
 * start the sign-in and redeem requests at once. loadRewardVideo shows a loading dialog, loads one
 * rewarded video and plays it as soon as it arrives. A verified reward leads to submitVideoReward,
 * which reports it to the server and updates the user's diamonds. Dialogs and the activity
 * reference are shared across these calls, and release clears them, so it should come last.
 */
package com.bravedor.reader.ui.reader;

import com.loopj.android.http.RequestHandle;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.other.JiangLiResceiver;
import com.bravedor.reader.db.User;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.model.Page;
import com.bravedor.reader.model.SignData;
import com.bravedor.reader.model.VideoCallback;
import com.bravedor.reader.response.RedeemResponse;
import com.bravedor.reader.response.SignResponse;
import com.bravedor.reader.response.VideoCallbackResponse;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.BookShelfManager;
import com.bravedor.reader.util.LogUtils;
import com.bravedor.reader.widget.ExchangeDialog;
import com.bravedor.reader.widget.LoadingDialog;
import com.bravedor.reader.widget.ReadRewardDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 阅读界面的广告Loader
 * 目前包括：
 *
 * - 激励视频
 * - 信息流（目前没有使用）
 * - 领取积分提示框（兑换的那个）
 * - 签到
 *
 */
public class ReaderAdHelper {

    ReaderAdHelper(ReaderActivity activity) {
        this.activity = activity;
        tipDialog = new ExchangeDialog(activity);
        adLoadingDialog = new LoadingDialog(activity);

        // 穿山甲
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        // Permission prompting and the loader come from the SDK's shared manager, so every ad
        // request below goes through adNative.
        ttAdManager.requestPermissionIfNecessary(activity);
        this.adNative = ttAdManager.createAdNative(activity.getApplicationContext());

        // 签到 & 兑换信息的加载
        if (!(App.getUid() > 0 && App.getCurrentUser().getIsSign())) {
            signRequest = ApiClient.getInstance(activity)
                    .sign(new ResponseCallback<SignResponse>(activity, SignResponse.class) {

                        @Override
                        public void onSuccess(SignResponse model) {
                            // A reply whose Success flag is false changes nothing locally and
                            // sends no broadcast.
                            if (!model.Success) {
                                return;
                            }
                            SignData signData = model.getData();
                            if (App.getUid() > 0) {
                                User user = App.getCurrentUser();
                                user.setDiamonds((long) signData.getDiamonds());
                                user.setVipMoney(user.getVipMoney());
                                user.setIsSign(true);
                                // The sign time is stored as a year-month-day string with Chinese
                                // unit characters, formatted in the device's default locale.
                                user.setLastSignTime(new SimpleDateFormat("yyyy年MM月dd日",
                                        Locale.getDefault()).format(new Date(System.currentTimeMillis())));
                                // The user is saved before the dialog opens, so the signed flag
                                // persists even if the dialog is never seen.
                                App.saveUser(user);
                                showRewardDialog(signData.getReceiveMoney());
                            }
                            JiangLiResceiver.sendJiangLiAction(activity, JiangLiResceiver.ACTION_SIGN);
                        }
                    });
            // Runs alongside the sign request rather than after it; loadRedeemInfo applies its own
            // login and switch checks.
            loadRedeemInfo();
        }
    }

    /**
     * Creates the reward dialog on first use and reuses it afterwards; release dismisses it and
     * sets it back to null.
     */
    private void showRewardDialog(int reward) {
        if (rewardDialog == null) {
            rewardDialog = new ReadRewardDialog(activity);
        }
        rewardDialog.showReward(reward);
    }


    private ReaderActivity activity;

    // 广告对象
    private TTAdNative adNative;
    private TTRewardVideoAd rewardVideoAd;
    private List<TTRewardVideoAd> rewardVideoAds = new ArrayList<>();
    /**
     * Becomes true on the first download progress callback of a rewarded ad's app download and
     * goes back to false when the download goes idle.
     */
    private boolean mHasShowDownloadActive = false;

    // 兑换dialog
    private ExchangeDialog tipDialog;

    // 加载视频的dialog
    private LoadingDialog adLoadingDialog;

    // 获取请求（用于签到）
    private RequestHandle signRequest;

    // 签到奖励的弹窗
    private ReadRewardDialog rewardDialog;

    // 信息流广告数据
    public List<TTNativeAd> nativeAds = new ArrayList<>();

    /**
     * Caches the redeem contact's name and ID in preferences for later use by other code. The
     * adSwitch_wechat preference gates it and defaults to true.
     */
    private void loadRedeemInfo() {
        if (App.getUid() <= 0)
            return; //还没有登录
        // 未开启广告（则可以直接退出）
        if (!AndroidUtils.getBooleanPref(App.getApp(), "adSwitch_wechat", true)) {
            return;
        }
        ApiClient.getInstance(activity).getRedeemInfo(
                new ResponseCallback<RedeemResponse>(activity, RedeemResponse.class) {
                    @Override
                    public void onSuccess(RedeemResponse model) {
                        RedeemResponse.Redeem redeemInfo = model.getData();
                        if (redeemInfo == null) {
                            return;
                        }
                        AndroidUtils.putStringPref(App.getApp(), "wechatName", redeemInfo.getWechatName());
                        AndroidUtils.putStringPref(App.getApp(), "wechatID", redeemInfo.getWechatID());
                    }

                    @Override
                    public void onFailure(RedeemResponse model) {
                        // A failed request switches adSwitch_wechat off, so every later call
                        // returns early at the switch check and sends no request.
                        AndroidUtils.putBooleanPref(App.getApp(), "adSwitch_wechat", false);

                    }
                });
    }

    /**
     * 读取视频成功后，上传奖励
     */
    private void submitVideoReward() {
        ApiClient.getInstance(activity)
                .submitVideoCallback(
                        new ResponseCallback<VideoCallbackResponse>(activity, VideoCallbackResponse.class) {
                            @Override
                            public void onSuccess(VideoCallbackResponse model) {
                                LogUtils.logWarning(model.Message.Content);
                                VideoCallback videoInfo = model.getData();
                                // The message is logged even when Success is false; no local state
                                // changes in that case.
                                if (!model.Success) {
                                    return;
                                }
                                // A remaining video count of 0 turns adSwitch_video off.
                                if (videoInfo.ad_video_Num == 0) {
                                    AndroidUtils.putBooleanPref(App.getApp(), "adSwitch_video", false);
                                }
                                if (App.getUid() > 0) {
                                    User user = App.getCurrentUser();
                                    user.setDiamonds(videoInfo.Diamonds);
                                    BookShelfManager.getInstance(ReaderAdHelper.this.activity).startRefreshService();
                                }
                                // Shown whether or not a user is logged in, using the ReceiveMoney
                                // value from the server reply.
                                AndroidUtils.showText(
                                        ReaderAdHelper.this.activity,
                                        "播放完成，奖励" + videoInfo.ReceiveMoney + "书币");
                            }

                            @Override
                            public void onFailure(VideoCallbackResponse model) {
                                super.onFailure(model);
                            }
                        });
    }

    /**
     * 显示兑换提示弹窗
     */
    public void showTipIfNeeded() {
        try {
            // The tip is suppressed while the pager shows a Page item. If mPageView is null, or
            // the lookup throws, the dialog is still shown.
            if (activity.mPageView != null) {
                int index = activity.mPageView.getCurrentItem();
                if (activity.mPageData.get(index) instanceof Page) {
                    return;
                }
            }
        } catch (Exception e) {
            LogUtils.logDebug(e.getMessage());
        }

        // Switches the dialog to its input step even when it is already visible, then calls show
        // only if it is hidden.
        tipDialog.showInputStep();
        if(!tipDialog.isShowing()){
            tipDialog.show();
        }
    }

    /**
     * 销毁dialog
     */
    public void release() {
        // tipDialog and rewardDialog become null here and activity is dropped, so showTipIfNeeded
        // and the ad callbacks must not run after release.
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        if (rewardDialog != null) {
            rewardDialog.dismiss();
            rewardDialog = null;
        }
        activity = null;
    }

    /**
     * 加载激励视频
     */
    public void loadRewardVideo() {
        // Stays up until the SDK reports an error or the ad is actually shown.
        adLoadingDialog.show();
        // The slot carries the user's uid as a string, and a reward amount of 0 with "书币" as the
        // reward name.
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_REWARD_AD_CODE_ID") //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardAmount(0)  //奖励的数量
                .setRewardName("书币") //奖励的名称
                .setUserID("" + App.getUid())  //用户的id
                .setOrientation(1)   //视频的方向
                .build();

        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                adLoadingDialog.dismiss();
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Each successful load attaches fresh listeners and plays the ad at once, so the
                // ad is never kept for later.
                rewardVideoAd = ad;
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        // 内容展示
                        adLoadingDialog.dismiss();
                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {

                    }

                    @Override
                    public void onVideoComplete() {
                        // 视频结束播放
                    }

                    @Override
                    public void onVideoError() {
                        // 视频播放失败
                    }

                    @Override
                    public void onSkippedVideo() {
                        // 跳过播放
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // 播放完成
                        LogUtils.logWarning("verify:" + rewardVerify
                                + " amount:" + rewardAmount
                                + " name:" + rewardName);

                        // The reward is submitted only when the ad view was verified.
                        if (rewardVerify) {
                            // An unverified completion is only logged; nothing is sent to the
                            // server.
                            submitVideoReward();
                        }
                    }
                });
                rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {

                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes,
                                                 long currBytes,
                                                 String fileName,
                                                 String appName) {
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }
                });
                // 展示当前广告
                rewardVideoAd.showRewardVideoAd(ReaderAdHelper.this.activity);
                // The field is cleared right after playback starts. The listeners set above keep
                // working through the ad object the SDK now holds.
                rewardVideoAd = null;
            }
        });
    }
}
