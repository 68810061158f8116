/*
 * Screens the HTTP status of a response before its body is examined. The SUCCESS status and 500
 * pass; every other status is reported through onHttpFailed and makes the check return false.
 */
package com.evtelio.zbooking.check;

import android.util.Log;

import com.evtelio.zbooking.http.ServiceCallBack;
import com.evtelio.zbooking.http.ThreadPoolExecutor;

import net.nova123.lib.http.HttpRequestResult;

/**
 * @ClassName: HttpResponseChecker
 * @Description: 检查器,主要用于检查根据网络http返回的content.<br>
 * <li>
 * 代码为<b>200</b>或<b>500</b>直接由<b>CommonChecker</b>进行判定.</li> <br>
 * <li>
 * 代码为<b>403</b>直接直接提示无访问限权.</li> <br>
 * <li>
 * 代码为<b>408</b>直接直接提示网络不给力</li> <br>
 * <li>
 * 代码为其他时,直接把响应返回给上层</li>
 */
public class HttpResponseChecker implements Checker {

    @Override
    public boolean onCheck(int id, ServiceCallBack callBack, HttpRequestResult result) {
        Log.e("HttpResponseChecker", "http返回码==" + result.getCode());
        // A 500 is let through so that the body's own code can still be read by the next checker.
        if (result.getCode() == ThreadPoolExecutor.SUCCESS || result.getCode() == 500) {
            return true;
        } else {
            if (result.getCode() == 403) {
                callBack.onHttpFailed(id, result.getCode(), "没有访问权限，请联系管理员");
            } else if (result.getCode() == 408) {
                callBack.onHttpFailed(id, result.getCode(), "网络出现了小故障，请再试试。");

            } else {
                // Any other status hands the raw response body to the callback as its message, so
                // a 404 passes on whatever text the server sent.
                callBack.onHttpFailed(id, result.getCode(), result.getResponse());

            }
            return false;
        }

    }

}
