/*
 * Sends JSON POST requests through a shared Volley queue. requestByJson either reports a made-up
 * no-network error or builds the request with putParam. It wraps the caller's listener so that an
 * unauthenticated error triggers a login with stored credentials and then resends the original
 * request. syncRequest instead performs a request on the calling thread through a static
 * BasicNetwork. Headers come from getHeader, which reads HttpConfig's default config. The queue
 * and the network are static, so every instance shares those built by the first one.
 */
package com.evtelio.zbooking.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequestString;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.apkfuns.logutils.LogUtils;
import com.evtelio.zbooking.RequestModel.BaseRequest;
import com.evtelio.zbooking.ResponseModel.BaseResponse;
import com.evtelio.zbooking.user.NetUser;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.SharePreferenceUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.nova123.lib.http.HttpConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
* @Description:核心请求
*/
public class CustomNetworkCore {

    private Context mContext;
    private static final String COOKIES_HEADER = "Set-Cookie";
    private static final String DEFAULT_CACHE_DIR = "volley";
    public static final String X_AUTH_TOKEN = "x-auth-token";

    /**
     * Read on every request in getHeader, so a token stored here later applies to requests sent
     * afterwards.
     */
    private HttpConfig mConfig = HttpConfig.getDefaultConfig();

    /**
     * Created by the first constructor call, with that call's context, and reused by all later
     * instances.
     */
    static RequestQueue mRequestQueue;
    /**
     * Used only by syncRequest, which bypasses the queue.
     */
    static private Network network;

