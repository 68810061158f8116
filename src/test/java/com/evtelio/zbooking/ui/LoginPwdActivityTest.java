/*
 * Tests password sign-in against the stub server, where account() creates an account and logIn
 * types its address and a password. An account with a last name and phone reaches the home screen
 * and has its credentials saved, so the next splash goes straight home. An account without them is
 * sent to fill in its details with a toast. A wrong password, or a session lost before the check
 * that follows the login, gives the button back and hides the progress bar. The eye button toggles
 * the password mask, and the forgot link passes the address to the reset screen.
 */
package com.evtelio.zbooking.ui;

import static com.evtelio.zbooking.Screens.PASSWORD;
import static com.evtelio.zbooking.Screens.account;
import static com.evtelio.zbooking.Screens.encrypt;
import static com.evtelio.zbooking.Screens.logIn;
import static com.evtelio.zbooking.Screens.next;
import static com.evtelio.zbooking.Screens.server;
import static com.evtelio.zbooking.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.server.StubServer;
import com.evtelio.zbooking.ui.personal.PersonalMessageSettingActivity;
import com.evtelio.zbooking.ui.register.PwdForgetActivity;
import com.evtelio.zbooking.user.NetUser;
import com.evtelio.zbooking.utils.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class LoginPwdActivityTest {

    @Test
    public void theRightPasswordOpensHomeAndTheNextStartGoesStraightThere() throws Exception {
        JSONObject account = account();
        // The last name and phone are what separate this account from the one in
        // anAccountWithoutItsDetailsIsSentToFillThemIn, which goes to the details screen instead.
        account.put("lastName", "李");
        account.put("phone", "13700001111");
        Intent home = next(logIn(account.getString("email"), PASSWORD));
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        NetUser saved = SharePreferenceUtils.getUserInfo(RuntimeEnvironment.getApplication());
        assertEquals(account.getString("email"), saved.username);
        // The saved password is the encrypted form, never the typed text.
        assertEquals(encrypt(PASSWORD), saved.password);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Two seconds is the splash delay that WelcomeActivityTest measures (nothing at 1900 ms, a
        // start at 2000 ms).
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(HomeActivity.class.getName(), next(welcome).getComponent().getClassName());
    }

    @Test
    public void anAccountWithoutItsDetailsIsSentToFillThemIn() throws Exception {
        JSONObject account = account();
        Intent details = next(logIn(account.getString("email"), PASSWORD));
        assertEquals(PersonalMessageSettingActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(555, details.getIntExtra("data_1", 0));
        assertEquals("请完善个人信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasswordShowsTheMessageAndGivesTheButtonBack() throws Exception {
        // "secret2" stands for any password other than the account's.
        LoginPwdActivity screen = logIn(account().getString("email"), "secret2");
        // The button coming back marks the end of the failed attempt; the toast and progress bar
        // are only checked after that.
        until(() -> screen.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE);
        assertEquals("用户名／密码不匹配", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void aFailedCheckAfterTheLoginGivesTheButtonBack() throws Exception {
        String email = account().getString("email");
        // the server forgets the new session (as on its restart) before the check after the login
        Field sessions = StubServer.class.getDeclaredField("sessions");
        sessions.setAccessible(true);
        AtomicBoolean checked = new AtomicBoolean();
        StubServer.LOG.setFilter(record -> {
            // checked only goes from false to true, on the first logged request to the info path,
            // and then stays true.
            checked.compareAndSet(false, record.getMessage().contains("/zbooking/system/info"));
            if (record.getMessage().startsWith("POST /session/login")) {
                try {
                    ((Map<?, ?>) sessions.get(server())).clear();
                } catch (IllegalAccessException e) {
                    // The log filter cannot throw a checked exception, so the reflection failure
                    // is rethrown as an assertion error.
                    throw new AssertionError(e);
                }
            }
            // Returning true keeps every record logged; the filter is used only as a hook.
            return true;
        });
        try {
            LoginPwdActivity screen = logIn(email, PASSWORD);
            // Waiting for the check first makes sure the visible button seen next comes after the
            // failed check, not from before the login.
            until(checked::get);
            until(() -> screen.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, screen.findViewById(R.id.progressbar).getVisibility());
            assertFalse(screen.isFinishing());
        } finally {
            // Removing the filter in finally stops later tests from having their sessions cleared,
            // even when this one fails.
            StubServer.LOG.setFilter(null);
        }
    }

    @Test
    public void theEyeShowsThePasswordAndForgotOpensTheResetWithTheAddress() throws Exception {
        // The screen is started directly with the address in "data_1", as the address screen hands
        // it on.
        LoginPwdActivity screen = Robolectric.buildActivity(LoginPwdActivity.class,
                new Intent().putExtra("data_1", "demo@zbooking.example")).setup().get();
        EditText password = screen.findViewById(R.id.edit_pwd);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each tap of the eye flips between masked and plain text, so two taps return to the mask.
        screen.findViewById(R.id.imgBtn_pwd).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        screen.findViewById(R.id.imgBtn_pwd).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        screen.findViewById(R.id.text_forget).performClick();
        Intent forget = next(screen);
        assertEquals(PwdForgetActivity.class.getName(), forget.getComponent().getClassName());
        // The reset screen receives the same address under the same "data_1" key.
        assertEquals("demo@zbooking.example", forget.getStringExtra("data_1"));
    }
}
