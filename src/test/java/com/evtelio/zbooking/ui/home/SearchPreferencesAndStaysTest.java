package com.evtelio.zbooking.ui.home;

import static com.evtelio.zbooking.Screens.card;
import static com.evtelio.zbooking.Screens.texts;
import static com.evtelio.zbooking.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.SearchMessageModel;
import com.evtelio.zbooking.http.Answer;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.server.SignedIn;
import com.evtelio.zbooking.ui.order.Bookings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** Home's search "with my preferences", and the hotels the user has stayed at. A wide screen, as the results test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w3200dp-h1200dp-mdpi")
public class SearchPreferencesAndStaysTest {

    /** The results of tonight's search in Shenzhen's Futian district, as Home starts it. */
    private static ViewPager search(boolean fromPreference) {
        SearchMessageModel model = new SearchMessageModel();
        model.address = "福田区深南大道6008号";
        model.latitude = 22.5431;
        model.longitude = 114.0579;
        model.fromPreference = fromPreference;
        Calendar day = Calendar.getInstance();
        model.startDate = day.getTime();
        day.add(Calendar.DATE, 1);
        model.endDate = day.getTime();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultToMap.class).putExtra("data", model);
        SearchResultToMap map = Robolectric.buildActivity(SearchResultToMap.class, intent).setup().get();
        ViewPager pager = map.findViewById(R.id.viewPager);
        waitFor("the hotel cards", () -> pager.getChildCount() > 0);
        return pager;
    }

    @Test
    public void withMyPreferencesOnlyHotelsOfTheSavedBedTypeAndPriceBandAreFound() throws Exception {
        SignedIn.newAccount();
        Answer saved = new Answer();
        ThreadPoolExecutor.getINSTANCE().setPreference(1, "avgPrice=300&bedType=1", saved);
        assertTrue(saved.await().succeeded);
        ViewPager pager = search(true);
        assertEquals(1, pager.getAdapter().getCount());
        waitFor("its card", () -> texts(pager).contains("深圳东门快捷酒店"));
    }

    @Test
    public void aHotelOfAnOrderNotCancelledShowsAsStayedBefore() throws Exception {
        SignedIn.newAccount();
        Bookings.order(111, 19, 1, "王小明");
        Answer cancelled = new Answer();
        ThreadPoolExecutor.getINSTANCE().orderCancel(1, Bookings.order(311, 19, 1, "王小明").orderId, cancelled);
        assertTrue(cancelled.await().succeeded);
        ViewPager pager = search(false);
        waitFor("the first two cards", () -> texts(pager).contains("深圳会展中心酒店") && texts(pager).contains("深圳东门快捷酒店"));
        SearchResultToMap map = (SearchResultToMap) pager.getContext();
        waitFor("the stay at hotel 1", () -> card(map, 1).findViewById(R.id.tv_history_in).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, card(map, 3).findViewById(R.id.tv_history_in).getVisibility());
    }
}
