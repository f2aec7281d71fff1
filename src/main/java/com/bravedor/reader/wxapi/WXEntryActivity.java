package com.bravedor.reader.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bravedor.reader.util.AndroidUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat hands its answers to this activity: a paid order is passed on as the "wxpay" broadcast
 * that ChargeActivity waits for, a sign-in answer ends here. It has no layout and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String APP_ID = "wx0000000000000000";

    /**
     * Set by registerApi, which the application, the login screens and the charge screen call
     * before using it.
     */
    public static IWXAPI api;

    public static void registerApi(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
            api.registerApp(APP_ID);
        }
    }

    /**
     * Asks WeChat to sign the user in; the answer comes back to onResp. Without WeChat only a
     * toast is shown.
     */
    public static void login(Activity activity) {
        registerApi(activity);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "请确认已安装微信", Toast.LENGTH_LONG).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        api.sendReq(req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerApi(this);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof PayResp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // ChargeActivity registers its receiver as not exported, so the broadcast is
                // kept inside this package.
                Intent paid = new Intent("wxpay");
                paid.setPackage(getPackageName());
                sendBroadcast(paid);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                AndroidUtils.showText(this, "支付已取消");
            } else {
                AndroidUtils.showText(this, "支付失败");
            }
        } else if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                AndroidUtils.showText(this, "已取消微信登录");
            } else {
                // The server offers no call that signs in with a WeChat code, so the code is not
                // used.
                AndroidUtils.showText(this, "暂不支持微信登录");
            }
        }
        finish();
    }
}
