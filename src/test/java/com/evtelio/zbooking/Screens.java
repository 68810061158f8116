/*
 * Gathers the static helpers that the Robolectric tests build on. A polling wait moves the main
 * looper's clock forward while the app's background threads run in real time. Touch, text and list
 * readers walk the view trees. Builders create accounts, searches, orders and invoice data through
 * the request models and ThreadPoolExecutor calls the app's own screens use. Screens that fill in
 * later go through until, and requests a test makes itself go through call; both fail the test
 * with an AssertionError rather than return a partial result. Server data lives in
 * TestMyApplication.sServer, so anything one helper creates is seen by screens opened later in the
 * same test.
 */
package com.evtelio.zbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.RequestModel.NetWorkRequest;
import com.evtelio.zbooking.RequestModel.OrderConfirmRequestModel;
import com.evtelio.zbooking.RequestModel.OrderListRequestModel;
import com.evtelio.zbooking.ResponseModel.ChargeDetailModel;
import com.evtelio.zbooking.ResponseModel.InvoiceModel;
import com.evtelio.zbooking.ResponseModel.OrderBookingModel;
import com.evtelio.zbooking.ResponseModel.OrderListResponseModel;
import com.evtelio.zbooking.ResponseModel.OrderMessageModel;
import com.evtelio.zbooking.ResponseModel.OrderResponseModel;
import com.evtelio.zbooking.ResponseModel.RoomPolicyPriceModel;
import com.evtelio.zbooking.ResponseModel.SearchMessageModel;
import com.evtelio.zbooking.application.TestMyApplication;
import com.evtelio.zbooking.choicebox.WheelView;
import com.evtelio.zbooking.http.Answer;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.server.StubServer;
import com.evtelio.zbooking.ui.LoginPwdActivity;
import com.evtelio.zbooking.ui.home.SearchResultToMap;
import com.evtelio.zbooking.ui.home.fragment.HotelDetailFragment;
import com.evtelio.zbooking.ui.order.OrderConfirmActivity;
import com.evtelio.zbooking.ui.personal.PersonalCenterActivity;
import com.evtelio.zbooking.ui.personal.Invoice.InvoiceManagerActivity;
import com.evtelio.zbooking.user.NetUser;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.ObjectUtils;
import com.evtelio.zbooking.utils.PwdMd5DESPlus;
import com.evtelio.zbooking.utils.SharePreferenceUtils;
import com.evtelio.zbooking.utils.TimeUtils;

import net.nova123.lib.http.HttpRequestResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * What the tests share: waiting for the app's threads, working and reading the screens, and the accounts, orders and
 * invoices a test starts from, made as the app makes them against the server replacement.
 */
public final class Screens {

    /** The password of the accounts the tests make. */
    public static final String PASSWORD = "secret1";

    /**
     * Private, so the class serves only as a holder of static helpers.
     */
    private Screens() {
    }

    // Waiting: the pool, Volley and the server are real threads; the main looper runs only when a test idles it.

    /** Runs the main looper (50 ms of its clock a step, short pauses for the other threads) until the condition holds. */
    public static void until(BooleanSupplier condition) {
        // Passes no repeat action, so this wait only polls.
        until(condition, null);
    }

    /** The same, doing again (a refresh the user repeats) every half second while the condition does not hold. */
    public static void until(BooleanSupplier condition, Runnable again) {
        // The 20-second deadline is wall-clock time, separate from the looper's clock, which this
        // loop moves on its own.
        long end = System.currentTimeMillis() + 20000;
        // The counter starts at 1, so the first repeat comes at pass 25 and not on the first pass.
        for (int i = 1; ; i++) {
            // Each pass moves the paused main looper 50 ms forward and runs the messages and
            // delayed callbacks that fall due. This is how results that other threads post to the
            // main thread get handled.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // The condition is read only after idling, so even a condition that is already true
            // costs one 50 ms step.
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that turns true on the
            // last pass still succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen never got there");
            }
            try {
                // The real sleep gives the background threads time to work; the looper's clock
                // does not move during it.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // A pass takes at least 20 ms of real sleep, so 25 passes come to roughly half a
            // second of real time and 1250 ms of looper time. Repeats run at passes 25, 50, 75 and
            // so on, until the condition holds or the deadline passes.
            if (again != null && i % 25 == 0) {
                again.run();
            }
        }
    }

