/*
 * Handles two push SDK callbacks. onBind writes the three binding ids onto the User object when
 * binding succeeds. onNotificationClicked reads an order id from the notification's custom JSON
 * and opens PushActivity with it. Any other click, or content that fails to parse, does nothing.
 */
package com.evtelio.zbooking.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.evtelio.zbooking.ui.PushActivity;
import com.evtelio.zbooking.user.User;

/**
 * 百度推送的接收者：绑定成功后保存推送的 appid / userId / channelId（登录后由 HomeActivity 发给后台绑定）；
 * 点击订单通知时打开 PushActivity 显示该订单
 */
public class BaiduPushReceiver extends PushMessageReceiver {

	private static final String TAG = "BaiduPushReceiver";
	/** 通知自定义内容（JSON）中订单 id 的键 */
	private static final String ORDER_ID = "orderId";

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId) {
		Log.d(TAG, "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId
				+ " channelId=" + channelId + " requestId=" + requestId);
		// 0 表示绑定成功
		if (errorCode == 0) {
			// On a nonzero code nothing is written, leaving the User fields as they were.
			User user = User.getUser();
			user.setAppId(appid);
			user.setBaiduUserId(userId);
			user.setChannelId(channelId);
		}
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {
		Log.d(TAG, "onNotificationClicked title=" + title + " custom=" + customContentString);
		String orderId = null;
		if (!TextUtils.isEmpty(customContentString)) {
			// Any parse error is printed and swallowed, leaving orderId null so the click is
			// ignored.
			try {
				JSONObject custom = JSON.parseObject(customContentString);
				// A missing key also gives null and ends the same way.
				orderId = custom == null ? null : custom.getString(ORDER_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 不是订单通知则不处理
		if (TextUtils.isEmpty(orderId)) {
			return;
		}
		// The receiver has no Activity to start from, so it uses the application context, and
		// starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		Intent intent = new Intent(context.getApplicationContext(), PushActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The order id travels as a String under the key "data".
		intent.putExtra("data", orderId);
		context.getApplicationContext().startActivity(intent);
	}
}
