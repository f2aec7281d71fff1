/*
 * Stand-in for the WeChat OpenSDK callback (com.tencent.mm.opensdk.openapi.IWXAPIEventHandler),
 * which is not served. IWXAPI.handleIntent reports what WeChat sent through it.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
