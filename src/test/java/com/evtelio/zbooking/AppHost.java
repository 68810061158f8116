/*
 * Runs the app under Robolectric as a single test. It finds the package's launcher intent and
 * builds that activity. It then advances the main looper's clock by three seconds and follows the
 * first screen that activity started, if there is one. Last, it prints the class name of the
 * screen it ended on and every visible text, walking the view tree depth-first. A text view with
 * no text shows its hint in parentheses instead.
 */
package com.evtelio.zbooking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's host here (README: start command): Robolectric loads MyApplication from the manifest (TestMyApplication
 * has started the server replacement and set the "service" setting), starts the launcher activity, lets the splash
 * time run, opens the screen it leads to and prints that screen and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = open(launcher);
        // Three seconds of looper time let delayed work that the first screen posted come due; no
        // real time passes.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Only the first intent started is followed, and no screen after it is opened.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            screen = open(next);
        }
        // One more second runs the work the second screen posted while it was set up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    private static Activity open(Intent intent) throws Exception {
        // Loads the class named by the intent's component; asSubclass throws ClassCastException if
        // that class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text comes first, then the hint. For example, empty text with the hint "Email"
            // prints "(Email)", and a view with neither prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
