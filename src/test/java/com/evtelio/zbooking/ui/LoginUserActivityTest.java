/*
 * Tests the e-mail entry screen: next stays disabled until the text is a full address. Once
 * tapped, the address decides the route. A known address goes to the password screen with the
 * address attached, a new one goes to registration, and a rejected domain keeps the screen with
 * its message.
 */
package com.evtelio.zbooking.ui;

import static com.evtelio.zbooking.Screens.text;
import static com.evtelio.zbooking.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ui.register.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginUserActivityTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets a freshly set-up
     * screen.
     */
    private LoginUserActivity mScreen = Robolectric.buildActivity(LoginUserActivity.class).setup().get();

    /** Types the address and taps next: the screen it opens, or null when it stays with its message. */
    private Intent next(String email) {
        ((EditText) mScreen.findViewById(R.id.edit_email)).setText(email);
        mScreen.findViewById(R.id.btn_next).performClick();
        // A one-element array lets the lambda keep the intent it sees, because
        // getNextStartedActivity consumes it and a lambda cannot assign a local.
        Intent[] started = new Intent[1];
        // The wait ends either on a started screen or on the button showing again; the latter
        // means no screen opened and null is returned.
        until(() -> (started[0] = shadowOf(mScreen).getNextStartedActivity()) != null
                || mScreen.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
        return started[0];
    }

    @Test
    public void nextWaitsForAnEmailAddress() {
        ((EditText) mScreen.findViewById(R.id.edit_email)).setText("demo@zbooking");
        // "demo@zbooking" has no dot in its domain, so next stays disabled.
        assertFalse(mScreen.findViewById(R.id.btn_next).isEnabled());
        ((EditText) mScreen.findViewById(R.id.edit_email)).setText("demo@zbooking.example");
        assertTrue(mScreen.findViewById(R.id.btn_next).isEnabled());
    }

    @Test
    public void theAddressDecidesTheNextScreen() {
        Intent login = next("demo@zbooking.example");
        assertEquals(LoginPwdActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("demo@zbooking.example", login.getStringExtra("data_1"));

        Intent register = next("someone.new@zbooking.example");
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());

        // A mailinator address opens nothing and leaves register_not_valid_user2 in the message
        // view.
        assertNull(next("someone@mailinator.com"));
        assertEquals(mScreen.getString(R.string.register_not_valid_user2), text(mScreen, R.id.text_message));
    }
}
