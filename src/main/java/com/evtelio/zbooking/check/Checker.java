/*
 * Implementations here return true to pass a response on, and before returning false they have
 * already told the callback why.
 */
package com.evtelio.zbooking.check;

import com.evtelio.zbooking.http.ServiceCallBack;

import net.nova123.lib.http.HttpRequestResult;

/**
 * @ClassName: Checker
 * @Description: 检查接口,用于http数据检查,包括网络协议,一级协议.
 */
public interface Checker {
    public boolean onCheck(int id, ServiceCallBack callBack, HttpRequestResult result);
}
