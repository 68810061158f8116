package com.evtelio.zbooking.ResponseModel;

import com.android.volley.Response;

/**
 * Restful接口响应类
 */
public abstract class BaseResponse implements Response.Listener<String>, Response.ErrorListener {

}
