/*
 * Stand-in for the WeChat OpenSDK pay request (com.tencent.mm.opensdk.modelpay.PayReq), which is
 * not served. Holds the prepaid order the server made, as ChargeActivity fills it.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
