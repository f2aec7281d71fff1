/*
 * Stand-in for the ByteDance ad SDK's rewarded video (com.bytedance.sdk.openadsdk.TTRewardVideoAd),
 * which can't be had here. No load ever hands one out.
 * Only the members the app calls, written from adsdk/AdSdkInitializer, ui/reader/ReaderAdHelper
 * and widget/BookView.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTRewardVideoAd {

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    void showRewardVideoAd(Activity activity);

    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
