/*
 * Stand-in for the WeChat OpenSDK pay response (com.tencent.mm.opensdk.modelpay.PayResp), which is
 * not served. errCode ERR_OK means the order was paid.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
