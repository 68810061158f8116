/*
 * Tests the hotel detail fragment that fills each page of the result pager. Its RecyclerView rows
 * are read by index: description and facilities, score, room, policies, then price and dates.
 * Totals are checked against the nightly prices that nights() reads from the stub server. Date
 * changes ask for the rooms again, and plans without vacancy drop out. The tests change the server
 * by reflection or by taking rooms, and undo it in finally blocks, because the server is shared.
 * The helpers open breakfast choices, find a page's hotel, and list the attached pages in order.
 */
package com.evtelio.zbooking.ui.home.fragment;

import static com.evtelio.zbooking.Screens.card;
import static com.evtelio.zbooking.Screens.date;
import static com.evtelio.zbooking.Screens.day;
import static com.evtelio.zbooking.Screens.nights;
import static com.evtelio.zbooking.Screens.popup;
import static com.evtelio.zbooking.Screens.results;
import static com.evtelio.zbooking.Screens.row;
import static com.evtelio.zbooking.Screens.server;
import static com.evtelio.zbooking.Screens.tap;
import static com.evtelio.zbooking.Screens.text;
import static com.evtelio.zbooking.Screens.texts;
import static com.evtelio.zbooking.Screens.until;
import static com.evtelio.zbooking.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.Adapter.HotelDetailPagerAdapter;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.HotelProfileModel;
import com.evtelio.zbooking.ResponseModel.OrderBookingModel;
import com.evtelio.zbooking.ui.home.SearchResultToMap;
import com.evtelio.zbooking.server.StubServer;
import com.evtelio.zbooking.ui.order.OrderConfirmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HotelDetailFragmentTest {

    @Test
    public void theDetailShowsTheHotelAndItsRoomAndBookingOpensTheOrderWithTheNightlyPrices() throws Exception {
        // at 科技园 the business hotel is the first card; three nights from today
        SearchResultToMap map = results(22.5400, 113.9500, 0, 3);
        // The card for hotel 2, whose booking below carries hotelId "2".
        View card = card(map, 2);
        RecyclerView list = card.findViewById(R.id.recyclerview);
        assertEquals("深圳科技园商务酒店", text(card, R.id.tv_hotel_name));
        assertEquals("高档", text(card, R.id.tv_detail_star));
        assertEquals("4.5分 / 1条点评", text(card, R.id.tv_detail_score));

        View desc = row(list, 1);
        until(() -> text(desc, R.id.tv_hotel_desc).startsWith("位于南山科技园核心区"));
        assertTrue(texts(desc).containsAll(Arrays.asList("免费WiFi", "停车场", "会议室")));
        assertTrue(texts(row(list, 2)).containsAll(Arrays.asList("4.5分", "1条点评")));
        View room = row(list, 3);
        assertEquals("Business King", text(room, R.id.tv_room_name));
        assertTrue(texts(room).containsAll(Arrays.asList("商务大床房", "无早", "1.8米", "2人")));
        assertEquals("房屋面积: 30平米，可住人数: 2人, 楼层: 3-15层。", text(room, R.id.tv_room_desc));
        View policy = row(list, 5);
        assertEquals("预订成功后不可取消", text(policy, R.id.tv_hotel_cancel_desc));
        assertEquals("入住需出示有效身份证件", text(policy, R.id.tv_hotel_policy));

        // the stay costs the sum of the nights' prices; the first night's price heads the card, its list price struck through
        JSONArray nights = nights(211, 0, 3);
        float sum = 0;
        for (int i = 0; i < nights.size(); i++) {
            sum += nights.getJSONObject(i).getFloatValue("saleBasePrice");
        }
        View price = row(list, 6);
        // DecimalFormat(".0") keeps one decimal, so nights of 399, 399 and 420 would show as
        // "￥1218.0".
        assertEquals("￥" + new DecimalFormat(".0").format(sum), text(price, R.id.tv_total_price));
        assertEquals("15:00以后入住", text(price, R.id.tv_in_time));
        assertEquals("￥" + new DecimalFormat(".0").format(nights.getJSONObject(0).getFloatValue("saleBasePrice")), text(card, R.id.tv_detail_price));
        TextView listPrice = card.findViewById(R.id.tv_original_price);
        assertEquals("￥558.0", listPrice.getText().toString());
        // The list price is struck through by the paint flag, tested as one bit of the flags.
        assertTrue((listPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        View book = card.findViewById(R.id.btn_booking_now);
        assertEquals(View.VISIBLE, book.getVisibility());
        book.performClick();
        Intent order = shadowOf(map).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), order.getComponent().getClassName());
        OrderBookingModel booking = (OrderBookingModel) order.getSerializableExtra("data");
        assertEquals("2", booking.hotelId);
        assertEquals("深圳科技园商务酒店", booking.hotelName);
        assertEquals("211", booking.roomPolicyId);
        assertEquals("商务大床房", booking.roomType);
        assertEquals("无早", booking.breakfast);
        assertEquals(date(0), booking.checkIn);
        assertEquals(date(3), booking.checkOut);
        assertEquals("3", booking.daysNum);
        // totalPrice is the float's own string form, such as "1218.0", not the DecimalFormat text.
        assertEquals(sum + "", booking.totalPrice);
        assertEquals("预订成功后不可取消", booking.cancelReason);
        // One price entry per night, in date order, each with the night's date and its price as a
        // string.
        assertEquals(3, booking.detailModelPrice.roomPolicyPrice.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(nights.getJSONObject(i).getString("date"), booking.detailModelPrice.roomPolicyPrice.get(i).time);
            assertEquals(nights.getJSONObject(i).getFloatValue("saleBasePrice") + "", booking.detailModelPrice.roomPolicyPrice.get(i).price);
        }
    }

    @Test
    public void otherDatesAskForTheRoomsAgainAndAPlanWithANightWithoutVacancyIsNotOffered() throws Exception {
        // one night from today: both plans of the king room are free
        SearchResultToMap map = results(22.5400, 113.9500, 0, 1);
        RecyclerView list = card(map, 2).findViewById(R.id.recyclerview);
        // One night from today, both breakfast plans of the king room are offered.
        assertEquals(Arrays.asList("无早", "双早"), breakfasts(row(list, 3)));

        // from tomorrow for two nights: the double-breakfast plan has no room the night after tomorrow
        row(list, 6).findViewById(R.id.ll_start_day).performClick();
        View picker = popup();
        until(() -> day(picker, 1) != null);
        // Tapping day 1 then day 3 picks check-in tomorrow and check-out two nights later,
        // matching nights(211, 1, 2).
        tap(day(picker, 1));
        tap(day(picker, 3));
        picker.findViewById(R.id.btn_sure).performClick();
        JSONArray nights = nights(211, 1, 2);
        String total = "￥" + new DecimalFormat(".0").format(nights.getJSONObject(0).getFloatValue("saleBasePrice") + nights.getJSONObject(1).getFloatValue("saleBasePrice"));
        // The total matching the two new nights shows the rooms have been asked for again; only
        // then is the plan list checked.
        until(() -> total.equals(text(row(list, 6), R.id.tv_total_price)));
        assertEquals(Arrays.asList("无早"), breakfasts(row(list, 3)));
    }

    @Test
    public void aPageWhoseHotelChangedShowsTheNewHotelAndTheSameHotelTwiceHasTwoPages() {
        SearchResultToMap map = results(22.5335, 114.0575, 0, 1);
        ViewPager pager = map.findViewById(R.id.viewPager);
        // The profiles are taken from the cards the search built, so the new adapter gets the same
        // objects.
        HotelProfileModel first = profile(map, 1), other = profile(map, 3), third = profile(map, 2);
        List<HotelProfileModel> hotels = new ArrayList<>(Arrays.asList(first));
        HotelDetailPagerAdapter adapter = new HotelDetailPagerAdapter(map.getSupportFragmentManager(), hotels);
        pager.setAdapter(adapter);
        until(() -> pages(map).equals(Arrays.asList("1@0")));
        // The list is changed in place and the adapter is notified, so position 0 must switch from
        // hotel 1 to hotel 3.
        hotels.set(0, other);
        adapter.notifyDataSetChanged();
        until(() -> !pages(map).contains("1@0"));
        assertEquals(Arrays.asList("3@0"), pages(map));

        // The same hotel twice must still give two pages, told apart by position.
        pager.setAdapter(new HotelDetailPagerAdapter(map.getSupportFragmentManager(), Arrays.asList(third, third)));
        until(() -> pages(map).size() == 2);
        assertEquals(Arrays.asList("2@0", "2@1"), pages(map));
    }

    @Test
    public void theSearchedPlanGoneByTheDetailTheCheapestRoomOfAllIsTakenWithItsName() throws Exception {
        // the twin's room-only plan, the cheapest when searched, is sold out when the detail asks
        StubServer.Call show = without(121);
        try {
            SearchResultToMap map = results(22.5335, 114.0575, 0, 1);
            View card = card(map, 1);
            RecyclerView list = card.findViewById(R.id.recyclerview);
            until(() -> texts(row(list, 3)).containsAll(Arrays.asList("豪华大床房", "无早")));
            card.findViewById(R.id.btn_booking_now).performClick();
            OrderBookingModel booking = (OrderBookingModel) shadowOf(map).getNextStartedActivity().getSerializableExtra("data");
            // With plan 121 gone, the booking falls back to plan 111, the king room with no
            // breakfast.
            assertEquals(Arrays.asList("111", "豪华大床房", "无早"), Arrays.asList(booking.roomPolicyId, booking.roomType, booking.breakfast));
        } finally {
            server().route("zbooking/hotel/show", show);
        }
    }

    @Test
    public void otherDatesWithoutTheRoomOfferTheCheapestRoomAndTheOrderCarriesIt() throws Exception {
        SearchResultToMap map = results(22.5335, 114.0575, 0, 1);
        View card = card(map, 1);
        RecyclerView list = card.findViewById(R.id.recyclerview);
        until(() -> texts(row(list, 3)).contains("高级双床房"));
        // the twin room has no vacancy the night after tomorrow
        int[] taken = {soldOut(121, 2), soldOut(122, 2)};
        try {
            row(list, 6).findViewById(R.id.ll_start_day).performClick();
            // The picker is found by its month views, and a day is awaited so that the taps have
            // targets.
            until(() -> popup(R.id.linear_monthviews) != null && day(popup(), 1) != null);
            View picker = popup();
            tap(day(picker, 1));
            tap(day(picker, 3));
            picker.findViewById(R.id.btn_sure).performClick();
            // A dialog names the room offered instead, in quotes; confirming it switches the card
            // to that room.
            until(() -> popup() != null && text(popup(), R.id.tv_content).contains("\"豪华大床房\""));
            popup().findViewById(R.id.btn_sure).performClick();
            until(() -> texts(row(list, 3)).containsAll(Arrays.asList("豪华大床房", "无早")));
            card.findViewById(R.id.btn_booking_now).performClick();
            OrderBookingModel booking = (OrderBookingModel) shadowOf(map).getNextStartedActivity().getSerializableExtra("data");
            assertEquals(Arrays.asList("111", "豪华大床房", "无早", date(1)),
                    Arrays.asList(booking.roomPolicyId, booking.roomType, booking.breakfast, booking.checkIn));
        } finally {
            // The taken rooms go back for the same night, so later tests see the original
            // vacancies.
            server().hotels.returnRooms(121, date(2), date(3), taken[0]);
            server().hotels.returnRooms(122, date(2), date(3), taken[1]);
        }
    }

    @Test
    public void theHeaderFollowsTheBreakfastBackToTheFirstOne() {
        SearchResultToMap map = results(22.5335, 114.0575, 0, 1);
        View card = card(map, 1);
        RecyclerView list = card.findViewById(R.id.recyclerview);
        until(() -> texts(row(list, 3)).contains("高级双床房"));
        pickBreakfast(row(list, 3), "单早");
        // The header joins the room name and the chosen breakfast.
        until(() -> "高级双床单早".equals(text(card, R.id.tv_bed_breakfast)));
        pickBreakfast(row(list, 3), "无早");
        until(() -> "高级双床无早".equals(text(card, R.id.tv_bed_breakfast)));
    }

    /** Opens the breakfast choices of the room unless they are open, and picks one. */
    private static void pickBreakfast(View room, String breakfast) {
        View choices = room.findViewById(R.id.check_views);
        if (choices.getVisibility() != View.VISIBLE) {
            ((ViewGroup) room.findViewById(R.id.ll_facilities)).getChildAt(1).performClick();
        }
        until(() -> choices.getVisibility() == View.VISIBLE && withText(choices, breakfast) != null);
        withText(choices, breakfast).performClick();
    }

    /** The search's hotel as its card was built with. */
    private static HotelProfileModel profile(SearchResultToMap map, long hotelId) {
        for (Fragment fragment : map.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HotelDetailFragment && ((HotelDetailFragment) fragment).getHotelId() == hotelId) {
                // The card's hotel is read from the "hotelProfile" argument it was created with.
                return fragment.getArguments().getParcelable("hotelProfile");
            }
        }
        // A missing card fails the test instead of returning null.
        throw new AssertionError("no card of hotel " + hotelId);
    }

    /** The hotel pages attached, as hotel id@position, in position order. */
    private static List<String> pages(SearchResultToMap map) {
        List<String> pages = new ArrayList<>();
        for (Fragment fragment : map.getSupportFragmentManager().getFragments()) {
            // Only pages that are added and not detached count, so a replaced page drops out.
            if (fragment instanceof HotelDetailFragment && fragment.isAdded() && !fragment.isDetached()) {
                pages.add(((HotelDetailFragment) fragment).getHotelId() + "@" + ((HotelDetailFragment) fragment).position);
            }
        }
        // Sorting compares the text from '@' on, so "2@1", "2@0" becomes "2@0", "2@1"; as text,
        // "@10" would come before "@2".
        Collections.sort(pages, (a, b) -> a.substring(a.indexOf('@')).compareTo(b.substring(b.indexOf('@'))));
        return pages;
    }

    /** Has the server's hotel/show leave the plan out, as sold out since the search; answers the server's own call. */
    @SuppressWarnings("unchecked")
    private static StubServer.Call without(long planId) throws Exception {
        // The server's private handler map is read by reflection to fetch the current hotel/show
        // handler.
        Field calls = StubServer.class.getDeclaredField("calls");
        calls.setAccessible(true);
        StubServer.Call show = ((Map<String, StubServer.Call>) calls.get(server())).get("zbooking/hotel/show");
        server().route("zbooking/hotel/show", r -> {
            // The new route runs the original handler, then removes the plan from every room's
            // policyList before answering.
            JSONObject answer = (JSONObject) show.handle(r);
            for (Object room : (List<?>) answer.get("rooms")) {
                ((JSONObject) room).getJSONArray("policyList").removeIf(p -> ((JSONObject) p).getLongValue("id") == planId);
            }
            return answer;
        });
        return show;
    }

    /** Takes every room of the plan left on the night so many days from today; answers how many. */
    private static int soldOut(long planId, int fromToday) throws Exception {
        // The night's vacancies are read for that one night and then all taken, so the plan has
        // none left.
        int left = nights(planId, fromToday, 1).getJSONObject(0).getIntValue("vacancies");
        server().hotels.takeRooms(planId, date(fromToday), date(fromToday + 1), left);
        // The count is returned so the caller can return exactly those rooms.
        return left;
    }

    /** Taps the breakfast of the room and answers the choices shown, then closes them. */
    private static List<String> breakfasts(View room) {
        // The second cell of the facilities row is the breakfast cell.
        View cell = ((ViewGroup) room.findViewById(R.id.ll_facilities)).getChildAt(1);
        cell.performClick();
        View choices = room.findViewById(R.id.check_views);
        until(() -> choices.getVisibility() == View.VISIBLE);
        List<String> shown = texts(choices.findViewById(R.id.ll_select_bed));
        // A second tap closes the choices, leaving the row as it was found.
        cell.performClick();
        return shown;
    }
}
