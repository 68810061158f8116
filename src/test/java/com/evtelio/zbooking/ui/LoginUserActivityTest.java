package com.evtelio.zbooking.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ui.register.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginUserActivityTest {

    private LoginUserActivity mScreen = Robolectric.buildActivity(LoginUserActivity.class).setup().get();

    private Intent next(String email) throws InterruptedException {
        ((EditText) mScreen.findViewById(R.id.edit_email)).setText(email);
        mScreen.findViewById(R.id.btn_next).performClick();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(mScreen).getNextStartedActivity();
            if (started != null || mScreen.findViewById(R.id.btn_next).getVisibility() == android.view.View.VISIBLE) {
                return started;
            }
        }
        throw new AssertionError("no answer");
    }

    @Test
    public void nextWaitsForAnEmailAddress() {
        ((EditText) mScreen.findViewById(R.id.edit_email)).setText("demo@zbooking");
        assertFalse(mScreen.findViewById(R.id.btn_next).isEnabled());
        ((EditText) mScreen.findViewById(R.id.edit_email)).setText("demo@zbooking.example");
        assertTrue(mScreen.findViewById(R.id.btn_next).isEnabled());
    }

    @Test
    public void theAddressDecidesTheNextScreen() throws Exception {
        Intent login = next("demo@zbooking.example");
        assertEquals(LoginPwdActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("demo@zbooking.example", login.getStringExtra("data_1"));

        Intent register = next("someone.new@zbooking.example");
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());

        assertEquals(null, next("someone@mailinator.com"));
        assertEquals(mScreen.getString(R.string.register_not_valid_user2),
                ((TextView) mScreen.findViewById(R.id.text_message)).getText().toString());
    }
}
