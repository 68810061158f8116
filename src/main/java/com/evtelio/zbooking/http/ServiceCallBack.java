/*
 * Receives a request's outcome: success, failure with an error code, or HTTP failure with a status
 * code.
 */
package com.evtelio.zbooking.http;

/**
 * 网络请求返回
 */
public interface ServiceCallBack {
    void onSucceed(int requestCode, Object obj);

    void onFailed(int requestCode, int errorCode, Object obj);

    void onHttpFailed(int requestCode, int statusCode, String errorMsg);
}
