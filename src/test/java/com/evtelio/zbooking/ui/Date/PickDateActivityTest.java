/*
 * Tests the stay picker. Home opens it, day cells are tapped, and the chosen dates must come back
 * to home's start and end fields. The second test checks the rules: past days are ignored, tapping
 * an earlier day moves check-in, and a stay can be at most fifteen nights. Day cells are found by
 * their offset from today, with 0 meaning today.
 */
package com.evtelio.zbooking.ui.Date;

import static com.evtelio.zbooking.Screens.day;
import static com.evtelio.zbooking.Screens.handBack;
import static com.evtelio.zbooking.Screens.later;
import static com.evtelio.zbooking.Screens.tap;
import static com.evtelio.zbooking.Screens.text;
import static com.evtelio.zbooking.Screens.until;
import static com.evtelio.zbooking.Screens.zoneWhere;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ui.HomeActivity;
import com.evtelio.zbooking.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        // The calendar fills in later than setup, so the test waits until today's cell exists.
        until(() -> day(picker.getWindow().getDecorView(), 0) != null);

        tap(day(picker.getWindow().getDecorView(), 2));
        // The first tap sets only the check-in day, so the count is still 0 nights.
        assertEquals("共0晚", text(picker, R.id.text_dayNum));
        tap(day(picker.getWindow().getDecorView(), 5));
        // Check-in is day 2 and check-out is day 5: 5 − 2 = 3 nights.
        assertEquals("共3晚", text(picker, R.id.text_dayNum));
        picker.findViewById(R.id.btn_sure).performClick();

        // The picker returns GET_DATE as its result code, and handBack delivers that result to
        // home.
        assertEquals(HomeActivity.GET_DATE, shadowOf(picker).getResultCode());
        handBack(home, open, picker);
        // Only the start of each field is compared, because the displayed text may have more after
        // the formatted date.
        assertTrue(text(home, R.id.text_startDate).startsWith(TimeUtils.getTimeStrByFormat(home, later(2).getTime())));
        assertTrue(text(home, R.id.text_endDate).startsWith(TimeUtils.getTimeStrByFormat(home, later(5).getTime())));
    }

    @Test
    public void noPastDayNoCheckOutBeforeCheckInAndAtMostFifteenNights() {
        // a zone where today is not the 1st, so this month shows past days
        TimeZone zone = zoneWhere(c -> c.get(Calendar.DAY_OF_MONTH) != 1);
        try {
            PickDateActivity picker = Robolectric.buildActivity(PickDateActivity.class).setup().get();
            until(() -> day(picker.getWindow().getDecorView(), 0) != null);
            String range = text(picker, R.id.text_dateRange);
            tap(day(picker.getWindow().getDecorView(), -1));
            // Tapping yesterday leaves the range text unchanged.
            assertEquals(range, text(picker, R.id.text_dateRange));

            tap(day(picker.getWindow().getDecorView(), 3));
            // Tapping day 1 after day 3 makes day 1 the new check-in instead of a check-out, so
            // the count is 0 and confirming is disabled.
            tap(day(picker.getWindow().getDecorView(), 1));
            assertEquals("共0晚", text(picker, R.id.text_dayNum));
            assertFalse(picker.findViewById(R.id.btn_sure).isEnabled());
            // From check-in on day 1, day 17 would be 16 nights. That is refused with a toast, and
            // the count stays at 0.
            tap(day(picker.getWindow().getDecorView(), 17));
            assertEquals("最多只能预订15晚", ShadowToast.getTextOfLatestToast());
            assertEquals("共0晚", text(picker, R.id.text_dayNum));
            // Day 16 gives 16 − 1 = 15 nights, the largest stay allowed, and confirming is
            // enabled.
            tap(day(picker.getWindow().getDecorView(), 16));
            assertEquals("共15晚", text(picker, R.id.text_dayNum));
            assertTrue(picker.findViewById(R.id.btn_sure).isEnabled());
        } finally {
            // The default zone is set back to the one zoneWhere returned, even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }
}