    /** Waits for the next screen the activity (or the application) starts. */
    public static Intent next(ContextWrapper from) {
        // Shadow.extract serves activities and the application alike, since both are
        // ContextWrappers.
        ShadowContextWrapper shadow = Shadow.extract(from);
        // A one-element array lets the lambda store the intent it found, because a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call waits for one start
        // and leaves later starts for later calls.
        until(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        return started[0];
    }

    /** Opens the screen the intent starts, which must be of that type. */
    public static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Comparing class names makes a wrong screen fail with both names shown, rather than with
        // a cast error further on.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume and makes it visible before it
        // is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands what the screen finished with back to the one that started it with the intent, as the platform does. */
    public static void handBack(Activity opener, Intent started, Activity screen) {
        // Reads the code and data the screen passed to setResult and delivers them to the opener's
        // onActivityResult for the request that started the intent. The screen does not have to
        // have finished.
        shadowOf(opener).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    // Working and reading a screen.

    /** A finger tap: down and up on the view, which a disabled view ignores. */
    public static void tap(View view) {
        // The point (1,1) lies just inside the top left corner, so the tap lands within any view
        // wider and taller than one pixel.
        tap(view, 1, 1);
    }

    /** A finger tap at that point of the view. */
    public static void tap(View view, float x, float y) {
        // Both events share one down time, and the up comes 50 ms later, well under the platform's
        // long-press timeout, so the view sees a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs what the up event posted to the main looper, such as the click a view performs
        // after its finger is lifted.
        ShadowLooper.idleMainLooper();
    }

    /** The text of the text view, or null for no view. */
    public static String text(View view) {
        // The cast fails for a view that is not a TextView; buttons and edit texts pass because
        // both extend TextView.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /**
     * Null when the parent has no view with that id.
     */
    public static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    public static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped together with everything under it, even children that
        // are marked visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so a blank field adds no entry and the positions in the list
        // shift.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The walk is depth-first with the parent before its children, so the list follows the
        // layout. For example, a row holding a title and then a price gives the title, then the
        // price.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first shown text view under the view whose text is this one, or null. */
    public static TextView withText(View view, String text) {
        // Uses the same visibility rule as collect, so a text inside a hidden group is never
        // found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only an exact match on the whole text counts; partial text and hints do not.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                // The first match in depth-first order wins, even when a later view holds the same
                // text.
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the popup window on show holds, or null while none shows. */
    public static View popup() {
        // The latest popup window is the one shown last, so once it is closed this gives null,
        // even if an earlier popup is still open.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window != null && window.isShowing() ? window.getContentView() : null;
    }

    /** A view in the popup window on show, or null while none shows. */
    public static View popup(int id) {
        // Reads popup() twice; both reads see the same window unless something runs in between.
        return popup() == null ? null : popup().findViewById(id);
    }

    /** Taps the row of the list in the popup window on show. */
    public static void pick(int row) {
        // Expects the showing popup to hold a list with id listview_send; with no popup showing,
        // the next line throws a NullPointerException.
        ListView list = (ListView) popup(R.id.listview_send);
        // Builds a fresh row view from the adapter and clicks it, so only a click listener set on
        // the row view itself reacts; the list is not involved.
        list.getAdapter().getView(row, null, list).performClick();
    }

    /** The texts of each row the list's adapter holds (each row's text views in order, joined by " "); none for no list. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A null list, or a list without an adapter, gives an empty result.
        ListAdapter adapter = list == null ? null : list.getAdapter();
        // Covers every adapter position, including rows scrolled off screen and any header or
        // footer a wrapping adapter adds.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // For example, a row showing "A" and then "B" gives "A B", and a row with no text
            // shown gives "".
            rows.add(String.join(" ", texts(adapter.getView(i, null, list))));
        }
        return rows;
    }

    /** The texts of that view in each row the list shows. */
    public static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // Unlike rows(ListView), this reads only the row views the list has laid out now, and it
        // skips rows that have no view with that id.
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i).findViewById(id);
            if (cell != null) {
                texts.add(text(cell));
            }
        }
        return texts;
    }

    /** Taps the load-more footer of the list. */
    public static void loadMore(ListView list) {
        // Takes the footer to be the last adapter position and clicks the footer's first child; a
        // list without such a footer fails with an index or cast error.
        ListAdapter adapter = list.getAdapter();
        ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0).performClick();
    }

