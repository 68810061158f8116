/*
 * Tests RegisterActivity under Robolectric. open() starts the screen with an email as data_1 and
 * waits until the code button shows its countdown; register() fills in the code and password and
 * taps register. The tests cover a wrong code followed by the right one, which creates the account
 * and saves the encrypted credentials, then the password rules, then the one-minute wait between
 * codes.
 */
package com.evtelio.zbooking.ui.register;

import static com.evtelio.zbooking.Screens.codeSent;
import static com.evtelio.zbooking.Screens.encrypt;
import static com.evtelio.zbooking.Screens.newEmail;
import static com.evtelio.zbooking.Screens.next;
import static com.evtelio.zbooking.Screens.server;
import static com.evtelio.zbooking.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ui.personal.PersonalMessageSettingActivity;
import com.evtelio.zbooking.user.NetUser;
import com.evtelio.zbooking.utils.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static RegisterActivity open(String email) {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("data_1", email)).setup().get();
        Button code = screen.findViewById(R.id.btn_code);
        until(() -> code.getText().toString().endsWith(" s"));
        return screen;
    }

    private static void register(RegisterActivity screen, String code, String password) {
        ((EditText) screen.findViewById(R.id.edit_code)).setText(code);
        ((EditText) screen.findViewById(R.id.edit_pwd)).setText(password);
        screen.findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void theMailedCodeAndAPasswordMakeTheAccountAndAskForTheDetails() throws Exception {
        String email = newEmail();
        RegisterActivity screen = open(email);
        assertEquals("验证码已发送到您的邮箱，请查收", ShadowToast.getTextOfLatestToast());
        String code = server().accounts.lastCode(email);

        // A code prefixed with x cannot match, so registration is refused and the register button
        // must be visible again for a retry.
        register(screen, "x" + code, "secret1");
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_register).getVisibility());

        register(screen, code, "secret1");
        Intent details = next(screen);
        assertEquals(PersonalMessageSettingActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(RegisterActivity.REGISTER, details.getIntExtra("data_1", 0));
        // The server keeps the password in the form encrypt gives, not as plain text, and the
        // saved local user holds the same form.
        assertEquals(encrypt("secret1"), server().accounts.find(email).getString("password"));
        // Preferences are read only once the screen is finishing, the point at which the test
        // expects the user to be saved.
        until(screen::isFinishing);
        NetUser saved = SharePreferenceUtils.getUserInfo(screen);
        assertEquals(email, saved.username);
        assertEquals(encrypt("secret1"), saved.password);
    }

    @Test
    public void thePasswordTakesSixCharactersOrMoreAndNoChinese() throws Exception {
        String email = newEmail();
        RegisterActivity screen = open(email);
        EditText password = screen.findViewById(R.id.edit_pwd);
        // Five characters keep register disabled and sixteen enable it.
        password.setText("abc12");
        assertFalse(screen.findViewById(R.id.btn_register).isEnabled());
        password.setText("abcdefghijklmnop");
        assertTrue(screen.findViewById(R.id.btn_register).isEnabled());

        // A password that is long enough but contains Chinese is refused on the client with a
        // toast, so no account appears on the server.
        register(screen, server().accounts.lastCode(email), "密码abc123");
        assertEquals("密码不能包含中文", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_register).getVisibility());
        assertNull(server().accounts.find(email));
    }

    @Test
    public void withinAMinuteOfTheLastCodeNoneIsSentAndTheWaitCountsOn() throws Exception {
        open(newEmail());
        long sent = codeSent("emailTime", 20);

        String email = newEmail();
        RegisterActivity again = open(email);
        int left = Integer.parseInt(((Button) again.findViewById(R.id.btn_code)).getText().toString().replace(" s", ""));
        // The remaining countdown must be at most 40 and at least 59 minus the seconds since sent.
        // For example, 25 s after sent, left must lie in 34..40.
        assertTrue(left + " s", left <= 40 && left >= 59 - (System.currentTimeMillis() - sent) / 1000);
        assertFalse(again.findViewById(R.id.btn_code).isEnabled());
        // No code is recorded for the second address, so none was mailed while the wait ran.
        assertNull(server().accounts.lastCode(email));
    }
}
