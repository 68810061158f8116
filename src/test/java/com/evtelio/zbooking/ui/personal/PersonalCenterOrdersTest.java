/*
 * Exercises the order list in the personal centre and the OrderDetailPopupWindow it shows. Orders
 * come from two sources: some are created on the test server through the confirmed and cancelled
 * helpers and then opened with openOrder, and others are placed directly in User as a cached
 * OrderListResponseModel that the screen draws on setup. After a click, assertions read the list
 * rows, the current popup, the next started Intent, the latest toast, or the server data. User is
 * a shared singleton, so each cached-page test sets its own model before building the activity.
 */
package com.evtelio.zbooking.ui.personal;

import static com.evtelio.zbooking.Screens.cancelled;
import static com.evtelio.zbooking.Screens.confirmed;
import static com.evtelio.zbooking.Screens.handBack;
import static com.evtelio.zbooking.Screens.loadMore;
import static com.evtelio.zbooking.Screens.next;
import static com.evtelio.zbooking.Screens.nights;
import static com.evtelio.zbooking.Screens.openOrder;
import static com.evtelio.zbooking.Screens.orderCount;
import static com.evtelio.zbooking.Screens.orderRow;
import static com.evtelio.zbooking.Screens.orders;
import static com.evtelio.zbooking.Screens.popup;
import static com.evtelio.zbooking.Screens.server;
import static com.evtelio.zbooking.Screens.signIn;
import static com.evtelio.zbooking.Screens.text;
import static com.evtelio.zbooking.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.PopupWindow.OrderDetailPopupWindow;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.HotelInfoModel;
import com.evtelio.zbooking.ResponseModel.OrderDetailResponseModel;
import com.evtelio.zbooking.ResponseModel.OrderInfoModel;
import com.evtelio.zbooking.ResponseModel.OrderListResponseModel;
import com.evtelio.zbooking.ResponseModel.OrderMessageModel;
import com.evtelio.zbooking.ResponseModel.PageModel;
import com.evtelio.zbooking.ResponseModel.RoomInfoModel;
import com.evtelio.zbooking.ResponseModel.OrderResponseModel;
import com.evtelio.zbooking.ui.home.HotelAgainActivity;
import com.evtelio.zbooking.ui.order.CommentActivity;
import com.evtelio.zbooking.ui.personal.Invoice.InvoiceManagerActivity;
import com.evtelio.zbooking.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The user's orders in the personal centre: the list, an order's detail and what it offers, cancelling, reviewing. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterOrdersTest {

    @Test
    public void ordersArePagedAndOneOpensItsDetailWithThePhoneTheMapTheInvoiceAndBookingAgain() throws Exception {
        signIn(false);
        // The confirmed order's number is kept so the detail popup and the invoice Intent can be
        // matched against it later.
        OrderResponseModel coming = confirmed(211, 20, 1, "王小明");
        for (int i = 0; i < 11; i++) {
            // These eleven cancelled orders plus the confirmed one make twelve, which is two more
            // than the ten that fill a page. Page 1 therefore holds the confirmed stay and ten
            // cancelled orders, and the load-more footer brings in the twelfth.
            cancelled(311, 21 + i, 1, "客人" + i);
        }
        PersonalCenterActivity centre = openOrder(11, 0);
        // page 1: the stay to come, then ten of the others, newest first; the load-more footer brings the last
        assertEquals("已确认", text(orderRow(centre, 0), R.id.tv_status));
        // A confirmed stay offers no booking again, so its button stays GONE; the cancelled row
        // below it does show one.
        assertEquals(View.GONE, orderRow(centre, 0).findViewById(R.id.btn_again).getVisibility());
        assertEquals("已取消", text(orderRow(centre, 1), R.id.tv_status));
        assertEquals("深圳东门快捷酒店", text(orderRow(centre, 1), R.id.text_hotelName));
        loadMore(centre.findViewById(R.id.listView_order));
        until(() -> orderCount(centre) == 12);

        // the detail: the confirmed order past the hotel's cancellation rule (it allows none)
        assertEquals("已确认", text(popup(R.id.text_status_top)));
        assertEquals("已超过取消日期", text(popup(R.id.text_cancel)));
        assertEquals(coming.orderNo, text(popup(R.id.text_orderNo)));
        assertEquals("王小明", text(popup(R.id.text_name)));
        assertEquals("联系电话：13912345678", text(popup(R.id.text_phone)));
        assertEquals("商务大床房  1间", text(popup(R.id.text_roomType)));
        assertEquals("入住时间：15:00以后", text(popup(R.id.text_arriveTime)));
        // The total is the first night's saleBasePrice with the currency sign in front. With one
        // night and one room, that single price is the whole total.
        assertEquals("￥" + nights(211, 20, 1).getJSONObject(0).getDoubleValue("saleBasePrice"), text(popup(R.id.text_totalPrice)));
        View detail = popup(R.id.text_status_top).getRootView();
        detail.findViewById(R.id.linear_needInvoice).performClick();
        Intent invoice = next(centre);
        assertEquals(InvoiceManagerActivity.class.getName(), invoice.getComponent().getClassName());
        // The invoice screen receives a fixed source tag in "data" and the order number in
        // "data_1".
        assertEquals("OrderDetailActivity", invoice.getStringExtra("data"));
        assertEquals(coming.orderNo, invoice.getStringExtra("data_1"));

        detail.findViewById(R.id.linear_call).performClick();
        // The call is only placed after the confirm button in this popup is pressed, and the
        // number in the prompt is the same one that goes into the tel: URI.
        assertEquals("您要拨打深圳科技园商务酒店的电话：0755-86662222？", text(popup(R.id.text_content)));
        popup(R.id.btn_confirm).performClick();
        Intent call = next(centre);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0755-86662222", call.getDataString());

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Installing a package with this name in the shadow package manager makes the map choice
        // offer that app. The resulting Intent is then addressed to the package, and its data
        // carries the destination latitude, longitude and hotel name.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        detail.findViewById(R.id.linear_map).performClick();
        popup(R.id.btn_photo).performClick();
        Intent map = next(centre);
        assertEquals("com.autonavi.minimap", map.getPackage());
        assertTrue(map.getDataString().contains("&dlat=22.5400&dlon=113.9500&dname=深圳科技园商务酒店"));

        orderRow(centre, 1).findViewById(R.id.btn_again).performClick();
        Intent again = next(centre);
        assertEquals(HotelAgainActivity.class.getName(), again.getComponent().getClassName());
        OrderMessageModel booked = (OrderMessageModel) again.getSerializableExtra("OrderMessageModel");
        // The booking-again Intent carries the row's whole OrderMessageModel as a Serializable
        // extra. Its policyId of 311 matches the first argument given to cancelled, which shows
        // that this row is one of the cancelled orders.
        assertEquals(3, booked.orderInfo.hotelId);
        assertEquals(311, booked.roomPolicyInfo.policyId);
    }

    @Test
    public void theCachedFirstPageShowsEachOrderOnceAndWithoutPagingLoadingMoreEnds() {
        OrderListResponseModel page = new OrderListResponseModel();
        page.paging = new PageModel();
        page.paging.pageNo = 1;
        page.paging.totalPage = 1;
        page.notravelList = new ArrayList<>();
        // The cached page puts one order in notravelList and two in historyList, so it should draw
        // three rows in total.
        page.notravelList.add(cachedOrder(6));
        page.historyList = new ArrayList<>();
        page.historyList.add(cachedOrder(4));
        page.historyList.add(cachedOrder(8));
        User.getUser().setOrderListResponseModel(page);
        // The first screen is built and thrown away so that the second one draws the same cached
        // model again.
        Robolectric.buildActivity(PersonalCenterActivity.class).setup();
        // the screen opened again draws the same cached page
        PersonalCenterActivity again = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // Three rows rather than six, and notravelList still holding one order, show that drawing
        // the cache neither repeats rows nor adds entries to the cached model's lists.
        assertEquals(3, orderCount(again));
        assertEquals(1, page.notravelList.size());

        // a list sent without paging leaves loading more on; pulling it up says there is no more
        OrderListResponseModel unpaged = new OrderListResponseModel();
        unpaged.historyList = new ArrayList<>();
        unpaged.historyList.add(cachedOrder(8));
        User.getUser().setOrderListResponseModel(unpaged);
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals(1, orderCount(centre));
        loadMore(centre.findViewById(R.id.listView_order));
        assertEquals("没有更多记录了！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds only what a list row needs to draw: a status, start and end dates one night apart,
     * and an empty HotelInfoModel.
     */
    private static OrderMessageModel cachedOrder(int status) {
        OrderMessageModel order = new OrderMessageModel();
        order.orderInfo = new OrderInfoModel();
        order.orderInfo.orderStatus = status;
        order.orderInfo.startTime = "2026-01-05";
        order.orderInfo.endTime = "2026-01-06";
        order.hotelInfo = new HotelInfoModel();
        return order;
    }

    @Test
    public void eachStatusHasItsTextsInTheListAndTheDetail() {
        // status, canCancel, isReview: the list's status text, the detail's top, status and action texts
        String[][] cases = {
                {"1", "false", "0", "", "支付确认中", "支付确认中", "订单确认中..."},
                {"3", "false", "0", "取消中", "取消中", "取消中", "订单取消中..."},
                {"4", "false", "0", "已取消 再次预订", "已取消", "已取消", "订单已取消"},
                {"5", "false", "0", "确认中", "确认中", "等待酒店确认", null},
                {"6", "true", "0", "已确认", "已确认", "已确认", "取消订单"},
                {"6", "false", "0", "已确认", "已确认", "已确认", "已超过取消日期"},
                {"7", "false", "0", "入住中", "入住中", "入住中", "住宿点评"},
                {"8", "false", "1", "已完成 再次预订", "完成入住", "完成入住", "已点评"}};
        OrderListResponseModel page = new OrderListResponseModel();
        page.paging = new PageModel();
        page.paging.pageNo = 1;
        page.paging.totalPage = 1;
        page.historyList = new ArrayList<>();
        // Every case becomes one row of a single-page history list, so row i on screen lines up
        // with cases[i].
        for (String[] c : cases) {
            OrderMessageModel order = new OrderMessageModel();
            order.orderInfo = new OrderInfoModel();
            order.orderInfo.orderStatus = Integer.parseInt(c[0]);
            order.orderInfo.canCancel = Boolean.parseBoolean(c[1]);
            order.orderInfo.isReview = Integer.parseInt(c[2]);
            order.orderInfo.startTime = "2026-01-05";
            order.orderInfo.endTime = "2026-01-06";
            order.hotelInfo = new HotelInfoModel();
            page.historyList.add(order);
        }
        User.getUser().setOrderListResponseModel(page);
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        for (int i = 0; i < cases.length; i++) {
            View row = orderRow(centre, i);
            String status = text(row, R.id.tv_status);
            // A list row's status is compared together with its booking-again label when that
            // button is visible. For status 4 this gives the two words of the expected text,
            // joined by a space.
            if (row.findViewById(R.id.btn_again).getVisibility() == View.VISIBLE) {
                status += " " + text(row, R.id.btn_again);
            }
            OrderDetailResponseModel detail = new OrderDetailResponseModel();
            // The detail popup reuses the same OrderInfoModel that the list row was drawn from, so
            // both views see the same status, canCancel and isReview.
            detail.orderInfo = page.historyList.get(i).orderInfo;
            detail.hotelInfo = new HotelInfoModel();
            detail.roomInfo = new RoomInfoModel();
            // Bed count 2, broadband codes 1 and 4, and breakfast 1 each add one word to
            // text_other, in that order. The result must be the same for every status.
            detail.roomInfo.bedNum = "2";
            detail.roomInfo.broadband = "1,4";
            detail.roomInfo.brakfast = 1;
            View popup = new OrderDetailPopupWindow(centre, detail).findViewById(R.id.text_status_top).getRootView();
            View cancel = popup.findViewById(R.id.text_cancel);
            // The four expected columns are joined with "|" into one string, so a failure shows
            // every mismatched text of the case at once. copyOfRange(3, 7) takes columns 3 to 6.
            assertEquals(String.join("|", java.util.Arrays.copyOfRange(cases[i], 3, 7)),
                    String.join("|", status, text(popup, R.id.text_status_top),
                            text(popup, R.id.text_orderStatus), cancel.getVisibility() == View.VISIBLE ? text(cancel) : "null"));
            assertEquals("双床 无线免费 有线收费 单早", text(popup, R.id.text_other));
        }
    }

    @Test
    public void aConfirmedOrderIsCancelledBeforeTheHotelsDeadlineAndItsRoomsComeBack() throws Exception {
        signIn(false);
        // Index 1 is the second of the two nights booked from policy 111. Confirming one room
        // lowers its vacancies by exactly one, and cancelling must give that room back.
        int before = nights(111, 15, 2).getJSONObject(1).getIntValue("vacancies");
        confirmed(111, 15, 2, "王小明");
        assertEquals(before - 1, nights(111, 15, 2).getJSONObject(1).getIntValue("vacancies"));
        PersonalCenterActivity centre = openOrder(1, 0);
        // canCancel is true for this stay, so the action text offers cancelling instead of the
        // past-deadline text seen in the first test.
        assertEquals("取消订单", text(popup(R.id.text_cancel)));
        popup(R.id.text_cancel).performClick();
        assertEquals("确定取消当前订单？", text(popup(R.id.text_content)));
        popup(R.id.btn_confirm).performClick();

        // The status must change in both the open popup and the list row before the room count and
        // the stored order status are checked.
        until(() -> "已取消".equals(text(popup(R.id.text_status_top))) && "已取消".equals(text(orderRow(centre, 0), R.id.tv_status)));
        assertEquals("订单已取消", text(popup(R.id.text_cancel)));
        assertEquals(before, nights(111, 15, 2).getJSONObject(1).getIntValue("vacancies"));
        // Status 4 is the cancelled status, the same value the table above maps to the cancelled
        // texts.
        assertEquals(4, orders().get(0).orderInfo.orderStatus);
    }

    @Test
    public void aStayCheckedInIsReviewedOnceAndTheReviewJoinsTheHotelsReviews() throws Exception {
        // The last name put on the account is what the stored review shows as its masked user
        // name, as checked at the end.
        signIn(false).put("lastName", "王");
        // A stay starting at offset 0 is already checked in, so the detail's action is the review
        // entry instead of cancelling.
        OrderResponseModel stay = confirmed(711, 0, 1, "王小明");
        PersonalCenterActivity centre = openOrder(1, 0);
        assertEquals("入住中", text(popup(R.id.text_status_top)));
        popup(R.id.text_cancel).performClick();
        Intent write = next(centre);
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, write).setup().get();
        EditText content = comment.findViewById(R.id.edit_content);
        // Submitting is tried three times to reach each check in turn: empty text, then text
        // containing a surrogate pair (a character outside the Basic Multilingual Plane), then no
        // overall rating. Each attempt must raise its own toast.
        comment.findViewById(R.id.linear_yes).performClick();
        assertEquals("请输入点评内容", ShadowToast.getTextOfLatestToast());
        content.setText("很好\uD83D\uDE00");
        comment.findViewById(R.id.linear_yes).performClick();
        assertEquals("点评内容暂不支持表情符号", ShadowToast.getTextOfLatestToast());
        content.setText("交通方便，房间安静");
        comment.findViewById(R.id.linear_yes).performClick();
        assertEquals("请为本次入住打一个总体评分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) comment.findViewById(R.id.rtb_total)).setRating(4);
        ((RatingBar) comment.findViewById(R.id.rtb_sanitation)).setRating(5);
        comment.findViewById(R.id.linear_yes).performClick();
        // The activity finishing is the sign that the review was accepted; only then is the
        // success toast checked.
        until(comment::isFinishing);
        assertEquals("点评成功，感谢您的评价", ShadowToast.getTextOfLatestToast());
        // handBack passes the comment screen's result back to the centre, which is what turns the
        // popup's action into the already-reviewed text.
        handBack(centre, write, comment);
        assertEquals("已点评", text(popup(R.id.text_cancel)));

        assertEquals(1, orders().get(0).orderInfo.isReview);
        JSONObject review = null;
        // The review is searched for by its text across every hotel, and the hotel that holds it
        // must have id 7. The overall rating of 4 and the sanitation rating of 5 are stored as
        // rating and rateCleanliness.
        for (Object hotel : server().data.getJSONArray("hotels")) {
            for (Object o : ((JSONObject) hotel).getJSONArray("reviews")) {
                if ("交通方便，房间安静".equals(((JSONObject) o).getString("text"))) {
                    review = (JSONObject) o;
                    assertEquals(7, ((JSONObject) hotel).getIntValue("id"));
                }
            }
        }
        assertEquals(4.0, review.getDoubleValue("rating"), 0);
        assertEquals(5.0, review.getDoubleValue("rateCleanliness"), 0);
        assertEquals("王*", review.getString("bUserName"));
        assertEquals(stay.orderNo, orders().get(0).orderInfo.orderNo);
    }

    @Test
    public void anOrderWithNoBedCountStillShowsItsInvoiceAndCancel() {
        // An empty bed count and a null one must both leave the bed word out of text_other,
        // leaving only the broadband and breakfast words.
        for (String bedNum : new String[] {"", null}) {
            OrderDetailResponseModel detail = new OrderDetailResponseModel();
            detail.orderInfo = new OrderInfoModel();
            detail.orderInfo.orderStatus = 6;
            detail.orderInfo.canCancel = true;
            detail.orderInfo.invoiceStatus = 1;
            detail.orderInfo.startTime = "2026-01-05";
            detail.orderInfo.endTime = "2026-01-06";
            detail.hotelInfo = new HotelInfoModel();
            detail.roomInfo = new RoomInfoModel();
            detail.roomInfo.bedNum = bedNum;
            detail.roomInfo.broadband = "1";
            detail.roomInfo.brakfast = 1;
            // A fresh centre is built for each bed value, so the two popups share no screen state.
            PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
            View popup = new OrderDetailPopupWindow(centre, detail).findViewById(R.id.text_status_top).getRootView();
            assertEquals("无线免费 单早", text(popup, R.id.text_other));
            // invoiceStatus 1 shows the to-be-sent invoice text, and canCancel keeps the cancel
            // action shown next to the confirmed status.
            assertEquals("待寄送", text(popup, R.id.text_invoiceStatus));
            assertEquals("已确认|取消订单", text(popup, R.id.text_status_top) + "|" + text(popup, R.id.text_cancel));
        }
    }
}
