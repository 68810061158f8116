package com.evtelio.zbooking.ui;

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
import java.util.concurrent.atomic.AtomicInteger;

/** The silent re-login every screen (and page) inherits: a call answered 1003 (session gone) logs in again with the saved credentials. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** The server forgets every session (as after its restart). */
    private static void dropSessions() throws Exception {
        Field sessions = StubServer.class.getDeclaredField("sessions");
        sessions.setAccessible(true);
        ((Map<?, ?>) sessions.get(server())).clear();
    }

    private static FeedbackActivity sendFeedback(String text) {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_feedback)).setText(text);
        screen.findViewById(R.id.btn_next).performClick();
        return screen;
    }

    @Test
    public void aGoneSessionIsRenewedWithTheSavedCredentials() throws Exception {
        JSONObject account = signIn(true);
        String old = HttpConfig.getDefaultConfig().getAuth_token();
        dropSessions();
        FeedbackActivity screen = sendFeedback("房间很干净");
        until(() -> HttpConfig.getDefaultConfig().getAuth_token() != null
                && !old.equals(HttpConfig.getDefaultConfig().getAuth_token()));
        assertNull(account.get("feedback"));

        screen.findViewById(R.id.btn_next).performClick();
        until(() -> "提交成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("房间很干净", account.getJSONArray("feedback").getJSONObject(0).getString("content"));
    }

    @Test
    public void aFragmentRenewsAGoneSessionTheSameWay() throws Exception {
        signIn(true);
        String old = HttpConfig.getDefaultConfig().getAuth_token();
        dropSessions();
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
        account.put("password", encrypt("changed1"));
        dropSessions();
        AtomicInteger logins = new AtomicInteger();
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
            assertEquals(4, logins.get());
        } finally {
            StubServer.LOG.setFilter(null);
        }
    }
}
