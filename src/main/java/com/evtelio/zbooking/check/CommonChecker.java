/*
 * Checks the server's own result code inside a response. Code 0 passes. Any other code becomes a
 * failure callback, carrying either a string resource chosen per ErrorCode or the server's
 * message.
 */
package com.evtelio.zbooking.check;

import android.text.TextUtils;
import android.util.Log;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.http.ErrorCode;
import com.evtelio.zbooking.http.ServiceCallBack;
import com.evtelio.zbooking.parser.JsonParser;

import net.nova123.lib.http.HttpRequestResult;

/**
 * @ClassName: CommonChecker
 * @Description: 检查器,主要用于检查根据服务器一级协议返回的内容.
 */
public class CommonChecker implements Checker {

    @Override
    public boolean onCheck(int id, ServiceCallBack callBack, HttpRequestResult result) {

        // Code and message are both read before branching, so the log line shows them even on
        // success.
        int code = JsonParser.getCode(result);
        String message = JsonParser.getMsg(result.getResponse());
        Log.e("CommonChecker", "code==" + code + "...message==" + message);

        // Only code 0 lets the response through to the caller.
        if (TextUtils.isEmpty(code + "") || code == 0) {
            return true;
        } else {
            int resId = 0;
            switch (code) {
                case ErrorCode.ERR_UNKNOWN_EXCEPTION:
                    resId = R.string.code_700;
                    break;
                case ErrorCode.ERR_ACCOUNT_LOGIN:
                    resId = R.string.code_1013;
                    break;
                case ErrorCode.ERR_ACCOUNT_DISABLED:
                    resId = R.string.code_1012;
                    break;
                case ErrorCode.ERR_VCODE_USED:
                    resId = R.string.code_1103;
                    break;
                case ErrorCode.ERR_VCODE_WRONG:
                    resId = R.string.code_1104;
                    break;
                case ErrorCode.ERR_VCODE_EXPIRED:
                    resId = R.string.code_1105;
                    break;
                // For codes not listed above, a non-empty server message wins and is sent as text.
                // For example, an unlisted code with message "x" gives onFailed(id, code, "x"),
                // while an empty or null message falls through to R.string.code_default.
                default:
                    if (!TextUtils.isEmpty(message)) {
                        callBack.onFailed(id, code, message);
                        return false;
                    }
                    resId = R.string.code_default;
            }

            // Listed codes reach this line with their mapped resource, so the callback receives a
            // resource id rather than text.
            callBack.onFailed(id, code, resId);

            return false;
        }
    }

}
