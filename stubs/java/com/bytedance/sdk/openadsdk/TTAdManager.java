/*
 * Stand-in for the ByteDance ad SDK's manager (com.bytedance.sdk.openadsdk.TTAdManager), which
 * can't be had here. Serving no ads, it asks for no permissions.
 * Only the members the app calls, written from adsdk/AdSdkInitializer, ui/reader/ReaderAdHelper
 * and widget/BookView.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public void requestPermissionIfNecessary(Context context) {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
