// Billing stand-in for the WeChat SDK's IWXAPI (see WXAPIFactory): no WeChat, no payment.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Starts the request; the answer reaches the app's <package>.wxapi.WXPayEntryActivity. */
    boolean sendReq(BaseReq req);

    /** Hands the answer carried by intent to handler.onResp; false when intent carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
