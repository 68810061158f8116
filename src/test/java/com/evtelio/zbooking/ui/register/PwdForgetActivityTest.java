/*
 * Drives the forgotten-password flow under Robolectric against the server reached through Screens.
 * Opening the screen with an email as data_1 mails a code, and a wrong code is refused with a
 * toast. The right code leads to PwdSettingActivity carrying the same email, and saving a new
 * password returns to LoginPwdActivity. After that, only the new password logs in.
 */
package com.evtelio.zbooking.ui.register;

import static com.evtelio.zbooking.Screens.PASSWORD;
import static com.evtelio.zbooking.Screens.account;
import static com.evtelio.zbooking.Screens.logIn;
import static com.evtelio.zbooking.Screens.next;
import static com.evtelio.zbooking.Screens.server;
import static com.evtelio.zbooking.Screens.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ui.HomeActivity;
import com.evtelio.zbooking.ui.LoginPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PwdForgetActivityTest {

    @Test
    public void theCheckedAddressGetsANewPasswordThatLogsIn() throws Exception {
        // The shared test account gets a phone and a first name before the reset. Its email is the
        // address that both screens carry as data_1.
        JSONObject account = account();
        account.put("phone", "13700002222");
        account.put("firstName", "明");
        String email = account.getString("email");
        PwdForgetActivity forget = Robolectric.buildActivity(PwdForgetActivity.class,
                new Intent().putExtra("data_1", email)).setup().get();
        // the code is sent and the screen has said so, before the user types it
        until(() -> "验证码已发送到您的邮箱，请查收".equals(ShadowToast.getTextOfLatestToast()));
        EditText code = forget.findViewById(R.id.edit_code);

        // Prefixing x gives a longer string that cannot equal the mailed code, so the server must
        // answer with the wrong-code toast.
        code.setText("x" + server().accounts.lastCode(email));
        forget.findViewById(R.id.btn_next).performClick();
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        code.setText(server().accounts.lastCode(email));
        forget.findViewById(R.id.btn_next).performClick();
        Intent setting = next(forget);
        assertEquals(email, setting.getStringExtra("data_1"));
        // back from the next screen, this one works again
        assertEquals(View.VISIBLE, forget.findViewById(R.id.btn_next).getVisibility());
        assertEquals(View.GONE, forget.findViewById(R.id.progressbar2).getVisibility());

        PwdSettingActivity set = Robolectric.buildActivity(PwdSettingActivity.class, setting).setup().get();
        ((EditText) set.findViewById(R.id.edit_pwd)).setText("newpass1");
        set.findViewById(R.id.btn_sure).performClick();
        until(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent back = next(set);
        assertEquals(LoginPwdActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(email, back.getStringExtra("data_1"));

        // The old PASSWORD must now fail with the mismatch toast while newpass1 reaches
        // HomeActivity, which shows the server stored the change.
        logIn(email, PASSWORD);
        until(() -> "用户名／密码不匹配".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(HomeActivity.class.getName(), next(logIn(email, "newpass1")).getComponent().getClassName());
    }
}