    /** Drags the list as a finger would until the row is wholly on screen (or tops it), and answers it. */
    public static View row(RecyclerView list, int position) {
        // Each pass scrolls 50 pixels at most, and until idles the looper between passes, so
        // layout keeps up with the scroll.
        until(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            // Accepts the row when its top is on screen and either its bottom fits as well or its
            // top is within 50 pixels of the list's top. The second case lets a row taller than
            // the list stop the scrolling.
            if (holder != null && holder.itemView.getTop() >= 0
                    && (holder.itemView.getBottom() <= list.getHeight() || holder.itemView.getTop() < 50)) {
                return true;
            }
            // When the row is laid out, a top above 0 means scroll up. When it is not, the first
            // child's position decides: a target of 2 with position 7 showing first scrolls up by
            // 50. An empty list scrolls down.
            boolean above = holder != null ? holder.itemView.getTop() < 0
                    : list.getChildCount() > 0 && list.getChildAdapterPosition(list.getChildAt(0)) > position;
            list.scrollBy(0, above ? -50 : 50);
            return false;
        });
        // Looked up again, because the holder found inside the lambda is not kept.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // Days.

    /** Today plus so many days. */
    public static Calendar later(int days) {
        // Uses the default time zone at the time of the call, so zoneWhere changes which day
        // counts as today.
        Calendar day = Calendar.getInstance();
        // Calendar.add carries over into the next month and year, so adding 40 days late in a
        // month lands in a later month.
        day.add(Calendar.DATE, days);
        return day;
    }

    /** Today plus so many days as the app and the server write a date (yyyy-MM-dd). */
    public static String date(int fromToday) {
        // Formats through the app's own TimeUtils, so the string matches what the screens write.
        return TimeUtils.getTimeByFormatYMD(later(fromToday).getTime());
    }

    /** The cell of the day this many days from today, as a date picker under the view shows it; null until the months are built. */
    public static View day(View screen, int fromToday) {
        Calendar day = later(fromToday);
        Calendar now = Calendar.getInstance();
        LinearLayout months = screen.findViewById(R.id.linear_monthviews);
        // Counts whole months between the two dates, years included. For example, today in
        // December and the day in the next February give 1*12 + 1 - 11 = 2, the third month view.
        int month = (day.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - now.get(Calendar.MONTH);
        // Gives null for a month the picker has not built yet, so a caller can wait for the cell
        // with until.
        if (months.getChildCount() <= month) {
            return null;
        }
        LinearLayout rows = months.getChildAt(month).findViewById(R.id.linear_dates);
        // Today's cell shows that label in place of its number; other days match their day of
        // month with no leading zero, such as "7".
        String label = fromToday == 0 ? "今天" : String.valueOf(day.get(Calendar.DAY_OF_MONTH));
        for (int r = 0; r < rows.getChildCount(); r++) {
            LinearLayout row = (LinearLayout) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                // Each cell is a LinearLayout whose second child is the radio button holding the
                // label; the cell itself is returned, not the button.
                RadioButton box = (RadioButton) ((LinearLayout) row.getChildAt(c)).getChildAt(1);
                if (box.getVisibility() == View.VISIBLE && label.equals(box.getText().toString())) {
                    return row.getChildAt(c);
                }
            }
        }
        // Reached when the month view exists but holds no visible cell with that label.
        throw new AssertionError("no cell for " + label);
    }

    /** Sets the default time zone to one (GMT-12 to GMT+14) whose local time now passes the test; answers the one it replaced. */
    public static TimeZone zoneWhere(Predicate<Calendar> local) {
        // Returned so the caller can put it back, because setDefault changes the zone for the
        // whole JVM.
        TimeZone before = TimeZone.getDefault();
        // Tries whole-hour offsets only, from west to east, and the first one that passes wins.
        for (int offset = -12; offset <= 14; offset++) {
            // %+03d always writes a sign and two digits: -5 gives "GMT-05:00" and 8 gives
            // "GMT+08:00".
            TimeZone zone = TimeZone.getTimeZone(String.format("GMT%+03d:00", offset));
            // The predicate sees the current moment in the candidate zone, so it can ask for a
            // local hour or date that only some zones have right now.
            if (local.test(Calendar.getInstance(zone))) {
                TimeZone.setDefault(zone);
                return before;
            }
        }
        // Thrown only when no offset from -12 to 14 passes the predicate at this moment.
        throw new AssertionError("no such time zone");
    }

