/*
 * Stand-in for the WeChat OpenSDK sign-in messages (com.tencent.mm.opensdk.modelmsg.SendAuth), which
 * are not served. Req asks WeChat to sign the user in; Resp is its answer.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
    }
}
