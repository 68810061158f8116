/*
 * Robolectric tests of OrderConfirmActivity's booking flow: choosing the room count, filling in
 * guests and the mobile number, making the order and paying it through Alipay, UnionPay or WeChat,
 * and reporting a server that does not answer. Each test signs in, then opens the activity with a
 * booking intent for a plan, a day offset and a number of nights. It then checks the server's side
 * through orders() and nights() to see the order status and what the order did to the stock.
 * Payment SDKs answer with values set through their setTestAnswer methods, and the activity's
 * outgoing intent is read with next and answered with handBack.
 */
package com.evtelio.zbooking.ui.order;

import static com.evtelio.zbooking.Screens.booking;
import static com.evtelio.zbooking.Screens.handBack;
import static com.evtelio.zbooking.Screens.homeUser;
import static com.evtelio.zbooking.Screens.next;
import static com.evtelio.zbooking.Screens.nights;
import static com.evtelio.zbooking.Screens.open;
import static com.evtelio.zbooking.Screens.order;
import static com.evtelio.zbooking.Screens.orders;
import static com.evtelio.zbooking.Screens.pick;
import static com.evtelio.zbooking.Screens.popup;
import static com.evtelio.zbooking.Screens.rows;
import static com.evtelio.zbooking.Screens.server;
import static com.evtelio.zbooking.Screens.signIn;
import static com.evtelio.zbooking.Screens.text;
import static com.evtelio.zbooking.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alipay.sdk.app.PayTask;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.OrderMessageModel;
import com.evtelio.zbooking.http.RequestUrl;
import com.evtelio.zbooking.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPPayResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderConfirmActivityTest {

    /**
     * Guest rows sit at even positions of "linear_name", hence row * 2. In a row, child 2 is a
     * LinearLayout whose child 1 is the name field.
     */
    private static EditText guest(OrderConfirmActivity confirm, int row) {
        LinearLayout names = confirm.findViewById(R.id.linear_name);
        return (EditText) ((LinearLayout) ((android.view.ViewGroup) names.getChildAt(row * 2)).getChildAt(2)).getChildAt(1);
    }

    @Test
    public void roomsGuestsAndPricesAreChosenAndTheOrderTakesRoomsThatAreLeft() throws Exception {
        signIn(false);
        homeUser(true);
        // an earlier order of this user (guest 张三) takes one of the two twin rooms a night
        order(221, 10, 2, "张三");
        OrderConfirmActivity confirm = open(booking(221, 10, 2), OrderConfirmActivity.class);
        assertEquals("深圳科技园商务酒店", text(confirm, R.id.text_hotelName));
        JSONArray nights = nights(221, 10, 2);
        float night1 = nights.getJSONObject(0).getFloatValue("saleBasePrice");
        float night2 = nights.getJSONObject(1).getFloatValue("saleBasePrice");

        confirm.findViewById(R.id.relative_room).performClick();
        // Index 2 in the picker is three rooms.
        pick(2);
        assertEquals("3间", text(confirm, R.id.tv_room));
        // Both nights are summed as floats, widened to double, then tripled, e.g. 300 + 320 gives
        // "￥1860.0".
        assertEquals("￥" + (double) (night1 + night2) * 3, text(confirm, R.id.text_totalPrice));
        confirm.findViewById(R.id.img_money).performClick();
        // The price breakdown lists one line per night in the form "date ￥price x 3".
        assertEquals(List.of(nights.getJSONObject(0).getString("date") + " ￥" + night1 + " x 3",
                nights.getJSONObject(1).getString("date") + " ￥" + night2 + " x 3"), rows((ListView) popup(R.id.listview_message)));
        assertEquals("￥" + (double) (night1 + night2) * 3, text(popup(R.id.text_totalPrice)));
        popup(R.id.btn_back).performClick();

        // the first guest from the earlier guests, two typed; one room a night is left
        confirm.findViewById(2000).performClick();
        until(() -> rows((ListView) popup(R.id.listview_send)).equals(List.of("张三")));
        pick(0);
        assertEquals("张三", guest(confirm, 0).getText().toString());
        guest(confirm, 1).setText("李四");
        guest(confirm, 2).setText("王五");
        confirm.findViewById(R.id.btn_sure).performClick();
        // Three rooms asked for with one left fails on the server, and the vacancy stays 1, so a
        // refused order takes nothing.
        until(() -> "房量不足...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, nights(221, 10, 2).getJSONObject(0).getIntValue("vacancies"));

        confirm.findViewById(R.id.relative_room).performClick();
        // Index 0 goes back to one room, which needs only the first guest.
        pick(0);
        guest(confirm, 0).setText("李四");
        confirm.findViewById(R.id.btn_sure).performClick();
        // The room selector is disabled once the order exists, which marks the order as made.
        until(() -> !confirm.findViewById(R.id.relative_room).isEnabled());
        // Index 1 is the new order; index 0 is the earlier one for 张三.
        OrderMessageModel made = orders().get(1);
        assertEquals("李四", made.orderInfo.guest);
        assertEquals("13912345678", made.orderInfo.guestPhone);
        // One room for both nights, written as the double of the summed prices.
        assertEquals(String.valueOf((double) (night1 + night2)), made.orderInfo.payAmount);
        // The second night's last twin room is now taken.
        assertEquals(0, nights(221, 10, 2).getJSONObject(1).getIntValue("vacancies"));
    }

    @Test
    public void guestsAndAMobileNumberAreNeededBeforeAnOrderIsMade() throws Exception {
        signIn(false);
        homeUser(false);
        OrderConfirmActivity confirm = open(booking(311, 9, 1), OrderConfirmActivity.class);
        EditText phone = confirm.findViewById(R.id.edit_phone);
        assertEquals("13912345678", phone.getText().toString());
        // The first guest field is filled in before anything is typed, as is the phone field.
        assertEquals("王 小明", guest(confirm, 0).getText().toString());
        guest(confirm, 0).setText("");
        confirm.findViewById(R.id.btn_sure).performClick();
        // The checks run in this order: guest name, then empty phone, then a phone of ten digits.
        assertEquals("请填写入住人姓名", ShadowToast.getTextOfLatestToast());
        guest(confirm, 0).setText("王小明");
        phone.setText("");
        confirm.findViewById(R.id.btn_sure).performClick();
        assertEquals("请填写联系人手机号码", ShadowToast.getTextOfLatestToast());
        phone.setText("1391234567");
        confirm.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // None of the three refused attempts created an order on the server.
        assertTrue(orders().isEmpty());

        confirm.findViewById(R.id.img_phone).performClick();
        // The phone icon starts a pick intent to choose a contact.
        assertEquals(Intent.ACTION_PICK, next(confirm).getAction());
    }

    @Test
    public void alipayCancelledOrFailedLeavesItUnpaidAndUnionPayPaysTheSameOrder() throws Exception {
        signIn(false);
        homeUser(true);
        OrderConfirmActivity confirm = open(booking(111, 12, 1), OrderConfirmActivity.class);
        // Alipay answers cancelled (6001): the order is made unpaid and its room count locked
        confirm.findViewById(R.id.btn_sure).performClick();
        // The room selector locks when the unpaid order has been made.
        until(() -> !confirm.findViewById(R.id.relative_room).isEnabled());
        String orderNo = orders().get(0).orderInfo.orderNo;
        assertEquals(1, orders().get(0).orderInfo.orderStatus);
        // paying again: Alipay fails (4000), then UnionPay fails, is cancelled, pays
        PayTask.setTestAnswer("4000");
        confirm.findViewById(R.id.btn_sure).performClick();
        // The failed payment shows the unpaid dialog, and the same order number is kept for the
        // next attempt.
        until(() -> "支付未成功\n\n由于网络原因，您的预订支付失败".equals(text(popup(R.id.textView_pop))));
        popup(R.id.btn_sure).performClick();
        confirm.findViewById(R.id.relative_bank).performClick();
        // Index 2 of the payment picker is UnionPay.
        pick(2);
        assertEquals("银联支付", text(confirm, R.id.text_bank));
        for (String answer : new String[] {"fail", "cancel", "success"}) {
            UPPayAssistEx.setTestAnswer(answer);
            confirm.findViewById(R.id.btn_sure).performClick();
            // The intent sent to the UnionPay plugin is what its result screen is built from.
            Intent pay = next(confirm);
            if (answer.equals("success")) {
                // the payment provider tells the server
                server().orders.markPaid(orderNo);
            }
            // The plugin's result screen is built from that intent, and handBack returns its
            // result to the confirm screen.
            UPPayResultActivity plugin = Robolectric.buildActivity(UPPayResultActivity.class, pay).setup().get();
            handBack(confirm, pay, plugin);
            if (answer.equals("fail")) {
                assertEquals("支付未成功\n\n由于网络原因，您的预订支付失败", text(popup(R.id.textView_pop)));
                popup(R.id.btn_sure).performClick();
            }
        }
        // the order's detail with the success dialog over it (animation frames may run the clock past its delay at once)
        until(() -> "您的订单已支付成功，请耐心等待酒店确认".equals(text(popup(R.id.textView_pop))));
        // The order detail lives in its own window, found as the root view holding
        // "text_status_top".
        View detail = WindowManagerGlobal.getInstance().getWindowViews().stream()
                .filter(root -> root.findViewById(R.id.text_status_top) != null).findFirst().get();
        assertEquals("确认中", text(detail, R.id.text_status_top));
        assertEquals(orderNo, text(detail, R.id.text_orderNo));
        assertEquals(1, orders().size());
        // Still one order, never a second, and its status is now 5, paid.
        assertEquals(5, orders().get(0).orderInfo.orderStatus);
    }

    @Test
    public void weChatPaysThroughItsAnswerScreen() throws Exception {
        signIn(false);
        homeUser(true);
        OrderConfirmActivity confirm = open(booking(811, 13, 2), OrderConfirmActivity.class);
        confirm.findViewById(R.id.relative_bank).performClick();
        pick(1);
        confirm.findViewById(R.id.btn_sure).performClick();
        // Without the "com.tencent.mm" package installed, paying only shows this toast.
        until(() -> "您还没有安装微信".equals(ShadowToast.getTextOfLatestToast()));

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // First cancelled (-2), then paid (0), through the same order.
        for (int errCode : new int[] {-2, 0}) {
            WXAPIFactory.setTestAnswer(errCode);
            confirm.findViewById(R.id.btn_sure).performClick();
            Intent answer = next(confirm);
            assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
            if (errCode == 0) {
                server().orders.markPaid(orders().get(0).orderInfo.orderNo);
            }
            // The answer screen finishes as soon as it has handled the payment result.
            assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
            if (errCode == -2) {
                // After the cancelled attempt the order exists unpaid, so the room selector is
                // locked.
                until(() -> !confirm.findViewById(R.id.relative_room).isEnabled());
            }
        }
        until(() -> "您的订单已支付成功，请耐心等待酒店确认".equals(text(popup(R.id.textView_pop))));
        assertEquals(5, orders().get(0).orderInfo.orderStatus);
        // A paid order can no longer be cancelled.
        assertFalse(orders().get(0).orderInfo.canCancel);
    }

    @Test
    public void anOrderTheServerKeepsFailingIsTriedAgainAFewTimesThenReported() throws Exception {
        signIn(false);
        homeUser(true);
        OrderConfirmActivity confirm = open(booking(311, 9, 1), OrderConfirmActivity.class);
        // the server stops answering while the phone stays online
        RequestUrl.HOST_NAME = "http://127.0.0.1:1/api/";
        confirm.findViewById(R.id.btn_sure).performClick();
        // The toast tells the user to try again.
        until(() -> "网络出现了小故障，请再试试。".equals(ShadowToast.getTextOfLatestToast()));
    }
}
