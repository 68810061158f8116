// Replacement for the outside net.nova123 http library's HttpConfig: the one process-wide session state (cookies and token).
package net.nova123.lib.http;

import java.net.CookieManager;

public class HttpConfig {

    private static final HttpConfig DEFAULT = new HttpConfig();

    private volatile boolean mEnableCookies;
    private volatile String mAuthToken;
    private final CookieManager mCookies = new CookieManager();

    public static HttpConfig getDefaultConfig() {
        return DEFAULT;
    }

    public boolean isEnableCookies() {
        return mEnableCookies;
    }

    public void setEnableCookies(boolean enableCookies) {
        mEnableCookies = enableCookies;
    }

    public String getAuth_token() {
        return mAuthToken;
    }

    public void setAuth_token(String authToken) {
        mAuthToken = authToken;
    }

    CookieManager getCookies() {
        return mCookies;
    }
}
