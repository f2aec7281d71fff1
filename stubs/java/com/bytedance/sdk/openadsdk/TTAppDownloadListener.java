/*
 * Stand-in for the ByteDance ad SDK's download listener
 * (com.bytedance.sdk.openadsdk.TTAppDownloadListener), which can't be had here. With no ad served
 * it is never called.
 * Only the members the app calls, written from adsdk/AdSdkInitializer, ui/reader/ReaderAdHelper
 * and widget/BookView.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
