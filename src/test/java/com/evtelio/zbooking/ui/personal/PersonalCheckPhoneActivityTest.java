/*
 * Tests the phone check screen, which is opened with a number under "data_1", texts a code to that
 * number and, once given the code, marks the account's phone as verified and finishes with a
 * result. open builds the screen and returns only when the send button shows a countdown, so the
 * send step has run before any assertion. check types a code and taps next. One test tries a wrong
 * code and then the texted one; the other records a recent send and expects no new code and a
 * countdown that carries on from it.
 */
package com.evtelio.zbooking.ui.personal;

import static com.evtelio.zbooking.Screens.codeSent;
import static com.evtelio.zbooking.Screens.server;
import static com.evtelio.zbooking.Screens.signIn;
import static com.evtelio.zbooking.Screens.text;
import static com.evtelio.zbooking.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalCheckPhoneActivityTest {

    private static PersonalCheckPhoneActivity open(String phone) {
        PersonalCheckPhoneActivity screen = Robolectric.buildActivity(PersonalCheckPhoneActivity.class,
                new Intent().putExtra("data_1", phone)).setup().get();
        TextView send = screen.findViewById(R.id.text_send);
        // The send button's label turns into a countdown ending in " s" once the send step has
        // run.
        until(() -> send.getText().toString().endsWith(" s"));
        return screen;
    }

    private static void check(PersonalCheckPhoneActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.edit_code)).setText(code);
        screen.findViewById(R.id.btn_next).performClick();
    }

    @Test
    public void theTextedCodeVerifiesThePhone() throws Exception {
        JSONObject account = signIn(false);
        PersonalCheckPhoneActivity screen = open("13722223333");
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertEquals("验证码已发送至手机 13722223333", text(screen, R.id.text_tag));
        // The test reads the code the server texted to this number, so no code is fixed in the
        // test.
        String code = server().accounts.lastCode("13722223333");

        // Prefixing "x" makes a code that cannot match, so the phone must stay unset.
        check(screen, "x" + code);
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, account.getString("phone"));

        check(screen, code);
        // Waiting for the screen to finish makes sure the toast, the result code and the account
        // are final before they are read.
        until(screen::isFinishing);
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PersonalMessageUpdateActivity.CHECK_PHONE, shadowOf(screen).getResultCode());
        assertEquals("13722223333", account.getString("phone"));
        assertEquals("1", account.getString("phoneVerify"));
        assertEquals(1, User.getUser().getPhoneVerify());
    }

    @Test
    public void withinAMinuteOfTheLastSmsNoneIsSentAndTheWaitCountsOn() throws Exception {
        signIn(false);
        long sent = codeSent("phoneTime", 15);
        TextView send = open("13722224444").findViewById(R.id.text_send);
        int left = Integer.parseInt(send.getText().toString().replace(" s", ""));
        // Example: if sent was 16 s before this line, left must lie between 43 and 45. The label
        // is the failure message.
        assertTrue(left + " s", left <= 45 && left >= 59 - (System.currentTimeMillis() - sent) / 1000);
        assertFalse(send.isEnabled());
        // null shows that no new code was sent.
        assertEquals(null, server().accounts.lastCode("13722224444"));
    }
}
