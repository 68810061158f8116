package com.evtelio.zbooking.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.application.TestMyApplication;
import com.evtelio.zbooking.http.Answer;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.server.StubServer;
import com.evtelio.zbooking.user.NetUser;
import com.evtelio.zbooking.utils.PwdMd5DESPlus;
import com.evtelio.zbooking.utils.SharePreferenceUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Steps the screen tests share: wait for the pool and the server, make and sign in an account as the app does. */
public final class Screens {

    private Screens() {
    }

    public static StubServer server() {
        return TestMyApplication.sServer;
    }

    /** Runs the main looper (50 ms of its clock a step) until the condition holds; the pool and the server are real threads. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the screen never got there");
    }

    /** Waits for the next screen the activity starts. */
    public static Intent next(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    public static String newEmail() {
        return "user" + System.nanoTime() + "@zbooking.example";
    }

    public static String encrypt(String password) {
        try {
            return new PwdMd5DESPlus().encrypt(password);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A new account (with a name and a verified phone when complete), saved on the device and signed in as the app does. */
    public static JSONObject signIn(String password, boolean complete) throws InterruptedException {
        JSONObject account = server().accounts.add(newEmail(), encrypt(password));
        if (complete) {
            account.put("firstName", "小明");
            account.put("lastName", "王");
            account.put("phone", "13912345678");
            account.put("phoneVerify", "1");
        }
        NetUser user = new NetUser();
        user.username = account.getString("email");
        user.password = encrypt(password);
        user.hasPersonalMessage = complete;
        SharePreferenceUtils.saveUserInfo(RuntimeEnvironment.getApplication(), user);
        Answer login = new Answer();
        ThreadPoolExecutor.getINSTANCE().login(1, user, login);
        assertTrue(login.await().succeeded);
        return account;
    }

    /** What the server answers at the address (a picture, a file), fetched as an image loader or a download does. */
    public static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A view in the popup window shown last, or null while none shows. */
    public static View popup(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null || !popup.isShowing() ? null : popup.getContentView().findViewById(id);
    }
}
