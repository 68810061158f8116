/*
 * Tests the session renewal that BaseActivity and BaseFragment share. The stub server's session
 * map is emptied by reflection, and a screen or page then makes a call that gets refused. Some
 * tests change the account's password so renewal fails. These tests count login requests with a
 * filter on the server's static log. The filter is always removed in finally, so later tests do
 * not inherit it.
 */
package com.evtelio.zbooking.ui;

import static com.evtelio.zbooking.Screens.account;
import static com.evtelio.zbooking.Screens.encrypt;
import static com.evtelio.zbooking.Screens.next;
import static com.evtelio.zbooking.Screens.popup;
import static com.evtelio.zbooking.Screens.server;
import static com.evtelio.zbooking.Screens.signIn;
import static com.evtelio.zbooking.Screens.text;
import static com.evtelio.zbooking.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.RegisterRequestModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.server.StubServer;
import com.evtelio.zbooking.ui.personal.FeedbackActivity;

import net.nova123.lib.http.HttpConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The silent re-login every screen (and page) inherits: a call answered 1003 (session gone) logs in again with the saved credentials. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** The server forgets every session (as after its restart). */
    private static void dropSessions() throws Exception {
        // "sessions" is a private field of StubServer, so it is reached by reflection. Clearing
        // the map invalidates every token it has handed out.
        Field sessions = StubServer.class.getDeclaredField("sessions");
        sessions.setAccessible(true);
        ((Map<?, ?>) sessions.get(server())).clear();
    }

    /**
     * The screen is returned so the test can tap again or check what the screen starts next.
     */
    private static FeedbackActivity sendFeedback(String text) {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_feedback)).setText(text);
        screen.findViewById(R.id.btn_next).performClick();
        return screen;
    }

    @Test
    public void aGoneSessionIsRenewedWithTheSavedCredentials() throws Exception {
        JSONObject account = signIn(true);
        // This token is valid before the drop and is compared with the renewed one.
        String old = HttpConfig.getDefaultConfig().getAuth_token();
        dropSessions();
        FeedbackActivity screen = sendFeedback("房间很干净");
        until(() -> HttpConfig.getDefaultConfig().getAuth_token() != null
                && !old.equals(HttpConfig.getDefaultConfig().getAuth_token()));
        // Renewing the session does not resend the refused feedback, so nothing is stored yet.
        assertNull(account.get("feedback"));

        // A second tap, now with the new session, stores the feedback.
        screen.findViewById(R.id.btn_next).performClick();
        until(() -> "提交成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("房间很干净", account.getJSONArray("feedback").getJSONObject(0).getString("content"));
    }

    @Test
    public void aFragmentRenewsAGoneSessionTheSameWay() throws Exception {
        signIn(true);
        String old = HttpConfig.getDefaultConfig().getAuth_token();
        dropSessions();
        // A plain BaseFragment is itself the ServiceCallBack passed to getUserInfo.
        BaseFragment fragment = new BaseFragment();
        Robolectric.buildActivity(FeedbackActivity.class).setup().get()
                .getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
        ThreadPoolExecutor.getINSTANCE().getUserInfo(1, fragment);
        until(() -> HttpConfig.getDefaultConfig().getAuth_token() != null
                && !old.equals(HttpConfig.getDefaultConfig().getAuth_token()));
    }

    @Test
    public void afterThreeFailedRetriesThePromptLeadsToTheLoginScreen() throws Exception {
        JSONObject account = signIn(true);
        // Changing the stored password on the server makes every renewal login fail.
        account.put("password", encrypt("changed1"));
        dropSessions();
        AtomicInteger logins = new AtomicInteger();
        // The filter only counts requests. It returns true, so every record is still logged.
        StubServer.LOG.setFilter(record -> {
            if (record.getMessage().startsWith("POST /session/login")) {
                logins.incrementAndGet();
            }
            return true;
        });
        try {
            FeedbackActivity screen = sendFeedback("房间很干净");
            until(() -> popup(R.id.textView_pop) != null);
            assertEquals("登录已失效，请重新登录", text(popup(R.id.textView_pop)));
            popup(R.id.btn_sure).performClick();
            assertEquals(LoginUserActivity.class.getName(), next(screen).getComponent().getClassName());
            // Four logins means the first renewal attempt plus three retries.
            assertEquals(4, logins.get());
        } finally {
            StubServer.LOG.setFilter(null);
        }
    }

    /** A page that counts the failures it has handled. */
    public static class CountingPage extends BaseFragment {
        final AtomicInteger failures = new AtomicInteger();

        @Override
        protected void onFail(int requestCode, int resultCode, Object obj) {
            // super runs first, so the base failure handling still happens on every counted
            // failure.
            super.onFail(requestCode, resultCode, obj);
            failures.incrementAndGet();
        }
    }

    @Test
    public void aPageClosedBeforeItsLastLoginRetryFailsShowsNoPrompt() throws Exception {
        JSONObject account = signIn(true);
        account.put("password", encrypt("changed1"));
        dropSessions();
        AtomicInteger logins = new AtomicInteger();
        CountDownLatch hold = new CountDownLatch(1);
        StubServer.LOG.setFilter(record -> {
            // the answer to the last retry waits until the page is closed
            if (record.getMessage().startsWith("POST /session/login") && logins.incrementAndGet() == 4) {
                try {
                    hold.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored instead of being swallowed.
                    Thread.currentThread().interrupt();
                }
            }
            return true;
        });
        try {
            CountingPage page = new CountingPage();
            FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            screen.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
            ThreadPoolExecutor.getINSTANCE().getUserInfo(1, page);
            // By now the fourth login has arrived and its answer is held, so the page is removed
            // before that answer is handled.
            until(() -> logins.get() == 4);
            screen.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
            hold.countDown();
            // the session's 1003, then the four failed logins
            until(() -> page.failures.get() == 5);
            assertNull(popup());
        } finally {
            // The latch is released again here, so a failed assertion does not leave the server
            // thread blocked.
            hold.countDown();
            StubServer.LOG.setFilter(null);
        }
    }

    @Test
    public void aPageShowsTheMessageOfAKnownErrorCode() {
        CountingPage page = new CountingPage();
        Robolectric.buildActivity(FeedbackActivity.class).setup().get()
                .getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        RegisterRequestModel wrong = new RegisterRequestModel();
        wrong.email = account().getString("email");
        // The server refuses this code with an error code the page knows.
        wrong.code = "000000";
        ThreadPoolExecutor.getINSTANCE().checkEmailCode(1, wrong, page);
        until(() -> page.failures.get() == 1);
        // The page shows the message for that code as a toast.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
    }
}