    // The server and the calls a test makes itself.

    public static StubServer server() {
        // A static field on the test application, so every helper here works against the same
        // server.
        return TestMyApplication.sServer;
    }

    /** Makes the pool call with an Answer, waits for it and answers what the call succeeded with. */
    public static Object call(Consumer<Answer> call) {
        // A fresh Answer for each call, so a result left over from an earlier call cannot be read.
        Answer answer = new Answer();
        call.accept(answer);
        try {
            // Blocks the test thread inside Answer.await; the main looper is not idled while it
            // waits.
            answer.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // On failure, the message is the value the call produced, so the error itself appears in
        // the test output.
        assertTrue(String.valueOf(answer.value), answer.succeeded);
        return answer.value;
    }

    /** What the server answers at the address (a picture, a file), fetched as an image loader or a download does. */
    public static byte[] fetch(String url) throws IOException {
        // Opens a real connection to the URL; try-with-resources closes the stream even when
        // reading fails.
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole body into memory at once.
            return in.readAllBytes();
        }
    }

    /** Sets the pool's time of the last e-mail or SMS code ("emailTime", "phoneTime") so many seconds back; answers it. */
    public static long codeSent(String field, int secondsAgo) throws Exception {
        // getDeclaredField throws NoSuchFieldException for any other name, and setAccessible lets
        // the write through whatever access the field declares.
        Field last = ThreadPoolExecutor.class.getDeclaredField(field);
        last.setAccessible(true);
        // The L suffix makes the product a long. For example, 60 seconds back is now minus 60000
        // ms.
        long sent = System.currentTimeMillis() - secondsAgo * 1000L;
        // Writes to the instance getINSTANCE returns, so every later code request in the same run
        // sees the changed time.
        last.setLong(ThreadPoolExecutor.getINSTANCE(), sent);
        return sent;
    }

    // Accounts.

    public static String newEmail() {
        // nanoTime gives a different address on each call within a run, so tests that share the
        // server never collide on an account.
        return "user" + System.nanoTime() + "@zbooking.example";
    }

