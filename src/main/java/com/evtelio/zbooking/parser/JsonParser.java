/*
 * Static helpers that read single fields from server JSON responses and map JSON text onto model
 * classes. getCode parses with org.json, and the other helpers use fastjson. INVALID_JSON is the
 * value returned when a code or check result cannot be read.
 */
package com.evtelio.zbooking.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.evtelio.zbooking.ResponseModel.PreferenceResponseModel;
import com.evtelio.zbooking.ResponseModel.RegisterResponseModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;

import java.util.List;

import net.nova123.lib.http.HttpRequestResult;

import org.json.JSONObject;

public class JsonParser {
    /**
     * Returned by getCode and getCheckResult when no value could be read.
     */
    public final static int INVALID_JSON = -100;

    private static final String LIST = "list";
    private static final String STATUSCODE = "code";
    private static final String MSG = "message";
    private static final String CHECKRESULT = "checkResult";

    // 获取接口返回码
    public static final int getCode(HttpRequestResult httpResult) {
        final String jsonResult = httpResult.getResponse();
        int code = INVALID_JSON;
        /* http请求成功时返回空字符串 */
        if (!TextUtils.isEmpty(jsonResult) || httpResult.getCode() == ThreadPoolExecutor.SUCCESS) {
            try {
                if(httpResult.getCode()!=ThreadPoolExecutor.SUCCESS){
                    final JSONObject jsonObject = new JSONObject(jsonResult);
                    code = jsonObject.getInt(STATUSCODE);
                } else {
                    code = 0 ;
                }
            } catch (final JSONException e) {
            } catch (final Exception e) {
            }
        }
        return code;
    }

    // 返回错误信息
    public static final String getMsg(String jsonResult) {
        // Stays null for empty input, text that cannot be parsed, or a missing "message" key,
        // because every exception is swallowed.
        String msg = null;
        if (!TextUtils.isEmpty(jsonResult)) {
            try {
                final com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(jsonResult);
                if (jsonObject != null) {
                    msg = jsonObject.getString(MSG);
                }
            } catch (final Exception e) {
            }
        }
        return msg;
    }

    public static final int getCheckResult(String jsonResult){
        int checkResult =INVALID_JSON;
        // Exceptions from malformed text are not caught here and reach the caller. If the key is
        // missing, getIntValue yields 0 instead of INVALID_JSON.
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(jsonResult);
        if(jsonObject == null){
            return checkResult;
        }
        checkResult = jsonObject.getIntValue(CHECKRESULT);
        return checkResult;
    }

    // 解析列表
    public static final <T> List<T> parseList(String jsonResult,
                                              Class<T> clazz) {
        return JSON.parseArray(jsonResult, clazz);
    }

    // 获取注册响应
    public static final RegisterResponseModel getRegisterResponse(String json) {
        return JSON.parseObject(json, RegisterResponseModel.class);
    }

    // 获取偏好响应
    public static final PreferenceResponseModel getPreferenceResponse(String json) {
        return JSON.parseObject(json, PreferenceResponseModel.class);
    }

    // 获取对象
    public static final <T> T parseModel(String json, Class<T> classOfT) {
        // Null or empty input returns null without calling fastjson; the other helpers pass their
        // text straight through.
        return TextUtils.isEmpty(json)?null:JSON.parseObject(json, classOfT);
    }

    //获取任意对象
    public static final Object getObject(String json,Class clazz){
        return JSON.parseObject(json,clazz);
    }
}
