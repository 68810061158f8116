/*
 * Receives the WeChat SDK's callback intents, both when the activity is created and when it is
 * reused, and turns each payment response into an in-app broadcast before closing. handleIntent
 * dispatches to onReq or onResp, and an intent it cannot handle finishes the activity at once.
 */
package com.evtelio.zbooking.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evtelio.zbooking.ui.order.OrderConfirmActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：把 errCode（0 成功，-2 取消，其余失败）以广播 "intent.action.orderPay" 的 "data" 发给订单确认页，然后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, OrderConfirmActivity.WX_APPID);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls return it rather than the one that
		// started the activity.
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent(OrderConfirmActivity.OrderPayReceiver);
		// Restricting the broadcast to this package keeps other apps' receivers from getting the
		// result.
		intent.setPackage(getPackageName());
		// The SDK's int errCode is passed unchanged under "data".
		intent.putExtra("data", resp.errCode);
		sendBroadcast(intent);
		finish();
	}
}
