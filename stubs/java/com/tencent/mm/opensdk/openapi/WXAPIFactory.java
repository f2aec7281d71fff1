/*
 * Stand-in for the WeChat OpenSDK factory (com.tencent.mm.opensdk.openapi.WXAPIFactory), which is
 * not served. WeChat is never there: the api reports it not installed and sends nothing, so no
 * sign-in or payment happens. Only a test's own call to setWXAppInstalled changes that; then
 * sendReq accepts the request and keeps it (getLastReq), but still nothing answers it.
 *
 * handleIntent reads an answer from these extras of the intent that started the entry activity:
 * "wx_resp_type" (1 = sign-in, 5 = payment), "wx_resp_errcode" (0 = done, -2 = cancelled),
 * "wx_resp_errstr", and for sign-in "wx_resp_code" and "wx_resp_state".
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

public final class WXAPIFactory {

    private static boolean installed = false;
    private static BaseReq lastReq;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(appId);
    }

    /**
     * For tests only: whether the api reports WeChat as installed and supported.
     */
    public static void setWXAppInstalled(boolean wxAppInstalled) {
        installed = wxAppInstalled;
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
            if (intent == null || handler == null || !intent.hasExtra("wx_resp_type")) {
                return false;
            }
            BaseResp resp;
            switch (intent.getIntExtra("wx_resp_type", 0)) {
                case 1:
                    SendAuth.Resp authResp = new SendAuth.Resp();
                    authResp.code = intent.getStringExtra("wx_resp_code");
                    authResp.state = intent.getStringExtra("wx_resp_state");
                    resp = authResp;
                    break;
                case 5:
                    resp = new PayResp();
                    break;
                default:
                    return false;
            }
            resp.errCode = intent.getIntExtra("wx_resp_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
            resp.errStr = intent.getStringExtra("wx_resp_errstr");
            handler.onResp(resp);
            return true;
        }
    }
}
