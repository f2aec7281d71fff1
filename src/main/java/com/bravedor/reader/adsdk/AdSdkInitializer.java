/*
 * Starts the ad SDK with a fixed configuration. init is the public entry point and only forwards
 * to initSdk, which builds the whole config in one chain.
 */
package com.bravedor.reader.adsdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bravedor.reader.R;

public class AdSdkInitializer {

    public static void init(Context context) {
        initSdk(context);
    }

    private static void initSdk(Context context) {
        // Every option is fixed here. The app name is read from resources on each call, so it
        // follows the device's current locale.
        TTAdSdk.init(context,
                new TTAdConfig.Builder()
                        .appId("YOUR_APP_ID")
                        .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                        .appName(context.getString(R.string.app_name))
                        .titleBarTheme(1)
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                        .debug(true)
                        .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                        .supportMultiProcess(false)//是否支持多进程，true支持
                        .build());
    }
}
