/*
 * Tests ChooseCityActivity2, the city picker with a pinned-header list and a letter bar, under
 * Robolectric. The first test checks the 18 grouped rows and a jump from the letter bar. It then
 * checks that a recommendation tapped from the empty search returns its place to HomeActivity, and
 * that a second opening shows the same rows. The second test checks a row view recycled from the
 * clear-history row. pinnedHeader reads the list's private header view by reflection to get the
 * group title shown.
 */
package com.evtelio.zbooking.ui.searchCity;

import static com.evtelio.zbooking.Screens.tap;
import static com.evtelio.zbooking.Screens.text;
import static com.evtelio.zbooking.Screens.until;
import static com.evtelio.zbooking.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.CityModel;
import com.evtelio.zbooking.ResponseModel.SearchMessageModel;
import com.evtelio.zbooking.db.DBAction;
import com.evtelio.zbooking.selfView.PinnedHeaderListView;
import com.evtelio.zbooking.ui.HomeActivity;
import com.evtelio.zbooking.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ChooseCityActivity2Test {

    @Test
    public void theGroupedCitiesTheLetterBarAndTheRecommendationsReturnTheChoice() throws Exception {
        ChooseCityActivity2 screen = Robolectric.buildActivity(ChooseCityActivity2.class).setup().get();
        ListView list = screen.findViewById(R.id.pinnedHeader_ListView);
        // 9 hot cities, then the 9 cities by initial
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 18);
        assertEquals("热门城市", pinnedHeader(list));

        // "B" on the letter bar (27 labels: 热门, A-Z) jumps to 北京, the first after the hot cities
        View blade = screen.findViewById(R.id.blade_view);
        // The tap lands in the middle of the third of 27 equal bands: (2 + 0.5) / 27 of the
        // height. For example, on a bar 540 px high, y = 50.
        tap(blade, 2, blade.getHeight() * (2 + 0.5f) / 27);
        // Position 9 is the first row after the nine hot cities, which is the first city under B.
        assertEquals(9, list.getFirstVisiblePosition());
        assertEquals("B", pinnedHeader(list));
        assertEquals("北京市", text(list.getChildAt(0), R.id.text_city_name));

        // the empty search field brings the recommendations: the first sight of each hot city
        screen.findViewById(R.id.edit_search).performClick();
        until(() -> withText(list, "猜你想去") != null && withText(list, "会展中心") != null);
        View row = withText(list, "会展中心");
        // Climbs from the matching text view to the list's direct child, because performItemClick
        // needs that row view and its position.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertTrue(screen.isFinishing());
        // The choice comes back with result code HomeActivity.GET_ADDRESS and a SearchMessageModel
        // in data_1.
        assertEquals(HomeActivity.GET_ADDRESS, shadowOf(screen).getResultCode());
        SearchMessageModel chosen = (SearchMessageModel) shadowOf(screen).getResultIntent().getSerializableExtra("data_1");
        assertEquals("会展中心", chosen.address);
        assertEquals("深圳市", chosen.city);
        assertEquals(22.5335, chosen.latitude, 1e-6);

        // a second opening reads the cached cities: the same 18 rows
        ListView again = Robolectric.buildActivity(ChooseCityActivity2.class).setup().get().findViewById(R.id.pinnedHeader_ListView);
        until(() -> again.getAdapter() != null);
        assertEquals(18, again.getAdapter().getCount());
    }

    @Test
    public void aRecommendationInTheViewOfTheClearRowShowsAsARecommendationAndKeepsTheHistory() {
        // An account is set first. The one saved place is the history the test later expects to
        // still be there.
        User.getUser().setAccount("demo@zbooking.example");
        CityModel place = new CityModel();
        place.name = "世界之窗";
        place.city = "深圳市南山区";
        DBAction history = DBAction.getINSTANCE(RuntimeEnvironment.getApplication());
        history.saveHistory(place);
        ChooseCityActivity2 screen = Robolectric.buildActivity(ChooseCityActivity2.class).setup().get();
        ListView list = screen.findViewById(R.id.pinnedHeader_ListView);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 18);
        screen.findViewById(R.id.edit_search).performClick();
        until(() -> withText(list, "会展中心") != null);

        // scrolling hands the clear row's view to the first recommendation
        int last = list.getAdapter().getCount() - 1;
        assertEquals("清空历史记录", ((CityModel) list.getAdapter().getItem(last)).name);
        // getView for position 0 is handed the view just built for the last row, the clear-history
        // row, as convertView, the way a scrolling list recycles it. The row must come back styled
        // as a recommendation, with address, mark and black_3d text.
        View row = list.getAdapter().getView(0, list.getAdapter().getView(last, null, list), list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.text_city_address).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_mark).getVisibility());
        assertEquals(screen.getResources().getColor(R.color.black_3d),
                ((android.widget.TextView) row.findViewById(R.id.text_city_name)).getCurrentTextColor());
        // Tapping the name must act as the recommendation it shows: the item count grows by one
        // and the single history entry is kept.
        row.findViewById(R.id.text_city_name).performClick();
        assertEquals(last + 1, list.getAdapter().getCount());
        assertEquals(1, history.findHistoryByUserName().size());
    }

    private static String pinnedHeader(ListView list) throws Exception {
        // mHeaderView is private to PinnedHeaderListView, so it is read by reflection. The lookup
        // throws NoSuchFieldException if the field is renamed.
        Field header = PinnedHeaderListView.class.getDeclaredField("mHeaderView");
        header.setAccessible(true);
        return text((View) header.get(list), R.id.group_title);
    }
}
