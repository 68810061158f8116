/*
 * Drives the home screen end to end under Robolectric, against the app's own sign-in and data
 * calls. A user saved in preferences lets the screen sign in and load the hot cities on start. A
 * shadowed GPS fix and geocoder address then fill the address field. The search and avatar taps
 * start the result map and the personal centre, and two back presses leave. A second test pins the
 * default stay: check-in is today when the clock reads 9 and tomorrow when it reads 15, and
 * check-out is always one night later.
 */
package com.evtelio.zbooking.ui;

import static com.evtelio.zbooking.Screens.encrypt;
import static com.evtelio.zbooking.Screens.later;
import static com.evtelio.zbooking.Screens.text;
import static com.evtelio.zbooking.Screens.until;
import static com.evtelio.zbooking.Screens.zoneWhere;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.SearchMessageModel;
import com.evtelio.zbooking.ui.home.SearchResultToMap;
import com.evtelio.zbooking.ui.personal.PersonalCenterActivity;
import com.evtelio.zbooking.user.NetUser;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.SharePreferenceUtils;
import com.evtelio.zbooking.utils.TimeUtils;
import com.baidu.mapapi.search.core.PlatformGeocoder;

import net.nova123.lib.http.HttpConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void homeSignsInLoadsHotCitiesLocatesAndSearches() throws Exception {
        // The credentials are stored before the activity is built, so the sign-in it runs on start
        // finds an account; the password is kept in the form encrypt gives, which is also how the
        // login screen saves it.
        Context app = RuntimeEnvironment.getApplication();
        NetUser saved = new NetUser();
        saved.username = "demo@zbooking.example";
        saved.password = encrypt("demo123");
        SharePreferenceUtils.saveUserInfo(app, saved);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The hot cities arrive asynchronously, so the assertions wait for the response; a
        // non-null auth token afterwards shows the sign-in itself succeeded.
        until(() -> User.getUser().getCityHotResponseModel() != null);
        assertNotNull(HttpConfig.getDefaultConfig().getAuth_token());
        assertEquals("北京市", User.getUser().getCityHotResponseModel().resultList.get(0).city);

        // The last known GPS fix has to be in place before the location tap below, which is what
        // reads it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5431);
        fix.setLongitude(114.0579);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setLocality("深圳市");
        address.setSubLocality("福田区");
        address.setThoroughfare("深南大道");
        address.setSubThoroughfare("6008号");
        // The shadowed geocoder answers the reverse lookup with this one address. The expected
        // field text is sub-locality + thoroughfare + sub-thoroughfare, without the locality; the
        // locality instead becomes the search model's city.
        shadowOf(PlatformGeocoder.geocoder(app)).setFromLocation(Collections.singletonList(address));
        home.findViewById(R.id.img_location).performClick();
        until(() -> "福田区深南大道6008号".equals(text(home, R.id.text_address)));

        ((CheckBox) home.findViewById(R.id.cb_preference)).setChecked(false);
        // The preference box is cleared first, so the model sent must carry fromPreference false.
        home.findViewById(R.id.btn_search).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchResultToMap.class.getName(), search.getComponent().getClassName());
        SearchMessageModel model = (SearchMessageModel) search.getSerializableExtra("data");
        assertEquals("深圳市", model.city);
        // The latitude comes straight from the GPS fix set above, compared within 1e-6.
        assertEquals(22.5431, model.latitude, 1e-6);
        assertFalse(model.fromPreference);

        home.findViewById(R.id.img_right).performClick();
        assertEquals(PersonalCenterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The first back press only shows the exit toast and keeps the activity; only the second
        // one finishes it.
        home.onBackPressed();
        assertEquals(home.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theDefaultStayStartsTodayBeforeNoonAndTomorrowAfterNoon() {
        // At 9 o'clock the first night is today (0 days later); at 15 o'clock it is tomorrow (1
        // day later).
        assertDefaultStay(9, 0);
        assertDefaultStay(15, 1);
    }

    private static void assertDefaultStay(int hour, int firstNight) {
        // zoneWhere yields a time zone for the hour asked; the activity is built after it so that
        // it reads the clock under that zone.
        TimeZone zone = zoneWhere(c -> c.get(Calendar.HOUR_OF_DAY) == hour);
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            Date start = later(firstNight).getTime();
            // The expected text is built with the same TimeUtils calls the screen uses (date, a
            // space, then the weekday), so the test holds whatever the format is.
            assertEquals(TimeUtils.getTimeStrByFormat(home, start) + " " + TimeUtils.getWeekStr(start), text(home, R.id.text_startDate));
            Date end = later(firstNight + 1).getTime();
            assertEquals(TimeUtils.getTimeStrByFormat(home, end) + " " + TimeUtils.getWeekStr(end), text(home, R.id.text_endDate));
        } finally {
            // Runs whether or not the assertions pass, setting the default zone to the one
            // zoneWhere returned.
            TimeZone.setDefault(zone);
        }
    }
}
