/*
 * Stand-in for the WeChat OpenSDK response base (com.tencent.mm.opensdk.modelbase.BaseResp), which
 * is not served. The answer WeChat hands back to the app's entry activity.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
}
