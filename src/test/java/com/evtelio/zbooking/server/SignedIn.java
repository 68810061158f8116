package com.evtelio.zbooking.server;

import static org.junit.Assert.assertTrue;

import com.evtelio.zbooking.application.MyApplication;
import com.evtelio.zbooking.application.TestMyApplication;
import com.evtelio.zbooking.http.Answer;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.user.NetUser;
import com.evtelio.zbooking.utils.PwdMd5DESPlus;
import com.evtelio.zbooking.utils.SharePreferenceUtils;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** For tests: a new account of their own on the server replacement, signed in as the app signs in. */
public final class SignedIn {

    private static final AtomicInteger sCount = new AtomicInteger();

    private SignedIn() {
    }

    /** Creates the account, logs the app in with it (session token, saved credentials) and answers its id. */
    public static int newAccount() throws Exception {
        NetUser user = new NetUser();
        user.username = "user" + sCount.incrementAndGet() + "." + System.nanoTime() + "@signed-in.example";
        user.password = PwdMd5DESPlus.getInstance().encrypt("abc123");
        int uid = TestMyApplication.sServer.accounts.add(user.username, user.password).getIntValue("id");
        Answer answer = new Answer();
        ThreadPoolExecutor.getINSTANCE().login(1, user, answer);
        assertTrue(String.valueOf(answer.await().value), answer.succeeded);
        SharePreferenceUtils.saveUserInfo(MyApplication.mContext, user);
        return uid;
    }

    /** Runs the main looper (with short pauses for the pool threads) until the condition holds; fails after 20 s. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        until(condition, null);
    }

    /** The same, doing again (a refresh the user repeats) every half second while the condition does not hold. */
    public static void until(BooleanSupplier condition, Runnable again) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        for (int i = 1; ; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
            if (again != null && i % 25 == 0) {
                again.run();
            }
        }
    }
}
