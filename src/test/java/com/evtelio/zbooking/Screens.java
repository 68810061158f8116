package com.evtelio.zbooking;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.SearchMessageModel;
import com.evtelio.zbooking.ui.home.SearchResultToMap;
import com.evtelio.zbooking.ui.home.fragment.HotelDetailFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** What the tests share: waiting for the app's threads and Volley, and reading what a screen shows. */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper (its clock 100 ms a step) while the pool and Volley threads work, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The results screen of a search at this point, for the nights from today + firstNight, once its cards are there. */
    public static SearchResultToMap results(double latitude, double longitude, int firstNight, int nights) {
        SearchMessageModel model = new SearchMessageModel();
        model.address = "搜索点";
        model.latitude = latitude;
        model.longitude = longitude;
        model.fromPreference = false;
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, firstNight);
        model.startDate = day.getTime();
        day.add(Calendar.DATE, nights);
        model.endDate = day.getTime();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultToMap.class).putExtra("data", model);
        SearchResultToMap map = Robolectric.buildActivity(SearchResultToMap.class, intent).setup().get();
        waitFor("the hotel cards", () -> ((ViewPager) map.findViewById(R.id.viewPager)).getChildCount() > 0);
        return map;
    }

    /** The shown detail card of the hotel. */
    public static View card(FragmentActivity screen, long hotelId) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HotelDetailFragment && ((HotelDetailFragment) fragment).getHotelId() == hotelId) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no card of hotel " + hotelId);
    }

    /** Drags the list as a finger would until the row is wholly on screen (or tops it), and answers it. */
    public static View row(RecyclerView list, int position) {
        waitFor("row " + position, () -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && holder.itemView.getTop() >= 0
                    && (holder.itemView.getBottom() <= list.getHeight() || holder.itemView.getTop() < 50)) {
                return true;
            }
            boolean above = holder != null ? holder.itemView.getTop() < 0
                    : list.getChildCount() > 0 && list.getChildAdapterPosition(list.getChildAt(0)) > position;
            list.scrollBy(0, above ? -50 : 50);
            return false;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Today plus so many days. */
    public static Calendar later(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return day;
    }

    /** The cell of the day this many days from today, as a date picker under the view shows it; null until the months are built. */
    public static View day(View screen, int fromToday) {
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
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The popup window shown last. */
    public static View popup() {
        PopupWindow window = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window == null ? null : window.getContentView();
    }

    /** Sets the default time zone to one (GMT-12 to GMT+14) whose local time now passes the test; answers the one it replaced. */
    public static TimeZone zoneWhere(Predicate<Calendar> local) {
        TimeZone before = TimeZone.getDefault();
        for (int offset = -12; offset <= 14; offset++) {
            TimeZone zone = TimeZone.getTimeZone(String.format("GMT%+03d:00", offset));
            if (local.test(Calendar.getInstance(zone))) {
                TimeZone.setDefault(zone);
                return before;
            }
        }
        throw new AssertionError("no such time zone");
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first shown text view under the view whose text is this one, or null. */
    public static TextView withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
