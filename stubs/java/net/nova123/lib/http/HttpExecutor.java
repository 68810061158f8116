// Replacement for the outside net.nova123 http library's HttpExecutor: blocking GET / form POST / JSON POST over
// HttpURLConnection; keeps cookies and the x-auth-token header in the shared HttpConfig; a transport failure is code 408.
package net.nova123.lib.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class HttpExecutor {

    private static final String X_AUTH_TOKEN = "x-auth-token";
    private static final int TIMEOUT = 10 * 1000;

    private final HttpConfig mConfig;

    public HttpExecutor(HttpConfig config) {
        mConfig = config;
    }

    public HttpRequestResult executeHttpGet(String url) {
        return execute(url, "GET", null, null);
    }

    public HttpRequestResult executeHttpPost(String url, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            }
        } catch (IOException e) {
            return new HttpRequestResult(408, "");
        }
        return execute(url, "POST", "application/x-www-form-urlencoded; charset=UTF-8", body.toString());
    }

    public HttpRequestResult executeHttpPost(String url, String body) {
        return execute(url, "POST", "application/json; charset=UTF-8", body == null ? "" : body);
    }

    private HttpRequestResult execute(String url, String method, String contentType, String body) {
        HttpURLConnection conn = null;
        try {
            URI uri = URI.create(url);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setUseCaches(false);
            if (mConfig.isEnableCookies()) {
                for (Map.Entry<String, List<String>> entry : mConfig.getCookies().get(uri, conn.getRequestProperties()).entrySet()) {
                    for (String value : entry.getValue()) {
                        conn.addRequestProperty(entry.getKey(), value);
                    }
                }
            }
            String token = mConfig.getAuth_token();
            if (token != null && token.length() > 0) {
                conn.setRequestProperty(X_AUTH_TOKEN, token);
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                byte[] bytes = body.getBytes("UTF-8");
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int code = conn.getResponseCode();
            if (mConfig.isEnableCookies()) {
                mConfig.getCookies().put(uri, conn.getHeaderFields());
            }
            String newToken = conn.getHeaderField(X_AUTH_TOKEN);
            if (newToken != null && newToken.length() > 0) {
                mConfig.setAuth_token(newToken);
            }
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            return new HttpRequestResult(code, read(in));
        } catch (IOException | RuntimeException e) {
            return new HttpRequestResult(408, "");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
