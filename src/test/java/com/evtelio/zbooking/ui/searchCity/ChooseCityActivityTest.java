/*
 * Tests ChooseCityActivity under Robolectric. The first test gives the geocoder shadow one address
 * and opens the picker from HomeActivity's address row. It taps the hot city 深圳 to get suggestions
 * and picks one, then checks that home shows it and that the next opening lists it from history
 * with its coordinates. The second test stores one history place and checks that a row view
 * recycled from that place into the clear row clears the history instead of choosing the place.
 */
package com.evtelio.zbooking.ui.searchCity;

import static com.evtelio.zbooking.Screens.handBack;
import static com.evtelio.zbooking.Screens.text;
import static com.evtelio.zbooking.Screens.until;
import static com.evtelio.zbooking.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.search.core.PlatformGeocoder;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.CityModel;
import com.evtelio.zbooking.ResponseModel.SearchMessageModel;
import com.evtelio.zbooking.db.DBAction;
import com.evtelio.zbooking.ui.HomeActivity;
import com.evtelio.zbooking.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ChooseCityActivityTest {

    @Test
    public void aHotCityLeadsToSuggestionsAndTheChoiceGoesHomeAndIntoTheHistory() {
        User.getUser().setAccount("demo@zbooking.example");
        Address place = new Address(Locale.CHINA);
        place.setFeatureName("深圳会展中心");
        place.setLocality("深圳市");
        place.setSubLocality("福田区");
        place.setLatitude(22.5335);
        place.setLongitude(114.0575);
        // The platform geocoder shadow is primed with one address. The suggestion list then shows
        // its feature name along with locality plus sub-locality, 深圳市福田区.
        shadowOf(PlatformGeocoder.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(place));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rl_address).performClick();
        // The Intent that HomeActivity started is reused, so the picker gets the same extras as
        // from the real tap.
        Intent open = shadowOf(home).getNextStartedActivity();
        ChooseCityActivity cities = Robolectric.buildActivity(ChooseCityActivity.class, open).setup().get();
        // Once the 深圳 cell appears, the click goes to the parent of its text view, after which the
        // search field holds 深圳.
        until(() -> withText(cities.findViewById(R.id.gv_city), "深圳") != null);
        ((android.view.View) withText(cities.findViewById(R.id.gv_city), "深圳").getParent()).performClick();
        assertEquals("深圳", text(cities, R.id.edit_search));
        until(() -> withText(cities.findViewById(R.id.lv_cityRecord), "深圳会展中心") != null);
        assertNotNull(withText(cities.findViewById(R.id.lv_cityRecord), "深圳市福田区"));
        ((android.view.View) withText(cities.findViewById(R.id.lv_cityRecord), "深圳会展中心").getParent().getParent()).performClick();

        assertTrue(cities.isFinishing());
        // Once the picker's result is handed back to home, home's address text shows the chosen
        // feature name.
        handBack(home, open, cities);
        assertEquals("深圳会展中心", text(home, R.id.text_address));

        // A fresh picker opened without extras lists the saved place above the clear-history row.
        // Choosing the place returns the stored coordinates.
        ChooseCityActivity again = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        until(() -> withText(again.findViewById(R.id.lv_cityRecord), "深圳会展中心") != null);
        assertNotNull(withText(again.findViewById(R.id.lv_cityRecord), "清空历史记录"));
        ((android.view.View) withText(again.findViewById(R.id.lv_cityRecord), "深圳会展中心").getParent().getParent()).performClick();
        SearchMessageModel chosen = (SearchMessageModel) shadowOf(again).getResultIntent().getSerializableExtra("data_1");
        assertEquals(22.5335, chosen.latitude, 1e-6);
        assertEquals(114.0575, chosen.longitude, 1e-6);
    }

    @Test
    public void theClearRowInAViewOnceShowingAPlaceClearsTheHistoryAndReturnsNothing() {
        User.getUser().setAccount("demo@zbooking.example");
        CityModel place = new CityModel();
        place.name = "深圳会展中心";
        place.city = "深圳市福田区";
        place.latitude = "22.5335";
        place.longitude = "114.0575";
        DBAction.getINSTANCE(RuntimeEnvironment.getApplication()).saveHistory(place);

        ChooseCityActivity cities = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        ListView list = cities.findViewById(R.id.lv_cityRecord);
        // Two rows: the saved place and the clear-history row.
        assertEquals(2, list.getAdapter().getCount());
        // scrolling hands the place's row view to the clear row
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        // Clicking the row layout must not choose the old place, so the picker stays open.
        row.findViewById(R.id.linearLayout).performClick();
        assertFalse(cities.isFinishing());
        // Tapping the name empties both the list and the stored history.
        row.findViewById(R.id.text_city_name).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(DBAction.getINSTANCE(RuntimeEnvironment.getApplication()).findHistoryByUserName().isEmpty());
    }
}
