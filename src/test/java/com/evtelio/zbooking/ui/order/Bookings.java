package com.evtelio.zbooking.ui.order;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.OrderConfirmRequestModel;
import com.evtelio.zbooking.RequestModel.OrderListRequestModel;
import com.evtelio.zbooking.ResponseModel.ChargeDetailModel;
import com.evtelio.zbooking.ResponseModel.OrderBookingModel;
import com.evtelio.zbooking.ResponseModel.OrderListResponseModel;
import com.evtelio.zbooking.ResponseModel.OrderMessageModel;
import com.evtelio.zbooking.ResponseModel.OrderResponseModel;
import com.evtelio.zbooking.ResponseModel.RoomPolicyPriceModel;
import com.evtelio.zbooking.application.TestMyApplication;
import com.evtelio.zbooking.http.Answer;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.Screens;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.TimeUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Steps the booking and order tests share: a stay as the hotel detail books it, orders made as the app makes them. */
public final class Bookings {

    private static final long DAY = 86400000L;

    private Bookings() {
    }

    public static String day(int fromToday) {
        return TimeUtils.getTimeByFormatYMD(System.currentTimeMillis() + fromToday * DAY);
    }

    /** The server's nights of the stay: date, saleBasePrice, vacancies. */
    public static JSONArray nights(long planId, int firstNight, int nights) throws Exception {
        return TestMyApplication.sServer.hotels.nights(planId, day(firstNight), day(firstNight + nights));
    }

    /** The signed-in user as Home leaves it: name and phone, verified or not. */
    public static void user(boolean phoneVerified) {
        User user = User.getUser();
        user.setUsername("王 小明");
        user.setPhone("13912345678");
        user.setPhoneVerify(phoneVerified ? 1 : 0);
    }

    /** The order confirm screen's intent for the plan, as the hotel detail's "book now" makes it. */
    public static Intent booking(long planId, int firstNight, int nights) throws Exception {
        JSONObject found = TestMyApplication.sServer.hotels.findPlan(planId);
        OrderBookingModel model = new OrderBookingModel();
        model.hotelId = found.getJSONObject("hotel").getString("id");
        model.hotelName = found.getJSONObject("hotel").getString("name");
        model.roomPolicyId = String.valueOf(planId);
        model.checkIn = day(firstNight);
        model.checkOut = day(firstNight + nights);
        model.daysNum = String.valueOf(nights);
        model.roomType = found.getJSONObject("room").getString("roomTypeName");
        model.breakfast = "无早";
        model.roomNum = "1";
        model.cancelReason = found.getJSONObject("hotel").getString("cancel");
        model.detailModelPrice = new ChargeDetailModel();
        model.detailModelPrice.roomType = model.roomType;
        model.detailModelPrice.breakfast = model.breakfast;
        model.detailModelPrice.roomPolicyPrice = new ArrayList<>();
        float total = 0;
        for (Object o : nights(planId, firstNight, nights)) {
            RoomPolicyPriceModel price = new RoomPolicyPriceModel();
            price.time = ((JSONObject) o).getString("date");
            price.price = ((JSONObject) o).getFloatValue("saleBasePrice") + "";
            model.detailModelPrice.roomPolicyPrice.add(price);
            total += ((JSONObject) o).getFloatValue("saleBasePrice");
        }
        model.totalPrice = total + "";
        model.detailModelPrice.totalPrice = model.totalPrice;
        return new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class).putExtra("data", model);
    }

    /** An order of the signed-in user made as the confirm screen makes it (one room a guest, Alipay); unpaid. */
    public static OrderResponseModel order(long planId, int firstNight, int nights, String... guests) throws Exception {
        OrderConfirmRequestModel model = new OrderConfirmRequestModel();
        model.roomPolicyId = String.valueOf(planId);
        model.checkIn = day(firstNight);
        model.checkOut = day(firstNight + nights);
        model.roomNum = String.valueOf(guests.length);
        model.guest = guests[0];
        model.guests = guests;
        model.mobile = "13912345678";
        model.payChannelId = "2";
        Answer answer = new Answer();
        ThreadPoolExecutor.getINSTANCE().orderSure(1, model, answer);
        assertTrue(String.valueOf(answer.await().value), answer.succeeded);
        return (OrderResponseModel) answer.value;
    }

    /** The order paid (the payment provider's notice) and confirmed by the hotel: status 6. */
    public static OrderResponseModel confirmed(long planId, int firstNight, int nights, String guest) throws Exception {
        OrderResponseModel order = order(planId, firstNight, nights, guest);
        TestMyApplication.sServer.orders.markPaid(order.orderNo);
        TestMyApplication.sServer.orders.confirm(order.orderNo);
        return order;
    }

    /** The signed-in user's orders as the app's list call reads them (page 1: those to come, then the others). */
    public static List<OrderMessageModel> orders() throws Exception {
        OrderListRequestModel page = new OrderListRequestModel();
        page.pn = 1;
        page.ps = 10;
        Answer answer = new Answer();
        ThreadPoolExecutor.getINSTANCE().orderList(1, page, answer);
        assertTrue(answer.await().succeeded);
        List<OrderMessageModel> all = new ArrayList<>(((OrderListResponseModel) answer.value).notravelList);
        all.addAll(((OrderListResponseModel) answer.value).historyList);
        return all;
    }

    /** Taps the row of the list in the popup window on show. */
    public static void pick(int row) {
        ListView list = (ListView) Screens.popup(R.id.listview_send);
        list.getAdapter().getView(row, null, list).performClick();
    }

    /** The texts of the rows of a list (each row's text views in order, joined by " "). */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(String.join(" ", com.evtelio.zbooking.Screens.texts(adapter.getView(i, null, list))));
        }
        return rows;
    }

    public static String text(View view) {
        return view == null ? null : ((TextView) view).getText().toString();
    }
}
