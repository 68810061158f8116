package com.evtelio.zbooking.ui.Date;

import static com.evtelio.zbooking.Screens.waitFor;
import static com.evtelio.zbooking.Screens.zoneWhere;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ui.HomeActivity;
import com.evtelio.zbooking.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PickDateActivityTest {

    @Test
    public void theChosenStayGoesBackToHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.text_startDate).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        PickDateActivity picker = Robolectric.buildActivity(PickDateActivity.class, open).setup().get();
        waitFor("the months", () -> day(picker, 0) != null);

        tap(day(picker, 2));
        assertEquals("共0晚", text(picker, R.id.text_dayNum));
        tap(day(picker, 5));
        assertEquals("共3晚", text(picker, R.id.text_dayNum));
        picker.findViewById(R.id.btn_sure).performClick();

        assertEquals(HomeActivity.GET_DATE, shadowOf(picker).getResultCode());
        shadowOf(home).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(text(home, R.id.text_startDate).startsWith(TimeUtils.getTimeStrByFormat(home, later(2).getTime())));
        assertTrue(text(home, R.id.text_endDate).startsWith(TimeUtils.getTimeStrByFormat(home, later(5).getTime())));
    }

    @Test
    public void noPastDayNoCheckOutBeforeCheckInAndAtMostFifteenNights() {
        // a zone where today is not the 1st, so this month shows past days
        TimeZone zone = zoneWhere(c -> c.get(Calendar.DAY_OF_MONTH) != 1);
        try {
            PickDateActivity picker = Robolectric.buildActivity(PickDateActivity.class).setup().get();
            waitFor("the months", () -> day(picker, 0) != null);
            String range = text(picker, R.id.text_dateRange);
            tap(day(picker, -1));
            assertEquals(range, text(picker, R.id.text_dateRange));

            tap(day(picker, 3));
            tap(day(picker, 1));
            assertEquals("共0晚", text(picker, R.id.text_dayNum));
            assertFalse(picker.findViewById(R.id.btn_sure).isEnabled());
            tap(day(picker, 17));
            assertEquals("最多只能预订15晚", ShadowToast.getTextOfLatestToast());
            assertEquals("共0晚", text(picker, R.id.text_dayNum));
            tap(day(picker, 16));
            assertEquals("共15晚", text(picker, R.id.text_dayNum));
            assertTrue(picker.findViewById(R.id.btn_sure).isEnabled());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static Calendar later(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return day;
    }

    /** The cell of the day this many days from today, as the picker shows it; null until the months are built. */
    static View day(Activity screen, int fromToday) {
        Calendar day = later(fromToday);
        Calendar now = Calendar.getInstance();
        LinearLayout months = screen.findViewById(R.id.linear_monthviews);
        int month = (day.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - now.get(Calendar.MONTH);
        if (months.getChildCount() <= month) {
            return null;
        }
        LinearLayout rows = months.getChildAt(month).findViewById(R.id.linear_dates);
        String label = fromToday == 0 ? "今天" : String.valueOf(day.get(Calendar.DAY_OF_MONTH));
        for (int r = 0; r < rows.getChildCount(); r++) {
            LinearLayout row = (LinearLayout) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                RadioButton box = (RadioButton) ((LinearLayout) row.getChildAt(c)).getChildAt(1);
                if (box.getVisibility() == View.VISIBLE && label.equals(box.getText().toString())) {
                    return row.getChildAt(c);
                }
            }
        }
        throw new AssertionError("no cell for " + label);
    }

    /** A finger tap: down and up on the view, which a disabled view ignores. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
