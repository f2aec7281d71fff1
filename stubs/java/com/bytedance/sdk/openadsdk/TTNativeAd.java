/*
 * Stand-in for the ByteDance ad SDK's feed ad (com.bytedance.sdk.openadsdk.TTNativeAd), which can't
 * be had here. The app only keeps a list of them; none is ever served.
 * Only the members the app calls, written from adsdk/AdSdkInitializer, ui/reader/ReaderAdHelper
 * and widget/BookView.
 */
package com.bytedance.sdk.openadsdk;

public interface TTNativeAd {
}
