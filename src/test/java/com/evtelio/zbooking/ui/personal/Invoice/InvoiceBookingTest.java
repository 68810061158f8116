/*
 * Follows one user through two bookings and their invoices. The first order asks for an invoice on
 * the order confirm screen before booking. The second is booked without one and asks for it later
 * from its detail popup in the personal centre. Robolectric does not run started activities, so
 * each invoice form is built with submitInvoice and its result is delivered to the opening screen
 * with handBack. Popup texts and the order list fields then show the invoice state, including
 * after the back office marks the second invoice as sent.
 */
package com.evtelio.zbooking.ui.personal.Invoice;

import static com.evtelio.zbooking.Screens.booking;
import static com.evtelio.zbooking.Screens.confirmed;
import static com.evtelio.zbooking.Screens.handBack;
import static com.evtelio.zbooking.Screens.homeUser;
import static com.evtelio.zbooking.Screens.next;
import static com.evtelio.zbooking.Screens.open;
import static com.evtelio.zbooking.Screens.openOrder;
import static com.evtelio.zbooking.Screens.orderRow;
import static com.evtelio.zbooking.Screens.orders;
import static com.evtelio.zbooking.Screens.popup;
import static com.evtelio.zbooking.Screens.server;
import static com.evtelio.zbooking.Screens.signIn;
import static com.evtelio.zbooking.Screens.submitInvoice;
import static com.evtelio.zbooking.Screens.text;
import static com.evtelio.zbooking.Screens.titleAndAddress;
import static com.evtelio.zbooking.Screens.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ui.order.OrderConfirmActivity;
import com.evtelio.zbooking.ui.personal.PersonalCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The invoice of a real order: chosen when booking, or asked for from the order; the order's detail shows its state. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceBookingTest {

    @Test
    public void anInvoiceChosenWhenBookingOrAskedForFromTheOrderShowsInItsDetail() throws Exception {
        int uid = signIn(false).getIntValue("id");
        homeUser(true);
        // A saved title and address must exist before the invoice form opens, so that it has
        // defaults to submit.
        titleAndAddress("深圳某某科技有限公司", "张三", "科技园科苑路15号");
        OrderConfirmActivity confirm = open(booking(611, 16, 1), OrderConfirmActivity.class);
        confirm.findViewById(R.id.relative_invoice).performClick();
        Intent choose = next(confirm);
        InvoiceManagerActivity form = submitInvoice(choose, "深圳某某科技有限公司");
        until(form::isFinishing);
        handBack(confirm, choose, form);
        assertEquals("需要", text(confirm, R.id.text_invoice));
        confirm.findViewById(R.id.btn_sure).performClick();
        // The booking is taken as done once the room row turns disabled; only then is the first
        // order read from orders().
        until(() -> !confirm.findViewById(R.id.relative_room).isEnabled());
        String booked = orders().get(0).orderInfo.orderNo;
        // The second order is made through confirmed and never passes the invoice form, so it
        // starts with no invoice.
        String later = confirmed(611, 17, 1, "王小明").orderNo;

        // The popup is matched by order number because the detail loads asynchronously after
        // openOrder.
        PersonalCenterActivity centre = openOrder(2, 0);
        until(() -> booked.equals(text(popup(R.id.text_orderNo))));
        assertEquals("待寄送", text(popup(R.id.text_invoiceStatus)));
        assertEquals("顺丰速递（10-24小时）", text(popup(R.id.text_invoiceSendType)));
        assertEquals("寄送地址：广东省深圳市南山区科技园科苑路15号", text(popup(R.id.text_invoice_address)));
        // The request-invoice row is hidden once the order already has an invoice.
        assertEquals(View.GONE, popup(R.id.linear_needInvoice).getVisibility());

        // the later order asks for its invoice from its detail; sent by the back office, it reads as sent
        orderRow(centre, 1).performClick();
        until(() -> later.equals(text(popup(R.id.text_orderNo))));
        // With no invoice yet, the block with the invoice details is hidden and only the request
        // row shows.
        assertEquals(View.GONE, popup(R.id.linear_invoice).getVisibility());
        popup(R.id.linear_needInvoice).performClick();
        Intent ask = next(centre);
        form = submitInvoice(ask, "深圳某某科技有限公司");
        until(form::isFinishing);
        handBack(centre, ask, form);
        assertEquals("待寄送", text(popup(R.id.text_invoiceStatus)));
        assertEquals(View.GONE, popup(R.id.linear_needInvoice).getVisibility());
        // markSent changes server state directly; no screen is involved.
        server().invoices.markSent(uid, later, "SF1234567890");
        // orders() read afterwards shows invoiceStatus 2 for the sent order, where a request alone
        // leaves status 1.
        assertEquals(2, orders().get(1).orderInfo.invoiceStatus);
        assertEquals("顺丰速递（10-24小时）", orders().get(1).orderInfo.invoiceSendType);
    }
}
