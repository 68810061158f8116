/*
 * Holds the numeric codes used in the "code" field of JSON error bodies, from the server and from
 * this client's own made-up errors. It turns a VolleyError into that JSON and into a user-facing
 * message. getJsonObject is the single parse point; CustomNetworkCore also uses it to spot an
 * unauthenticated session. getErrorMsg maps each known code to fixed text and otherwise keeps the
 * server's own message. NOT_NETWORK is also used as the HTTP status of the offline error, and
 * ERROR_PARAMS is what putParam writes into its parameter error body.
 */
package com.evtelio.zbooking.http;

import com.android.volley.VolleyError;
import com.apkfuns.logutils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: ErrorCode.java
 * @Description:错误代码, 错误代码解析
 */
public class ErrorCode {

    /**无网络情况下的错误*/
    public static final int NOT_NETWORK = 404;

    /**未知的错误*/
    public static final int ERR_UNKNOWN_EXCEPTION = 700;
    /**参数为空*/
    public static final int ERR_PARAM_EMPTY = 701;
    /**参数不合规范*/
    public static final int ERR_PARAM_INVALID = 702;
    /**参数错误*/
    public static final int ERROR_PARAMS = 2001;

    /**Email不能为空*/
    public static final int ERR_EMAIL_EMPTY = 721;
    /**Email格式不合法*/
    public static final int ERR_EMAIL_FORMAT = 722;
    /**Email已经存在*/
    public static final int ERR_EMAIL_DUPLICATE = 723;


    /**密码为空*/
    public static final int ERR_PASSWORD_EMPTY = 731;

    /**用户名为空*/
    public static final int ERR_USERNAME_EMPTY = 741;

    /**用户调用的服务API入口不存在*/
    public static final int ERR_API_NOTFOUND = 1001;
    /**用户没有权限调用指定的API服务*/
    public static final int ERR_API_DENIED = 1002;
    /**未认证*/
    public static final int ERR_API_UNAUTHENTICATED = 1003;

    /**账号不存在*/
    public static final int ERR_ACCOUNT_NOTFOUND = 1011;

    /**账号被禁用*/
    public static final int ERR_ACCOUNT_DISABLED = 1012;
    /**登录验证失败*/
    public static final int ERR_ACCOUNT_LOGIN = 1013;

    /**创建验证码失败*/
    public static final int ERR_VCODE_CREATE = 1101;
    /**验证码为空*/
    public static final int ERR_VCODE_EMPTY = 1102;
    /**验证码已经被使用*/
    public static final int ERR_VCODE_USED = 1103;

    /**验证码错误*/
    public static final int ERR_VCODE_WRONG = 1104;
    /**验证码过期*/
    public static final int ERR_VCODE_EXPIRED = 1105;
    /**在过去60秒曾经发送过验证码*/
    public static final int ERR_VCODE_EXIST = 1106;

    /**
     * Never returns null: a missing response, a missing body or a non-JSON body all give an empty
     * object, so optInt("code") reads 0 and optString gives "". The body bytes are decoded with
     * the platform's default charset.
     */
    public static JSONObject getJsonObject(VolleyError error) {
        JSONObject json = null;
        // Volley errors raised without an HTTP response, such as timeouts, have no
        // networkResponse.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                json = new JSONObject(new String(error.networkResponse.data));
            } catch (JSONException e) {
                // A malformed body is only printed; the empty object below is used instead.
                e.printStackTrace();
            }
        }
        if (json == null) {
            json = new JSONObject();
        }
        return json;
    }

    /**
     * Starts from the server's "message" and replaces it when the code is known. For example,
     * {"code":999,"message":"busy"} returns "busy", {"code":1003} returns the re-login text, and
     * an empty body returns "".
     */
    public static String getErrorMsg(VolleyError error){
        String errorMsg = "";
        JSONObject json = getJsonObject(error);
        int code = json.optInt("code");
        errorMsg = json.optString("message");
        // Logs the server's message followed by its details, before any replacement.
        LogUtils.e(json.optString("message")+json.optString("details"));
        switch (code) {
            // Matches the client's offline error and also any server body whose code is 404.
            case NOT_NETWORK:
                errorMsg = "请检查网络是否正常";
                break;
            case ERR_UNKNOWN_EXCEPTION:
                errorMsg = "后台未知异常错误";
                break;
            case ERR_PARAM_EMPTY:
                errorMsg = "传入参数为空";
                break;
            case ERR_PARAM_INVALID:
                errorMsg = "传入参数非法";
                break;

            case ERR_EMAIL_EMPTY:
                errorMsg = "邮件地址为空";
                break;
            case ERR_EMAIL_FORMAT:
                errorMsg = "邮件地址不合规范";
                break;
            case ERR_EMAIL_DUPLICATE:
                errorMsg = "邮件地址已经存在";
                break;

            case ERR_PASSWORD_EMPTY:
                errorMsg = "密码为空";
                break;

            case ERR_USERNAME_EMPTY:
                errorMsg = "用户名为空";
                break;

            case ERR_API_NOTFOUND:
                errorMsg = "用户调用的服务API入口不存在";
                break;
            case ERR_API_DENIED:
                errorMsg = "用户没有权限调用指定的API服务";
                break;
            case ERR_API_UNAUTHENTICATED:
                errorMsg = "请重新登录";
                break;
            case ERR_ACCOUNT_NOTFOUND:
                errorMsg = "账号不存在";
                break;
            case ERR_ACCOUNT_DISABLED:
                errorMsg = "账号被禁用";
                break;
            case ERR_ACCOUNT_LOGIN:
                errorMsg = "用户名／密码不匹配";
                break;

            case ERR_VCODE_CREATE:
                errorMsg = "创建验证码失败";
                break;
            case ERR_VCODE_EMPTY:
                errorMsg = "验证码为空";
                break;
            case ERR_VCODE_USED:
                errorMsg = "验证码已经被使用";
                break;

            case ERR_VCODE_WRONG:
                errorMsg = "验证码错误";
                break;
            case ERR_VCODE_EXPIRED:
                errorMsg = "验证码过期";
                break;
            case ERR_VCODE_EXIST:
                errorMsg = "在过去60秒曾经发送过验证码";
                break;
            // Code 2001 is the one putParam writes into its parameter error body.
            case ERROR_PARAMS:
                errorMsg = "参数错误";
                break;
        }
        return errorMsg;
    }

    }
