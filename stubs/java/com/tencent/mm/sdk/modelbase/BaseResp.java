// Billing stand-in for the WeChat SDK's BaseResp: the answer handed to IWXAPIEventHandler.onResp (errCode 0 paid, -1 failed, -2 cancelled).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;
}
