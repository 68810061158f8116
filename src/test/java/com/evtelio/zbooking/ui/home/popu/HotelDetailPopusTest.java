/*
 * Robolectric tests that drive the hotel popups opened from map search results: the hotel and room
 * picture galleries, the hotel and room descriptions, the review list with its filter tabs and
 * thumbs-up, and the room detail built from an order. Each test opens a search with results, takes
 * a card's RecyclerView, clicks a row or a button in a row, then takes the popup that opened. It
 * waits with until for the server's answer before asserting. The stay, soldOut and
 * orderedRoomDetail helpers set up calendar choices, server stock and an order's popup, and
 * loadedPictures with loaded tells when a gallery page shows the server's image.
 */
package com.evtelio.zbooking.ui.home.popu;

import static com.evtelio.zbooking.Screens.card;
import static com.evtelio.zbooking.Screens.date;
import static com.evtelio.zbooking.Screens.day;
import static com.evtelio.zbooking.Screens.nights;
import static com.evtelio.zbooking.Screens.popup;
import static com.evtelio.zbooking.Screens.results;
import static com.evtelio.zbooking.Screens.row;
import static com.evtelio.zbooking.Screens.server;
import static com.evtelio.zbooking.Screens.signIn;
import static com.evtelio.zbooking.Screens.tap;
import static com.evtelio.zbooking.Screens.text;
import static com.evtelio.zbooking.Screens.texts;
import static com.evtelio.zbooking.Screens.until;
import static com.evtelio.zbooking.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.OrderInfoModel;
import com.evtelio.zbooking.ResponseModel.RoomInfoModel;
import com.evtelio.zbooking.ResponseModel.RoomPolicyPriceModel;
import com.evtelio.zbooking.selfView.ImageViewProgress;
import com.evtelio.zbooking.ui.home.SearchResultToMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotelDetailPopusTest {

    @Test
    public void theHotelAndRoomPicturesAndTheNoticeWhenARoomHasNone() {
        // at 会展中心 its hotel is the first card; its cheapest plan is in the twin room, which has no pictures
        SearchResultToMap map = results(22.5335, 114.0575, 0, 1);
        RecyclerView list = card(map, 1).findViewById(R.id.recyclerview);
        row(list, 0).performClick();
        View hotel = popup();
        // Row 0 opens the hotel gallery, and the wait ends only when a page's first picture holds
        // the server image and that page lists three pictures.
        until(() -> loadedPictures(hotel) == 3);
        // The hotel popup is dismissed before row 4 is clicked, so the next popup() lookup meets
        // the rooms popup.
        hotel.findViewById(R.id.ll_cancel).performClick();

        row(list, 4).performClick();
        View rooms = popup();
        // The first room tab is the twin room, which has no pictures, so the notice text appears
        // in place of a picture.
        until(() -> withText(rooms, "噢哦，图片被外星人吃掉了") != null);
        withText(rooms, "通知管理员维护").performClick();
        until(() -> "已经通知管理员维护，您真是个好心人".equals(ShadowToast.getTextOfLatestToast()));
        // The server records the notice under the key "1/12", and afterwards the notify link is
        // gone from the popup.
        assertTrue(server().hotels.pictureNotices.contains("1/12"));
        assertTrue(withText(rooms, "通知管理员维护") == null);

        // Switching to the king room tab must load that room's own two pictures into the same
        // popup.
        withText(rooms.findViewById(R.id.tabs), "豪华大床房").performClick();
        until(() -> loadedPictures(rooms) == 2);
    }

    @Test
    public void theRoomDescribedWhenOtherDatesLackTheChosenBreakfastOrRoomAndTheUserKeepsIt() throws Exception {
        // at 科技园 its business hotel is the first card; the king room with double breakfast for tonight
        SearchResultToMap map = results(22.5400, 113.9500, 0, 1);
        RecyclerView list = card(map, 2).findViewById(R.id.recyclerview);
        View king = row(list, 3);
        ((ViewGroup) king.findViewById(R.id.ll_facilities)).getChildAt(1).performClick();
        until(() -> withText(king.findViewById(R.id.check_views), "双早") != null);
        withText(king.findViewById(R.id.check_views), "双早").performClick();

        // from tomorrow for two nights the double-breakfast plan is closed the second night; the user keeps it
        stay(list, 1, 3);
        row(list, 3).findViewById(R.id.btn_detail_room_desc).performClick();
        // Because the user kept the choice, the room title still carries the double-breakfast
        // suffix.
        assertEquals("商务大床房(双早)", text(popup(), R.id.tv_room_type));
        popup().findViewById(R.id.ll_cancel).performClick();

        // the night after tomorrow the king room has no vacancy at all; the user keeps it
        int taken = soldOut(211, 2);
        try {
            // A single night, day 2 to day 3, is the night whose king room is now sold out.
            stay(list, 2, 3);
            row(list, 3).findViewById(R.id.btn_detail_room_desc).performClick();
            assertEquals("28平米", text(popup(), R.id.tv_room_size));
            // Only the prefix is checked, so the breakfast part in the brackets may be any plan of
            // the twin room.
            assertTrue(text(popup(), R.id.tv_room_type).startsWith("标准双床房("));
        } finally {
            // Runs even when an assertion fails, so the plan's stock for that night is restored.
            server().hotels.returnRooms(211, date(2), date(3), taken);
        }
    }

    @Test
    public void theOrderedRoomsPicturesListEachRoomTypeOnceHoweverOftenOpened() {
        SearchResultToMap map = results(22.5335, 114.0575, 0, 1);
        View detail = orderedRoomDetail(map);
        // Opening twice proves a second opening does not add the room types again: both times
        // exactly two tabs, in this order.
        for (int i = 0; i < 2; i++) {
            row(detail.findViewById(R.id.recyclerview), 4).performClick();
            View rooms = popup();
            assertEquals(Arrays.asList("豪华大床房", "高级双床房"), texts(rooms.findViewById(R.id.tabs)));
            rooms.findViewById(R.id.ll_cancel).performClick();
        }
    }

    /** Shows an order's "住宿详情" popup for tonight's king room with double breakfast at hotel 1; answers it once loaded. */
    private static View orderedRoomDetail(SearchResultToMap map) {
        // An order for hotel 1 starting today with one night at "768.0", which the popup shows as
        // "￥768.0".
        OrderInfoModel order = new OrderInfoModel();
        order.hotelId = 1;
        order.startTime = date(0);
        RoomPolicyPriceModel night = new RoomPolicyPriceModel();
        night.price = "768.0";
        order.roomPolicyPrice = Collections.singletonList(night);
        RoomInfoModel ordered = new RoomInfoModel();
        ordered.id = "11";
        ordered.name = "豪华大床房";
        ordered.roomType = 1;
        ordered.guestNum = "2";
        ordered.bedSize = "1.8";
        ordered.roomArea = "38";
        ordered.floor = "8-20";
        // A value of 2 is what the popup renders as "双早" in the ordered room's row.
        ordered.brakfast = 2;
        new HotelDetailPopu(map, order, ordered).showPop();
        View detail = popup();
        // The hotel name comes from the server, so waiting for it means the popup has finished
        // loading.
        until(() -> "深圳会展中心酒店".equals(text(detail, R.id.tv_hotel_name)));
        return detail;
    }

    /** Picks the stay in the price row's calendar and answers no to the dialog that offers another room or breakfast. */
    private static void stay(RecyclerView list, int firstNight, int leave) throws InterruptedException {
        // the calendar opens only two seconds (of the wall clock, which the adapter reads) after its last opening
        Thread.sleep(2100);
        // The sleep moves the wall clock past the two-second guard, and idling the main looper by
        // the same 2100 ms runs whatever the adapter posted in that span.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        row(list, 6).findViewById(R.id.ll_start_day).performClick();
        // Both the month views and the first night's day cell must exist before the days can be
        // tapped.
        until(() -> popup(R.id.linear_monthviews) != null && day(popup(), firstNight) != null);
        View picker = popup();
        tap(day(picker, firstNight));
        tap(day(picker, leave));
        picker.findViewById(R.id.btn_sure).performClick();
        // The dialog offering another room or breakfast comes only after the server checks the new
        // dates; its cancel button keeps the current choice.
        until(() -> popup(R.id.tv_content) != null && text(popup(), R.id.tv_content).contains("没有可预订的日期"));
        popup().findViewById(R.id.btn_cancel).performClick();
    }

    /** Takes every room of the plan left on the night so many days from today; answers how many. */
    private static int soldOut(long planId, int fromToday) throws Exception {
        // Reads the vacancies of one night, e.g. 3 left on day 2, then takes all 3 from day 2 to
        // day 3; with none left it takes 0 and returns 0.
        int left = nights(planId, fromToday, 1).getJSONObject(0).getIntValue("vacancies");
        server().hotels.takeRooms(planId, date(fromToday), date(fromToday + 1), left);
        return left;
    }

    @Test
    public void theHotelTheRoomAndTheOrderedHotelDescribed() throws Exception {
        SearchResultToMap map = results(22.5335, 114.0575, 0, 1);
        RecyclerView list = card(map, 1).findViewById(R.id.recyclerview);
        row(list, 1).findViewById(R.id.btn_detail_desc).performClick();
        View hotel = popup();
        assertEquals(Arrays.asList("深圳会展中心酒店", "豪华", "深圳市福田区福华三路111号", "0755-88881111"),
                Arrays.asList(text(hotel, R.id.tv_hotel_name), text(hotel, R.id.tv_hotel_star), text(hotel, R.id.tv_hotel_addres), text(hotel, R.id.tv_phone)));
        assertTrue(texts(hotel.findViewById(R.id.ll_facilities)).containsAll(Arrays.asList("免费WiFi", "停车场", "餐厅", "健身房", "游泳池")));
        // The hotel description is loaded into the WebView as data, so the shadow's last loaded
        // data holds the text.
        assertTrue(shadowOf((WebView) hotel.findViewById(R.id.webview)).getLastLoadData().data.contains("步行五分钟可达地铁站"));
        hotel.findViewById(R.id.ll_cancel).performClick();

        // Row 3 is the twin room without breakfast; its popup shows size, guests, floors, bed and
        // network.
        row(list, 3).findViewById(R.id.btn_detail_room_desc).performClick();
        View room = popup();
        assertEquals(Arrays.asList("高级双床房(无早)", "35平米", "2人", "5-12层", "高级双床房", "免费宽带 WiFi"),
                Arrays.asList(text(room, R.id.tv_room_type), text(room, R.id.tv_room_size), text(room, R.id.tv_person_num),
                        text(room, R.id.tv_floor), text(room, R.id.tv_bed), text(room, R.id.tv_network)));
        room.findViewById(R.id.ll_cancel).performClick();

        // an order's "住宿详情": the hotel comes under hhotelBo, the room from the order
        View detail = orderedRoomDetail(map);
        // The price comes from the order's single night, "768.0", with the currency sign
        // prepended.
        assertEquals("￥768.0", text(detail, R.id.tv_detail_price));
        // Score and review count come from the server's hotel data, not from the order.
        assertEquals("4.0分 / 3条点评", text(detail, R.id.tv_detail_score));
        View orderedRoom = row(detail.findViewById(R.id.recyclerview), 3);
        assertTrue(texts(orderedRoom).containsAll(Arrays.asList("豪华大床房", "双早", "1.8米", "2人")));
    }

    @Test
    public void theScoresTheReviewsNewestFirstTheirTabsAndOneThumbUpPerUser() throws Exception {
        signIn(false);
        SearchResultToMap map = results(22.5335, 114.0575, 0, 1);
        RecyclerView list = card(map, 1).findViewById(R.id.recyclerview);
        row(list, 2).findViewById(R.id.btn_detail_desc).performClick();
        View reviews = popup();
        RecyclerView rows = reviews.findViewById(R.id.recyclerview);
        // The list count and the header total are checked together, because they are filled
        // separately.
        until(() -> rows.getAdapter().getItemCount() == 3 && "共3条点评".equals(text(reviews, R.id.tv_somment_num)));
        assertEquals("4.0分", text(reviews.findViewById(R.id.header), R.id.tv_score));
        assertEquals("4.2", text(reviews, R.id.tv_rate_clean));
        assertEquals(Arrays.asList("张*", "匿名用户", "李*"), Arrays.asList(text(row(rows, 0), R.id.tv_com_item_name),
                text(row(rows, 1), R.id.tv_com_item_name), text(row(rows, 2), R.id.tv_com_item_name)));

        // Counting from the shown number keeps the test independent of how many thumbs-up the
        // review already has.
        int votes = Integer.parseInt(text(row(rows, 0), R.id.tv_praise_num));
        row(rows, 0).findViewById(R.id.btn_praise).performClick();
        until(() -> text(row(rows, 0), R.id.tv_praise_num).equals(votes + 1 + ""));
        // The "rb_improve" filter leaves only the review by "李*".
        reviews.findViewById(R.id.rb_improve).performClick();
        until(() -> rows.getAdapter().getItemCount() == 1 && "李*".equals(text(row(rows, 0), R.id.tv_com_item_name)));
        // read again from the server: counted once, and marked as this user's
        reviews.findViewById(R.id.rb_all).performClick();
        until(() -> rows.getAdapter().getItemCount() == 3);
        // Still one more than before, not two, after the list is read again from the server.
        assertEquals(votes + 1 + "", text(row(rows, 0), R.id.tv_praise_num));
        assertFalse(row(rows, 0).findViewById(R.id.btn_praise).isEnabled());
    }

    @Test
    public void aTabWithNoReviewSaysThereAreNoMore() {
        SearchResultToMap map = results(22.5400, 113.9500, 0, 1);
        RecyclerView list = card(map, 2).findViewById(R.id.recyclerview);
        row(list, 2).findViewById(R.id.btn_detail_desc).performClick();
        View reviews = popup();
        RecyclerView rows = reviews.findViewById(R.id.recyclerview);
        // The hotel at 科技园 has a single review under the default tab.
        until(() -> rows.getAdapter().getItemCount() == 1);
        reviews.findViewById(R.id.rb_improve).performClick();
        until(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        // An empty tab shows the toast and also clears the list, leaving 0 rows rather than the
        // earlier one.
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    /**
     * Walks the pager's pages, each a ViewGroup whose first child is the RecyclerView. Returns the
     * item count of the first page whose first picture has loaded, else 0, so until keeps waiting.
     */
    private static int loadedPictures(View popup) {
        ViewPager pager = popup.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView page = (RecyclerView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            if (page.getAdapter() != null && page.getChildCount() > 0 && loaded(page.getChildAt(0))) {
                return page.getAdapter().getItemCount();
            }
        }
        return 0;
    }

    /** The picture the server sends (a 64 x 48 image) shows in the view. */
    private static boolean loaded(View picture) {
        // The first child of a picture row is its ImageView, and the 64 x 48 intrinsic size sets
        // the server's image apart from any other drawable; no drawable counts as not loaded.
        Drawable shown = ((ImageView) ((ViewGroup) picture).getChildAt(0)).getDrawable();
        return shown != null && shown.getIntrinsicWidth() == 64 && shown.getIntrinsicHeight() == 48;
    }

    @Test
    public void aFilterSwitchedTwiceQuicklyShowsOnlyTheLastFiltersReviews() {
        SearchResultToMap map = results(22.5335, 114.0575, 0, 1);
        RecyclerView list = card(map, 1).findViewById(R.id.recyclerview);
        row(list, 2).findViewById(R.id.btn_detail_desc).performClick();
        View reviews = popup();
        RecyclerView rows = reviews.findViewById(R.id.recyclerview);
        until(() -> rows.getAdapter().getItemCount() == 3);
        // the second choice is made while the first one's reviews are still on their way
        reviews.findViewById(R.id.rb_improve).performClick();
        // Clicked at once, while the "rb_improve" reviews are still on their way.
        reviews.findViewById(R.id.rb_all).performClick();
        until(() -> rows.getAdapter().getItemCount() == 3);
        // After the count is back to three, another 1.5 s of wall clock passes so a late answer to
        // the first filter would have had time to replace the list.
        long settled = System.currentTimeMillis() + 1500;
        until(() -> System.currentTimeMillis() > settled);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(Arrays.asList("张*", "匿名用户", "李*"), Arrays.asList(text(row(rows, 0), R.id.tv_com_item_name),
                text(row(rows, 1), R.id.tv_com_item_name), text(row(rows, 2), R.id.tv_com_item_name)));
    }

    @Test
    public void aPictureViewThatShowedNoPictureShowsTheNextOnesPicture() {
        // hotel 1's cheapest plan is in the twin room, which has no pictures
        SearchResultToMap map = results(22.5335, 114.0575, 0, 1);
        RecyclerView list = card(map, 1).findViewById(R.id.recyclerview);
        // Row 4 is the picture view itself, and its third child is the no-picture notice, visible
        // for the twin room.
        ImageViewProgress picture = (ImageViewProgress) row(list, 4);
        assertEquals(View.VISIBLE, picture.getChildAt(2).getVisibility());
        // bound again, as a recycled row is, to a picture: the hotel's, which the first row shows
        picture.setImageWithUrl((String) ((ImageViewProgress) row(list, 0)).getChildAt(0).getTag());
        assertEquals(View.VISIBLE, picture.getChildAt(0).getVisibility());
        assertEquals(View.GONE, picture.getChildAt(2).getVisibility());
    }
}
