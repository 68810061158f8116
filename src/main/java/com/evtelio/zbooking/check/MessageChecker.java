/*
 * Chains the two checkers in a fixed order, HTTP status first and then the body's result code.
 */
package com.evtelio.zbooking.check;

import com.evtelio.zbooking.http.ServiceCallBack;

import net.nova123.lib.http.HttpRequestResult;

/**
 * @ClassName: MessageChecker
 * @Description: 检查分发器,负责把http和一级协议错误判定信息进行派发
 */
public class MessageChecker implements Checker {

    private final HttpResponseChecker mHttpChecker = new HttpResponseChecker();
    private final CommonChecker mCommonChecker = new CommonChecker();

    @Override
    public boolean onCheck(int id, ServiceCallBack callBack, HttpRequestResult result) {
        // 先检查http返回码,通过后再检查一级协议
        return mHttpChecker.onCheck(id, callBack, result)
                && mCommonChecker.onCheck(id, callBack, result);
    }

    /**
     * Returns the same instances onCheck uses, so callers can run either stage on its own.
     */
    public HttpResponseChecker getHttpResponseChecker() {
        return mHttpChecker;
    }

    public CommonChecker getCommonChecker() {
        return mCommonChecker;
    }

}