    public CustomNetworkCore(Context context) {
        mContext = context;
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }
        if(network == null){
            String userAgent = "volley/0";
            try {
                String packageName = mContext.getPackageName();
                PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, 0);
                userAgent = packageName + "/" + info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            network = new BasicNetwork(new HurlStack());
        }
    }

    public void requestByFormData() {

    }

    public void requestByJson(final BaseRequest request,final BaseResponse responese) {
        // Offline, no request is sent. The caller gets a VolleyError whose response has status 404
        // and body {"code":404,"message":...}, which ErrorCode.getJsonObject reads back.
        if (!CommonUtils.isNetworkAvailable(mContext)){
            JSONObject json = new JSONObject();
            try {
                json.put("code", ErrorCode.NOT_NETWORK);
                json.put("message", "没有网络连接");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetworkResponse networkResponse = new NetworkResponse(ErrorCode.NOT_NETWORK, json.toString().getBytes(), new HashMap<String, String>(), false);
            VolleyError volleyError = new VolleyError(networkResponse);
            responese.onErrorResponse(volleyError);
        }else {
            // Passes successes straight through and intercepts only errors; retryCount belongs to
            // this one call of requestByJson.
            BaseResponse errorListener = new BaseResponse() {
                int retryCount = 0;

                @Override
                public void onErrorResponse(VolleyError error) {
                    // on an expired session, log in again and resend the original request
                    if (ErrorCode.getJsonObject(error).optInt("code") == ErrorCode.ERR_API_UNAUTHENTICATED && retryCount <= 3) {
                        // A form POST to session/login; the response body is ignored, and only a
                        // success leads to the resend.
                        StringRequest strRequest = new StringRequest(Request.Method.POST, RequestUrl.addHostAddress("session/login"),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // The resent request reports to the caller's listener, not
                                        // to this wrapper, so a second unauthenticated error
                                        // reaches the caller without another login.
                                        JsonObjectRequestString req = putParam(request, responese);
                                        if (req != null) {
                                            mRequestQueue.add(req);
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Called for its logging; the login failure itself is then passed
                                // to the caller.
                                ErrorCode.getErrorMsg(error);
                                responese.onErrorResponse(error);
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                // Sends the stored username and password as form fields; this
                                // needs user info to have been saved earlier.
                                NetUser netUser = SharePreferenceUtils.getUserInfo(mContext);
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("username", netUser.username);
                                params.put("password", netUser.password);
                                return params;
                            }
                        };
                        mRequestQueue.add(strRequest);
                        retryCount++;
                    } else {
                        // Any other code, including 0 from a missing or non-JSON body, reaches the
                        // caller unchanged.
                        responese.onErrorResponse(error);
                    }
                    retryCount++;
                }

                @Override
                public void onResponse(String response) {
                    responese.onResponse(response);
                }

            };
            // The first attempt uses the wrapper for both success and error callbacks.
            JsonObjectRequestString req = putParam(request, errorListener);
            if (req != null) {
                mRequestQueue.add(req);
            }
        }
    }

    /**
     * Cancels queued requests whose tag matches; putParam copies each request's tag from
     * BaseRequest.getTag().
     */
    public void cancel(String tag) {
        mRequestQueue.cancelAll(tag);
    }

    /**
     * Copies each parameter into the JSON body as it is; a null map gives an empty {} body.
     * Because the loop sits inside the try, a JSONException stops copying the remaining entries.
     */
    private JsonObjectRequestString putParam(BaseRequest request,BaseResponse responese){
        JSONObject json = new JSONObject();
        Map<String, Object> postparam = request.getParams();
        if (postparam != null) {
            try {
                for (Map.Entry<String, Object> entry : postparam.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    json.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Logs the whole body at error level, parameters included.
        LogUtils.e(json.toString());

        JsonObjectRequestString req = null;
        if (json == null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", ErrorCode.ERROR_PARAMS);
                jsonObject.put("message", "参数错误");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetworkResponse networkResponse = new NetworkResponse(500, jsonObject.toString().getBytes(), new HashMap<String, String>(), false);
            VolleyError volleyError = new VolleyError(networkResponse);
            responese.onErrorResponse(volleyError);
        } else {
            // The same listener object handles both success and error, and headers come from
            // getHeader on each send.
            req = new JsonObjectRequestString(Request.Method.POST, request.getUrl(), json, responese, responese) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return getHeader();
                }

            };
            req.setTag(request.getTag());
            // A 10 s first timeout and 3 retries; with multiplier 1, Volley doubles the timeout on
            // each retry: 10, 20, 40, 80 s.
            req.setRetryPolicy(new DefaultRetryPolicy(10000,
                    3,
                    1f));
        }
        return req;
    }

    /**
     * Blocks the calling thread for the five-second sleep plus the HTTP call, and calls the
     * listener on that same thread. It repeats the steps of Volley's network dispatcher (markers,
     * cancel check, traffic tag, perform, parse, mark delivered) without using the queue.
     */
    public void syncRequest(final BaseRequest mReq, final BaseResponse responese) {

        JsonObjectRequestString request = putParam(mReq,responese);
        try {
            if (request == null) {
                return;
            }
            try {
                Thread.sleep(5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            request.addMarker("network-queue-take");
            if (request.isCanceled()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                TrafficStats.setThreadStatsTag(request.getTrafficStatsTag());
            }

            NetworkResponse networkResponse = network.performRequest(request);

            request.addMarker("network-http-complete");

            // As in Volley, a 304 for a request already delivered produces no second callback.
            if (networkResponse.notModified && request.hasHadResponseDelivered()) {
                return;
            }

            Response<?> response = request.parseNetworkResponse(networkResponse);
            request.addMarker("network-parse-complete");
            request.markDelivered();
            // The parsed result is cast to String, so the request type must yield String results.
            responese.onResponse((String) response.result);
            return ;
        } catch (VolleyError volleyError) {
            // Network failures, timeouts and HTTP error statuses reach the listener here, on the
            // calling thread.
            responese.onErrorResponse(volleyError);
        }
    }


    /**
     * With cookies disabled, or an empty auth token, no headers are sent, not even Content-Type.
     * Only a non-empty token adds the token, the JSON content type and terminal type 3. The
     * disabled case returns an immutable empty map.
     */
    private Map<String, String> getHeader() {
        Map<String, String> headers;
        if (!mConfig.isEnableCookies()) {
            headers = Collections.emptyMap();
        } else {
            headers = new HashMap<String, String>();
            if (!TextUtils.isEmpty(mConfig.getAuth_token())) {
                headers.put(X_AUTH_TOKEN, mConfig.getAuth_token());
                headers.put("Content-Type", "application/json");
                headers.put("evtelio-terminal-type","3");
            }
        }
        return headers;
    }

}
