/*
 * Stand-in for the WeChat OpenSDK request base (com.tencent.mm.opensdk.modelbase.BaseReq), which is
 * not served. A request sent through IWXAPI.sendReq.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
