package com.evtelio.zbooking.ui.personal.Invoice;

import static com.evtelio.zbooking.ui.Screens.next;
import static com.evtelio.zbooking.ui.Screens.popup;
import static com.evtelio.zbooking.ui.Screens.until;
import static com.evtelio.zbooking.ui.order.Bookings.booking;
import static com.evtelio.zbooking.ui.order.Bookings.confirmed;
import static com.evtelio.zbooking.ui.order.Bookings.orders;
import static com.evtelio.zbooking.ui.personal.Invoice.Screens.text;
import static com.evtelio.zbooking.ui.personal.Invoice.Screens.titleAndAddress;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.application.TestMyApplication;
import com.evtelio.zbooking.server.SignedIn;
import com.evtelio.zbooking.ui.order.Bookings;
import com.evtelio.zbooking.ui.order.OrderConfirmActivity;
import com.evtelio.zbooking.ui.personal.PersonalCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The invoice of a real order: chosen when booking, or asked for from the order; the order's detail shows its state. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceBookingTest {

    /** Fills the invoice screen opened by the intent with the defaults and submits it: what it returns. */
    private static InvoiceManagerActivity submit(Intent open) throws Exception {
        InvoiceManagerActivity form = Robolectric.buildActivity(InvoiceManagerActivity.class, open).setup().get();
        if (open.getStringExtra("data").equals("OrderConfirmActivity")) {
            form.findViewById(R.id.check_need).performClick();
        }
        until(() -> "深圳某某科技有限公司".equals(text(form, R.id.text_head))
                && !text(form, R.id.text_address).isEmpty() && !text(form, R.id.text_sendType).isEmpty());
        form.findViewById(R.id.textView).performClick();
        until(form::isFinishing);
        return form;
    }

    private static String detail(int id) {
        return com.evtelio.zbooking.ui.order.Bookings.text(popup(id));
    }

    @Test
    public void anInvoiceChosenWhenBookingOrAskedForFromTheOrderShowsInItsDetail() throws Exception {
        int uid = SignedIn.newAccount();
        Bookings.user(true);
        titleAndAddress("深圳某某科技有限公司", "张三", "科技园科苑路15号");
        OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, booking(611, 16, 1)).setup().get();
        confirm.findViewById(R.id.relative_invoice).performClick();
        Intent choose = next(confirm);
        InvoiceManagerActivity form = submit(choose);
        shadowOf(confirm).receiveResult(choose, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("需要", text(confirm, R.id.text_invoice));
        confirm.findViewById(R.id.btn_sure).performClick();
        until(() -> !confirm.findViewById(R.id.relative_room).isEnabled());
        String booked = orders().get(0).orderInfo.orderNo;
        String later = confirmed(611, 17, 1, "王小明").orderNo;

        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        ListView list = centre.findViewById(R.id.listView_order);
        until(() -> list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
        ListAdapter orders = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        orders.getView(0, null, list).performClick();
        until(() -> booked.equals(detail(R.id.text_orderNo)));
        assertEquals("待寄送", detail(R.id.text_invoiceStatus));
        assertEquals("顺丰速递（10-24小时）", detail(R.id.text_invoiceSendType));
        assertEquals("寄送地址：广东省深圳市南山区科技园科苑路15号", detail(R.id.text_invoice_address));
        assertEquals(View.GONE, popup(R.id.linear_needInvoice).getVisibility());

        // the later order asks for its invoice from its detail; sent by the back office, it reads as sent
        orders.getView(1, null, list).performClick();
        until(() -> later.equals(detail(R.id.text_orderNo)));
        assertEquals(View.GONE, popup(R.id.linear_invoice).getVisibility());
        popup(R.id.linear_needInvoice).performClick();
        Intent ask = next(centre);
        form = submit(ask);
        shadowOf(centre).receiveResult(ask, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("待寄送", detail(R.id.text_invoiceStatus));
        assertEquals(View.GONE, popup(R.id.linear_needInvoice).getVisibility());
        TestMyApplication.sServer.invoices.markSent(uid, later, "SF1234567890");
        assertEquals(2, orders().get(1).orderInfo.invoiceStatus);
        assertEquals("顺丰速递（10-24小时）", orders().get(1).orderInfo.invoiceSendType);
    }
}
