/*
 * Tests two features of the home search. The first is the "with my preferences" mode: preferences
 * are saved through ThreadPoolExecutor's setPreference, and a preference search then finds only
 * matching hotels. On the home screen the hint stays visible and the search goes without
 * preferences until some are set and the screen resumes. The second is the stayed-before mark on
 * result cards: an order that was not cancelled shows it, while a cancelled one does not.
 */
package com.evtelio.zbooking.ui.home;

import static com.evtelio.zbooking.Screens.call;
import static com.evtelio.zbooking.Screens.cancelled;
import static com.evtelio.zbooking.Screens.card;
import static com.evtelio.zbooking.Screens.order;
import static com.evtelio.zbooking.Screens.results;
import static com.evtelio.zbooking.Screens.signIn;
import static com.evtelio.zbooking.Screens.texts;
import static com.evtelio.zbooking.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.SearchMessageModel;
import com.evtelio.zbooking.ui.HomeActivity;
import com.evtelio.zbooking.http.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Home's search "with my preferences", and the hotels the user has stayed at. A wide screen, as the results test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w3200dp-h1200dp-mdpi")
public class SearchPreferencesAndStaysTest {

    @Test
    public void withMyPreferencesOnlyHotelsOfTheSavedBedTypeAndPriceBandAreFound() throws Exception {
        // Every test signs in first; call wraps the asynchronous setPreference and hands it its
        // answer callback.
        signIn(false);
        call(answer -> ThreadPoolExecutor.getINSTANCE().setPreference(1, "avgPrice=300&bedType=1", answer));
        // The last argument asks for the search with preferences; only one hotel matches the saved
        // band and bed type.
        ViewPager pager = results(22.5431, 114.0579, 0, 1, true).findViewById(R.id.viewPager);
        assertEquals(1, pager.getAdapter().getCount());
        until(() -> texts(pager).contains("深圳东门快捷酒店"));
    }

    @Test
    public void theCheckedBoxSearchesWithThePreferencesOnceTheyAreSet() throws Exception {
        signIn(false);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        View hint = home.findViewById(R.id.tv_preference);
        // The hint shows once the screen has found no preferences saved.
        until(() -> hint.getVisibility() == View.VISIBLE);
        // a place chosen as the city picker hands it back
        home.findViewById(R.id.rl_address).performClick();
        SearchMessageModel place = new SearchMessageModel();
        place.address = "深圳会展中心";
        place.city = "深圳市";
        place.latitude = 22.5335;
        place.longitude = 114.0575;
        // receiveResult needs the very intent that was started for result, plus the GET_ADDRESS
        // request code.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), HomeActivity.GET_ADDRESS,
                new Intent().putExtra("data_1", place));
        home.findViewById(R.id.btn_search).performClick();
        // Without preferences the checked box still searches with fromPreference false.
        assertFalse(((SearchMessageModel) shadowOf(home).getNextStartedActivity().getSerializableExtra("data")).fromPreference);

        call(answer -> ThreadPoolExecutor.getINSTANCE().setPreference(1, "avgPrice=300&bedType=1", answer));
        // The preferences are set while the screen is open; the test relies on pause and resume
        // for the screen to pick them up.
        controller.pause().resume();
        until(() -> hint.getVisibility() == View.GONE);
        home.findViewById(R.id.btn_search).performClick();
        assertTrue(((SearchMessageModel) shadowOf(home).getNextStartedActivity().getSerializableExtra("data")).fromPreference);
    }

    @Test
    public void aHotelOfAnOrderNotCancelledShowsAsStayedBefore() throws Exception {
        signIn(false);
        // One order is placed and one is cancelled, with the same two middle arguments and guest
        // name.
        order(111, 19, 1, "王小明");
        cancelled(311, 19, 1, "王小明");
        SearchResultToMap map = results(22.5431, 114.0579, 0, 1);
        ViewPager pager = map.findViewById(R.id.viewPager);
        // Both hotel names are awaited first so that the cards exist before their marks are read.
        until(() -> texts(pager).contains("深圳会展中心酒店") && texts(pager).contains("深圳东门快捷酒店"));
        until(() -> card(map, 1).findViewById(R.id.tv_history_in).getVisibility() == View.VISIBLE);
        // The card for the cancelled stay keeps its mark hidden.
        assertEquals(View.GONE, card(map, 3).findViewById(R.id.tv_history_in).getVisibility());
    }
}
