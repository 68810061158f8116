/*
 * Takes the text between the first "resultStatus={" and the next '}' of a raw result string and
 * keeps it as the status; the no-argument constructor and the setter let a status be stored
 * directly.
 */
package com.evtelio.zbooking.ui.Pay;

/**
 * 支付宝支付结果：从 "resultStatus={9000};memo={...};result={...}" 中取出 resultStatus。
 * resultStatus：9000 支付成功，6001 用户取消，4000 支付失败（微信的结果也转成这几个值）
 */
public class ZhifubaoPayResult {

	private static final String RESULT_STATUS = "resultStatus={";

	private String resultStatus;

	public ZhifubaoPayResult() {
	}

	public ZhifubaoPayResult(String rawResult) {
		// For "resultStatus={9000};memo={}" the marker sits at 0 and is 14 characters long, so
		// start is 14, just past the brace, and the substring up to the next '}' is "9000".
		int start = rawResult.indexOf(RESULT_STATUS) + RESULT_STATUS.length();
		resultStatus = rawResult.substring(start, rawResult.indexOf('}', start));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public void setResultStatus(String resultStatus) {
		this.resultStatus = resultStatus;
	}
}
