/*
 * Tests booking again from a past order. The order model is handed over under "OrderMessageModel"
 * holding only a hotel id and a room policy id. The screen loads that hotel and its plans itself,
 * and its booking button opens the order confirmation for one night from today.
 */
package com.evtelio.zbooking.ui.home;

import static com.evtelio.zbooking.Screens.date;
import static com.evtelio.zbooking.Screens.row;
import static com.evtelio.zbooking.Screens.text;
import static com.evtelio.zbooking.Screens.texts;
import static com.evtelio.zbooking.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.HotelInfoModel;
import com.evtelio.zbooking.ResponseModel.OrderBookingModel;
import com.evtelio.zbooking.ResponseModel.OrderInfoModel;
import com.evtelio.zbooking.ResponseModel.OrderMessageModel;
import com.evtelio.zbooking.ResponseModel.RoomPolicyPriceModel;
import com.evtelio.zbooking.ui.order.OrderConfirmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotelAgainActivityTest {

    @Test
    public void anOrderOpensItsHotelForTonightWithItsPlanAndBooksItAgain() {
        // an order as the personal centre's list holds it: hotel 1, the king room with two breakfasts
        OrderMessageModel order = new OrderMessageModel();
        // Only the ids are set and hotelInfo stays empty, so the hotel name asserted below can
        // only come from the screen's own load.
        order.orderInfo = new OrderInfoModel();
        order.orderInfo.hotelId = 1;
        order.hotelInfo = new HotelInfoModel();
        order.roomPolicyInfo = new RoomPolicyPriceModel();
        order.roomPolicyInfo.policyId = 112;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelAgainActivity.class).putExtra("OrderMessageModel", order);
        HotelAgainActivity again = Robolectric.buildActivity(HotelAgainActivity.class, intent).setup().get();

        until(() -> "深圳会展中心酒店".equals(text(again, R.id.tv_hotel_name)));
        RecyclerView list = again.findViewById(R.id.recyclerview);
        // Row 3 of the list holds the room; its breakfast text is awaited before the room name is
        // checked.
        until(() -> texts(row(list, 3)).contains("双早"));
        assertEquals(true, texts(row(list, 3)).contains("豪华大床房"));

        again.findViewById(R.id.btn_booking_now).performClick();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
        OrderBookingModel booking = (OrderBookingModel) next.getSerializableExtra("data");
        // The booking carries the ids as strings, tonight to tomorrow (date(0) to date(1)), and a
        // night count of "1".
        assertEquals("1", booking.hotelId);
        assertEquals("112", booking.roomPolicyId);
        assertEquals(date(0), booking.checkIn);
        assertEquals(date(1), booking.checkOut);
        assertEquals("1", booking.daysNum);
    }
}
