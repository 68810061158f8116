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

import android.support.v4.view.ViewPager;
import android.view.View;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.http.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Home's search "with my preferences", and the hotels the user has stayed at. A wide screen, as the results test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w3200dp-h1200dp-mdpi")
public class SearchPreferencesAndStaysTest {

    @Test
    public void withMyPreferencesOnlyHotelsOfTheSavedBedTypeAndPriceBandAreFound() throws Exception {
        signIn(false);
        call(answer -> ThreadPoolExecutor.getINSTANCE().setPreference(1, "avgPrice=300&bedType=1", answer));
        ViewPager pager = results(22.5431, 114.0579, 0, 1, true).findViewById(R.id.viewPager);
        assertEquals(1, pager.getAdapter().getCount());
        until(() -> texts(pager).contains("深圳东门快捷酒店"));
    }

    @Test
    public void aHotelOfAnOrderNotCancelledShowsAsStayedBefore() throws Exception {
        signIn(false);
        order(111, 19, 1, "王小明");
        cancelled(311, 19, 1, "王小明");
        SearchResultToMap map = results(22.5431, 114.0579, 0, 1);
        ViewPager pager = map.findViewById(R.id.viewPager);
        until(() -> texts(pager).contains("深圳会展中心酒店") && texts(pager).contains("深圳东门快捷酒店"));
        until(() -> card(map, 1).findViewById(R.id.tv_history_in).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, card(map, 3).findViewById(R.id.tv_history_in).getVisibility());
    }
}
