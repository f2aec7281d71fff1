/*
 * Stand-in for the ByteDance ad SDK's entry point (com.bytedance.sdk.openadsdk.TTAdSdk), which
 * can't be had here. No ad is ever served: the manager it hands out reports an error for every
 * load.
 * Only the members the app calls, written from adsdk/AdSdkInitializer, ui/reader/ReaderAdHelper
 * and widget/BookView.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager adManager = new TTAdManager();

    public static void init(Context context, TTAdConfig adConfig) {
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
