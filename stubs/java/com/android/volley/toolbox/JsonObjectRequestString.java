// Stands in for com.android.volley.toolbox.JsonObjectRequestString (not part of volley): posts a JSONObject as the JSON body and delivers the reply body as a String.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public class JsonObjectRequestString extends JsonRequest<String> {

	public JsonObjectRequestString(int method, String url, JSONObject jsonRequest,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener,
				errorListener);
	}

	/** Public so a caller can parse a reply it fetched through Network.performRequest itself. */
	@Override
	public Response<String> parseNetworkResponse(NetworkResponse response) {
		String body;
		try {
			// JSON 默认 UTF-8，响应头给了 charset 时按响应头
			body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			body = new String(response.data);
		}
		return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
	}
}
