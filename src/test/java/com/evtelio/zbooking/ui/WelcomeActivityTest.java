/*
 * Times the splash screen on the main looper. With no saved user it opens the login screen exactly
 * two seconds after setup. Tapping the start text opens login at once, and the pending timer then
 * opens nothing more after the screen is destroyed.
 */
package com.evtelio.zbooking.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.evtelio.zbooking.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void withNoSavedUserTheSplashOpensLoginAfterTwoSeconds() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // 1900 ms is just short of the delay; 100 ms more reaches 2000 ms and the start.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(LoginUserActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStartTextOpensLoginOnceAndTheSplashTimerOpensNothingMore() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        welcome.findViewById(R.id.text_start).performClick();
        assertEquals(LoginUserActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
        // Three seconds is past the two-second delay, so a timer still pending would have started
        // a second screen by now; the first start was already consumed above.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
