/*
 * Starts a payment through one of three SDKs, and each returns its result by a different route:
 * UnionPay through the calling activity's onActivityResult, Alipay through a Message posted to the
 * caller's Handler from a worker thread, and WeChat through a broadcast. None of these methods
 * waits for or checks the outcome.
 */
package com.evtelio.zbooking.ui.Pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.evtelio.zbooking.ResponseModel.OrderResponseModel;
import com.evtelio.zbooking.ResponseModel.ThirdTransParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.unionpay.UPPayAssistEx;

/**
 * 支付：支付宝、微信、银联
 */
public class PayUtils {

	/** 支付宝结果发给调用者 Handler 的 what（OrderConfirmActivity 以 111 接收） */
	public static final int SDK_PAY_FLAG = 111;

	/**
	 * 银联支付，结果在调用者的 onActivityResult（请求码 10）中以 "pay_result" 返回：success / fail / cancel
	 * 
	 * @param tn 银联交易流水号
	 * @param mode "00" 正式环境，"01" 测试环境
	 */
	public static void payYinlian(Activity activity, String tn, String mode) {
		UPPayAssistEx.startPay(activity, null, null, tn, mode);
	}

	/**
	 * 支付宝支付：在子线程中调用支付，结果（ZhifubaoPayResult）以 what=111 发给 handler
	 * 
	 * @param orderInfo 后台签好名的订单信息
	 */
	public static void payZhifubao(final Activity activity, final String orderInfo, final Handler handler) {
		// PayTask.pay does not return until the payment flow ends, so it runs on a new thread to
		// keep the caller's thread free.
		new Thread(new Runnable() {

			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
				String result = payTask.pay(orderInfo, true);
				Message msg = Message.obtain();
				msg.what = SDK_PAY_FLAG;
				// The raw result string is wrapped for the handler to read.
				msg.obj = new ZhifubaoPayResult(result);
				// Delivered on the handler's thread, not on this worker thread.
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 微信支付：结果由 wxapi.WXPayEntryActivity 以广播 "intent.action.orderPay"（int "data" = errCode）送回
	 */
	public static void payWeiXin(Activity activity, IWXAPI api, OrderResponseModel.TransData data) {
		ThirdTransParams params = data.thirdTransParams;
		// Without third-party parameters nothing is sent, so no result will come back.
		if (params == null) {
			return;
		}
		// Each field of thirdTransParams is copied unchanged into the SDK request, signature
		// included.
		PayReq req = new PayReq();
		req.appId = params.appid;
		req.partnerId = params.partnerid;
		req.prepayId = params.prepayid;
		req.packageValue = params.packageValue;
		req.nonceStr = params.noncestr;
		req.timeStamp = params.timestamp;
		req.sign = params.sign;
		api.sendReq(req);
	}
}
