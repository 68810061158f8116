package com.evtelio.zbooking.ui.Pay;

/**
 * 支付宝支付结果：解析 "resultStatus={9000};memo={...};result={...}"。
 * resultStatus：9000 支付成功，6001 用户取消，4000 支付失败（微信的结果也转成这几个值）
 */
public class ZhifubaoPayResult {

	private static final String RESULT_STATUS = "resultStatus";
	private static final String MEMO = "memo";
	private static final String RESULT = "result";

	private String resultStatus;
	private String result;
	private String memo;

	public ZhifubaoPayResult() {
	}

	public ZhifubaoPayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, RESULT_STATUS);
		memo = getValue(rawResult, MEMO);
		result = getValue(rawResult, RESULT);
	}

	/**
	 * 取 key={...} 的内容：到下一个 ";其他键={" 或结尾为止，去掉外层的花括号（内容里可以有 ; 和 }）
	 */
	private static String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.startsWith(prefix) ? 0 : content.indexOf(";" + prefix);
		if (start < 0) {
			return null;
		}
		start = content.indexOf(prefix, start) + prefix.length();
		int end = content.length();
		for (String other : new String[] { RESULT_STATUS, MEMO, RESULT }) {
			if (!other.equals(key)) {
				int i = content.indexOf(";" + other + "={", start);
				if (i >= 0 && i < end) {
					end = i;
				}
			}
		}
		String value = content.substring(start, end);
		return value.endsWith("}") ? value.substring(0, value.length() - 1) : value;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public void setResultStatus(String resultStatus) {
		this.resultStatus = resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
