package com.evtelio.zbooking.ui.register;

import static com.evtelio.zbooking.ui.Screens.encrypt;
import static com.evtelio.zbooking.ui.Screens.newEmail;
import static com.evtelio.zbooking.ui.Screens.next;
import static com.evtelio.zbooking.ui.Screens.server;
import static com.evtelio.zbooking.ui.Screens.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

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

    private static LoginPwdActivity login(String email, String password) {
        LoginPwdActivity login = Robolectric.buildActivity(LoginPwdActivity.class, new Intent().putExtra("data_1", email)).setup().get();
        ((EditText) login.findViewById(R.id.edit_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void theCheckedAddressGetsANewPasswordThatLogsIn() throws Exception {
        String email = newEmail();
        server().accounts.add(email, encrypt("oldpass1")).put("phone", "13700002222");
        server().accounts.find(email).put("firstName", "明");
        PwdForgetActivity forget = Robolectric.buildActivity(PwdForgetActivity.class,
                new Intent().putExtra("data_1", email)).setup().get();
        until(() -> server().accounts.lastCode(email) != null);
        EditText code = forget.findViewById(R.id.edit_code);

        code.setText("x" + server().accounts.lastCode(email));
        forget.findViewById(R.id.btn_next).performClick();
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        code.setText(server().accounts.lastCode(email));
        forget.findViewById(R.id.btn_next).performClick();
        Intent setting = next(forget);
        assertEquals(email, setting.getStringExtra("data_1"));

        PwdSettingActivity set = Robolectric.buildActivity(PwdSettingActivity.class, setting).setup().get();
        ((EditText) set.findViewById(R.id.edit_pwd)).setText("newpass1");
        set.findViewById(R.id.btn_sure).performClick();
        until(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent back = next(set);
        assertEquals(LoginPwdActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(email, back.getStringExtra("data_1"));

        login(email, "oldpass1");
        until(() -> "用户名／密码不匹配".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(HomeActivity.class.getName(), next(login(email, "newpass1")).getComponent().getClassName());
    }
}
