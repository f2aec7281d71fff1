/*
 * Stand-in for the ByteDance ad SDK's ad request (com.bytedance.sdk.openadsdk.AdSlot), which can't
 * be had here. It takes what ui/reader/ReaderAdHelper sets; no ad is served for it.
 * Only the members the app calls, written from adsdk/AdSdkInitializer, ui/reader/ReaderAdHelper
 * and widget/BookView.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setRewardAmount(int amount) {
            return this;
        }

        public Builder setRewardName(String name) {
            return this;
        }

        public Builder setUserID(String userID) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
