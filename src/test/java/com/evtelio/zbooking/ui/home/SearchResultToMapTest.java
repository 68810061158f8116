/*
 * Tests the search result map, where the hotels show as pages of a ViewPager and as markers on a
 * Baidu MapView. Tapping a marker moves the pager to that hotel, and the filter popup runs a new
 * search. Choosing a place through ChooseCityActivity searches there, and a place with no hotels
 * shows the empty message and a toast. Opened without a search, the address field leads to the
 * city list and a long press on the map searches at that point.
 */
package com.evtelio.zbooking.ui.home;

import static com.evtelio.zbooking.Screens.handBack;
import static com.evtelio.zbooking.Screens.popup;
import static com.evtelio.zbooking.Screens.results;
import static com.evtelio.zbooking.Screens.tap;
import static com.evtelio.zbooking.Screens.text;
import static com.evtelio.zbooking.Screens.texts;
import static com.evtelio.zbooking.Screens.until;
import static com.evtelio.zbooking.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Address;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlatformGeocoder;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ui.searchCity.ChooseCityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** A wide screen, so that the map shows the markers of hotels kilometres apart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w3200dp-h1200dp-mdpi")
public class SearchResultToMapTest {

    @Test
    public void theHotelsShowAsCardsAndMarkersAndTheFilterSearchesAgain() {
        SearchResultToMap map = results(22.5431, 114.0579, 0, 1);
        ViewPager pager = map.findViewById(R.id.viewPager);
        // The search at this point returns three hotels, one page each.
        assertEquals(3, pager.getAdapter().getCount());
        until(() -> texts(pager).contains("深圳会展中心酒店"));

        tapMarker(map, 22.5480, 114.1200);
        // The marker at this position belongs to the hotel on page 1.
        assertEquals(1, pager.getCurrentItem());
        until(() -> texts(pager.getChildAt(1)).contains("深圳东门快捷酒店"));

        map.findViewById(R.id.btn_screening).performClick();
        View filter = popup();
        // Choosing the 600 price option and confirming narrows the results to a single hotel.
        filter.findViewById(R.id.rb_600).performClick();
        filter.findViewById(R.id.ll_yes).performClick();
        until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        until(() -> texts(pager).contains("深圳科技园商务酒店"));
    }

    @Test
    public void anotherCitySearchesAgainAndNoHotelShowsTheEmptyState() {
        SearchResultToMap map = results(22.5431, 114.0579, 0, 1);
        ViewPager pager = map.findViewById(R.id.viewPager);

        chooseCity(map, "王府井", 39.9149, 116.4109);
        // The adapter is replaced by the new search, so it may be null between searches; two
        // hotels are found here.
        until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        until(() -> texts(pager).contains("北京王府井大酒店"));

        chooseCity(map, "西湖", 30.25, 120.15);
        until(() -> map.findViewById(R.id.tv_message).getVisibility() == View.VISIBLE);
        assertEquals("当前位置的酒店暂未开放，敬请期待！", text(map, R.id.tv_message));
        // An empty result shows both the message on the map and the toast, and leaves no pages.
        assertEquals("没有搜索到酒店", ShadowToast.getTextOfLatestToast());
        assertTrue(pager.getAdapter() == null || pager.getAdapter().getCount() == 0);
    }

    @Test
    public void withNoSearchTheAddressFieldOpensTheCitiesAndALongPressSearchesThere() {
        // An intent with no extras means no search has been made.
        SearchResultToMap map = Robolectric.buildActivity(SearchResultToMap.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchResultToMap.class)).setup().get();
        map.findViewById(R.id.ev_cureent_local).performClick();
        assertEquals(ChooseCityActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        MapView view = map.findViewById(R.id.bmapView);
        long now = SystemClock.uptimeMillis();
        // The down and the up at the same point, one second apart, with the looper idled in
        // between, form a long press; the up's event time now + 1000 matches the idled second.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 100, 100, 0));
        ViewPager pager = map.findViewById(R.id.viewPager);
        // Any non-empty result shows the long press started a search.
        until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
    }

    /** The place field opens the city screen; its one suggestion is chosen there. */
    private static void chooseCity(SearchResultToMap map, String place, double latitude, double longitude) {
        Address address = new Address(Locale.CHINA);
        address.setFeatureName(place);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        // The geocoder shadow answers the city screen's lookup with this single address.
        shadowOf(PlatformGeocoder.geocoder(map)).setFromLocation(Collections.singletonList(address));
        map.findViewById(R.id.ev_cureent_local).performClick();
        Intent open = shadowOf(map).getNextStartedActivity();
        ChooseCityActivity cities = Robolectric.buildActivity(ChooseCityActivity.class, open).setup().get();
        View list = cities.findViewById(R.id.lv_cityRecord);
        until(() -> withText(list, place) != null);
        ((View) withText(list, place).getParent().getParent()).performClick();
        // handBack delivers the city screen's result to the map as the answer to the intent it
        // started.
        handBack(map, open, cities);
    }

    /** A finger tap on the hotel marker at this point (its icon hangs below the point). */
    private static void tapMarker(SearchResultToMap map, double latitude, double longitude) {
        // Two seconds of idling lets pending main-looper work run before the marker's screen point
        // is computed.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        MapView view = map.findViewById(R.id.bmapView);
        Point point = view.getMap().getProjection().toScreenLocation(new LatLng(latitude, longitude));
        int height = BitmapFactory.decodeResource(map.getResources(), R.mipmap.home_other_hotel).getHeight();
        // The icon hangs below its point, so the tap goes 1.5 icon heights lower; with a 40 px
        // icon that is 60 px below the point.
        tap(view, point.x, point.y + height * 1.5f);
        // The looper is idled after the tap so that its effect on the pager is handled before the
        // caller asserts.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }
}
