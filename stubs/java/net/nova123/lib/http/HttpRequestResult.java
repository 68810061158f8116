// Replacement for the outside net.nova123 http library's HttpRequestResult: the HTTP status and the body text.
package net.nova123.lib.http;

public class HttpRequestResult {

    private final int mCode;
    private final String mResponse;

    HttpRequestResult(int code, String response) {
        mCode = code;
        mResponse = response;
    }

    public int getCode() {
        return mCode;
    }

    public String getResponse() {
        return mResponse;
    }
}
