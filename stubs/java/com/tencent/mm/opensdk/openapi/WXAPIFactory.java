/*
 * Stand-in for the WeChat OpenSDK factory (com.tencent.mm.opensdk.openapi.WXAPIFactory), which is
 * not served. WeChat is never there: the api reports it not installed and sends nothing, so no
 * sign-in or payment happens. Only a test's own call to setWXAppInstalled changes that; then
 * sendReq accepts the request and keeps it (getLastReq), but still nothing answers it.
 *
 * handleIntent hands on no answer of its own, whatever the intent holds: only the one a test's own
 * call to setNextResp gave, once.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class WXAPIFactory {

    private static boolean installed = false;
    private static BaseReq lastReq;
    private static BaseResp nextResp;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(appId);
    }

    /**
     * For tests only: whether the api reports WeChat as installed and supported. Either way WeChat
     * starts anew: no request kept, no answer waiting.
     */
    public static void setWXAppInstalled(boolean wxAppInstalled) {
        installed = wxAppInstalled;
        lastReq = null;
        nextResp = null;
    }

    /**
     * For tests only: the answer the next handleIntent hands to its handler.
     */
    public static void setNextResp(BaseResp resp) {
        nextResp = resp;
    }

    /**
     * For tests only: the last request sendReq accepted, or null.
     */
    public static BaseReq getLastReq() {
        return lastReq;
    }

    private static class StandInApi implements IWXAPI {
        private String appId;

        StandInApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return installed;
        }

        @Override
        public boolean isWXAppInstalled() {
            return installed;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return installed;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!installed || req == null) {
                return false;
            }
            lastReq = req;
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (nextResp == null || handler == null) {
                return false;
            }
            BaseResp resp = nextResp;
            nextResp = null;
            handler.onResp(resp);
            return true;
        }
    }
}