    public static String encrypt(String password) {
        try {
            // Checked exceptions from the encryption are rethrown unchecked, so callers and
            // lambdas need no throws clause.
            return new PwdMd5DESPlus().encrypt(password);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A new account on the server with the tests' password, not signed in. */
    public static JSONObject account() {
        // The server keeps the encrypted form, the same value signIn later puts in user.password.
        return server().accounts.add(newEmail(), encrypt(PASSWORD));
    }

    /** A new account (with a name and a verified phone when complete), saved on the device and signed in as the app does. */
    public static JSONObject signIn(boolean complete) {
        JSONObject account = account();
        // These fields are written into the object that add returned, which is what the caller
        // gets back.
        if (complete) {
            account.put("firstName", "小明");
            account.put("lastName", "王");
            account.put("phone", "13912345678");
            account.put("phoneVerify", "1");
        }
        NetUser user = new NetUser();
        user.username = account.getString("email");
        user.password = encrypt(PASSWORD);
        user.hasPersonalMessage = complete;
        // Saved on the device before the login call, so screens opened afterwards find a stored
        // user.
        SharePreferenceUtils.saveUserInfo(RuntimeEnvironment.getApplication(), user);
        // Waits for the login call to succeed, so the test fails here if the server rejects the
        // account.
        call(answer -> ThreadPoolExecutor.getINSTANCE().login(1, user, answer));
        return account;
    }

    /** The password screen opened for the address, the password typed and 登录 tapped. */
    public static LoginPwdActivity logIn(String email, String password) {
        // The "data_1" extra carries the address the screen logs in with.
        LoginPwdActivity screen = Robolectric.buildActivity(LoginPwdActivity.class, new Intent().putExtra("data_1", email)).setup().get();
        ((EditText) screen.findViewById(R.id.edit_pwd)).setText(password);
        // performClick runs the listener and returns without waiting for the request; callers wait
        // for the outcome with until.
        screen.findViewById(R.id.btn_login).performClick();
        return screen;
    }

    /** The signed-in user as Home leaves it: name and phone, verified or not. */
    public static void homeUser(boolean phoneVerified) {
        // Only this in-memory User changes; nothing is sent to the server.
        User user = User.getUser();
        user.setUsername("王 小明");
        user.setPhone("13912345678");
        user.setPhoneVerify(phoneVerified ? 1 : 0);
    }

    /** A picture as a camera, a gallery or the crop app writes it. */
    public static byte[] writePicture(File file, int color) throws IOException {
        // A single-colour 8 by 8 bitmap keeps the file small, and the colour lets tests tell
        // pictures apart by their bytes.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compressed as JPEG at quality 90; the bytes returned are exactly the bytes written to
        // the file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Creates missing parent folders; the result of mkdirs is ignored because it is also false
        // when the folders already exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream written = new FileOutputStream(file)) {
            written.write(out.toByteArray());
        }
        return out.toByteArray();
    }

    /** Answers the crop the screen asked for as the crop app does: the square picture at its EXTRA_OUTPUT. */
    public static byte[] crop(Activity screen, int color) throws IOException {
        // Takes and removes the latest intent started for a result, which has to be the crop
        // request.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Writes to the file path of the Uri in the request's EXTRA_OUTPUT.
        byte[] cropped = writePicture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), color);
        // Sends RESULT_OK with an empty intent, so the screen has to read the picture from its own
        // output file.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        return cropped;
    }

    // Hotels.

    /** The results screen of a search at this point, for the nights from today + firstNight, once its cards are there. */
    public static SearchResultToMap results(double latitude, double longitude, int firstNight, int nights) {
        return results(latitude, longitude, firstNight, nights, false);
    }

    /** The same, with the user's preferences or without, as Home's check box chooses. */
    public static SearchResultToMap results(double latitude, double longitude, int firstNight, int nights, boolean fromPreference) {
        SearchMessageModel model = new SearchMessageModel();
        model.address = "搜索点";
        model.latitude = latitude;
        model.longitude = longitude;
        model.fromPreference = fromPreference;
        // With firstNight 1 and nights 2, the stay runs from tomorrow to three days from now.
        model.startDate = later(firstNight).getTime();
        model.endDate = later(firstNight + nights).getTime();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultToMap.class).putExtra("data", model);
        SearchResultToMap map = Robolectric.buildActivity(SearchResultToMap.class, intent).setup().get();
        // Waits until the pager has at least one child view, that is, until the search answer has
        // arrived and cards have been built.
        until(() -> ((ViewPager) map.findViewById(R.id.viewPager)).getChildCount() > 0);
        return map;
    }

    /** The shown detail card of the hotel. */
    public static View card(FragmentActivity screen, long hotelId) {
        // Looks only at the fragments the activity's manager holds at this moment.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HotelDetailFragment && ((HotelDetailFragment) fragment).getHotelId() == hotelId) {
                // getView is null for a fragment whose view has not been created.
                return fragment.getView();
            }
        }
        throw new AssertionError("no card of hotel " + hotelId);
    }

    /** The server's nights of the stay: date, saleBasePrice, vacancies. */
    public static JSONArray nights(long planId, int firstNight, int nights) throws Exception {
        // The end date is the check-out day: firstNight 0 and nights 2 ask for today through two
        // days from now.
        return server().hotels.nights(planId, date(firstNight), date(firstNight + nights));
    }

    // Orders.

    /** The order confirm screen's intent for the plan, as the hotel detail's "book now" makes it. */
    public static Intent booking(long planId, int firstNight, int nights) throws Exception {
        // The plan's JSON carries "hotel" and "room" objects, which the fields below are read
        // from.
        JSONObject found = server().hotels.findPlan(planId);
        OrderBookingModel model = new OrderBookingModel();
        model.hotelId = found.getJSONObject("hotel").getString("id");
        model.hotelName = found.getJSONObject("hotel").getString("name");
        model.roomPolicyId = String.valueOf(planId);
        model.checkIn = date(firstNight);
        model.checkOut = date(firstNight + nights);
        model.daysNum = String.valueOf(nights);
        model.roomType = found.getJSONObject("room").getString("roomTypeName");
        model.breakfast = "无早";
        model.roomNum = "1";
        model.cancelReason = found.getJSONObject("hotel").getString("cancel");
        model.detailModelPrice = new ChargeDetailModel();
        model.detailModelPrice.roomType = model.roomType;
        model.detailModelPrice.breakfast = model.breakfast;
        model.detailModelPrice.roomPolicyPrice = new ArrayList<>();
        // Summed as a float. For example, two nights at 328 give 656.0, and its string form
        // "656.0" becomes totalPrice.
        float total = 0;
        for (Object o : nights(planId, firstNight, nights)) {
            RoomPolicyPriceModel price = new RoomPolicyPriceModel();
            price.time = ((JSONObject) o).getString("date");
            // Turning a float into a string keeps a decimal, so 328 becomes "328.0", just as the
            // total does.
            price.price = ((JSONObject) o).getFloatValue("saleBasePrice") + "";
            model.detailModelPrice.roomPolicyPrice.add(price);
            total += ((JSONObject) o).getFloatValue("saleBasePrice");
        }
        // The same string goes on both models, so the screen's total and the price details agree.
        model.totalPrice = total + "";
        model.detailModelPrice.totalPrice = model.totalPrice;
        return new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class).putExtra("data", model);
    }

    /** An order of the signed-in user made as the confirm screen makes it (one room a guest, Alipay); unpaid. */
    public static OrderResponseModel order(long planId, int firstNight, int nights, String... guests) {
        OrderConfirmRequestModel model = new OrderConfirmRequestModel();
        model.roomPolicyId = String.valueOf(planId);
        model.checkIn = date(firstNight);
        model.checkOut = date(firstNight + nights);
        // One room per guest, so three guests give roomNum "3". guests must not be empty, because
        // guests[0] is read.
        model.roomNum = String.valueOf(guests.length);
        model.guest = guests[0];
        model.guests = guests;
        model.mobile = "13912345678";
        model.payChannelId = "2";
        // Cast to OrderResponseModel, the value that orderSure succeeds with.
        return (OrderResponseModel) call(answer -> ThreadPoolExecutor.getINSTANCE().orderSure(1, model, answer));
    }

    /** The order paid (the payment provider's notice) and confirmed by the hotel: status 6. */
    public static OrderResponseModel confirmed(long planId, int firstNight, int nights, String guest) throws Exception {
        OrderResponseModel order = order(planId, firstNight, nights, guest);
        // Both changes go straight to the server without the app, and payment comes first, then
        // the hotel's confirmation.
        server().orders.markPaid(order.orderNo);
        server().orders.confirm(order.orderNo);
        return order;
    }

    /** The order made and cancelled as the order's detail cancels it. */
    public static OrderResponseModel cancelled(long planId, int firstNight, int nights, String guest) {
        OrderResponseModel order = order(planId, firstNight, nights, guest);
        // The cancel call takes orderId, not orderNo, and waits until it succeeds.
        call(answer -> ThreadPoolExecutor.getINSTANCE().orderCancel(1, order.orderId, answer));
        return order;
    }

    /** The signed-in user's orders as the app's list call reads them (page 1: those to come, then the others). */
    public static List<OrderMessageModel> orders() {
        OrderListRequestModel page = new OrderListRequestModel();
        // Reads page 1 with 10 orders per page, so any order beyond that page is missing from the
        // result.
        page.pn = 1;
        page.ps = 10;
        OrderListResponseModel answer = (OrderListResponseModel) call(a -> ThreadPoolExecutor.getINSTANCE().orderList(1, page, a));
        // Copies notravelList before adding historyList, so the response's own lists stay
        // unchanged.
        List<OrderMessageModel> all = new ArrayList<>(answer.notravelList);
        all.addAll(answer.historyList);
        return all;
    }

    /** The personal centre's order list (its rows, without the pull-down header and the load-more footer), or null before it has one. */
    private static BaseAdapter orderRows(PersonalCenterActivity centre) {
        ListView list = centre.findViewById(R.id.listView_order);
        // Unwrapping drops the header and the footer, so position 0 is the first order.
        return list.getAdapter() == null ? null : (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    public static int orderCount(PersonalCenterActivity centre) {
        // Returns 0 while no adapter is set, so until can poll this from the moment the screen is
        // created.
        return orderRows(centre) == null ? 0 : orderRows(centre).getCount();
    }

    public static View orderRow(PersonalCenterActivity centre, int position) {
        // Builds a fresh view for the position instead of reading a child that is on screen.
        return orderRows(centre).getView(position, null, centre.findViewById(R.id.listView_order));
    }

    /** Opens the personal centre, waits for its rows and taps the order's row: its detail popup. */
    public static PersonalCenterActivity openOrder(int rows, int position) {
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // Waits for exactly that many rows, so a wrong count times out after 20 seconds instead of
        // passing early.
        until(() -> orderCount(centre) == rows);
        orderRow(centre, position).performClick();
        // The popup's status view appearing shows that the detail popup has opened.
        until(() -> popup(R.id.text_status_top) != null);
        return centre;
    }

    // Invoices.

    /** Adds a title and an address for the signed-in user as the title and address screens send them. */
    public static void titleAndAddress(String title, String receiver, String street) {
        NetWorkRequest add = new NetWorkRequest();
        add.method = 2;
        add.url = "zbooking/userinvoice/addTitle";
        // The title is sent as URL parameters, while the address below is sent as a JSON body.
        add.parmasStr = ObjectUtils.objectToUrlParam("title", title);
        send(add);
        InvoiceModel address = new InvoiceModel();
        address.receiver = receiver;
        address.phone = "13812345678";
        address.cityId = "440300";
        address.areaId = "440305";
        address.address = street;
        // Reuses the same request object; method, url and body are all overwritten before the
        // second send.
        add.method = 1;
        add.url = "zbooking/userinvoice/addAddress";
        add.parmasStr = ObjectUtils.objectToJson(address);
        send(add);
    }

    private static void send(NetWorkRequest request) {
        Object sent = call(answer -> ThreadPoolExecutor.getINSTANCE().netWorkRequest(1, answer, request));
        // Any result code other than 200 fails the test here.
        assertEquals(200, ((HttpRequestResult) sent).getCode());
    }

    /** Hands the user's order to the invoices part as the orders part does: its order detail. */
    public static JSONObject invoiceOrder(int uid, String orderNo, String hotel, int status) {
        JSONObject info = new JSONObject();
        // The id is orderNo without its first character: "A123" gives "123".
        info.put("id", orderNo.substring(1));
        info.put("orderNo", orderNo);
        info.put("orderStatus", status);
        info.put("payAmount", "656.0");
        info.put("startTime", "2016-03-05");
        info.put("endTime", "2016-03-07");
        info.put("days", "2");
        info.put("roomNights", "2");
        info.put("invoiceStatus", 0);
        JSONObject detail = new JSONObject();
        detail.put("orderInfo", info);
        // fluentPut returns its object, so each nested object is built in one expression.
        detail.put("hotelInfo", new JSONObject().fluentPut("name", hotel).fluentPut("pic", ""));
        detail.put("roomInfo", new JSONObject().fluentPut("name", "豪华大床房"));
        // Stored on the server under uid, so the invoice screens of that user find it.
        server().invoices.putOrder(uid, detail);
        return detail;
    }

    /**
     * Opens the invoice form (ticking "need an invoice" when order confirm opens it), waits for its defaults (the title
     * given, an address with it, a delivery method) and taps 提交.
     */
    public static InvoiceManagerActivity submitInvoice(Intent open, String title) {
        InvoiceManagerActivity form = Robolectric.buildActivity(InvoiceManagerActivity.class, open).setup().get();
        // The "data" extra names the screen that opened the form; only when it is
        // OrderConfirmActivity is the box ticked.
        if ("OrderConfirmActivity".equals(open.getStringExtra("data"))) {
            form.findViewById(R.id.check_need).performClick();
        }
        // Waits for three things: the heading shows the title, a delivery method is set, and the
        // address is empty exactly when the title is. With a title given, an address therefore has
        // to be loaded first.
        until(() -> title.equals(text(form, R.id.text_head)) && !text(form, R.id.text_sendType).isEmpty()
                && text(form, R.id.text_address).isEmpty() == title.isEmpty());
        // Clicked only once the defaults are in, so the form submits what it loaded.
        form.findViewById(R.id.textView).performClick();
        return form;
    }

    /** The area wheel of the region picker on show. */
    public static WheelView area() {
        // Null while no popup is showing.
        return (WheelView) popup(R.id.wheelcity_ccity);
    }

    /** Turns the wheel to that item; false while the wheel has no such item yet. */
    public static boolean turn(WheelView wheel, int item) {
        // Reading the item back tells whether the wheel accepted the index, so a test can wait
        // with until(() -> turn(wheel, item)).
        wheel.setCurrentItem(item);
        return wheel.getCurrentItem() == item;
    }
}
