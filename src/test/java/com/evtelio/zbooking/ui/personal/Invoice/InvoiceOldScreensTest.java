/*
 * Exercises the older invoice list (InvoiceManagerActivity2) and its edit form
 * (InvoiceMessageActivity), both built straight from intents. The helper add() opens the edit form
 * from the list, types the title, and goes through the address form and its region picker. It then
 * optionally picks a mail type, saves, and pauses and resumes the list so that it reloads. The
 * tests cover adding, editing, making a row the default and deleting down to the empty message.
 * They also cover choosing the default for an order when the list is opened with order extras, and
 * deleting the last entry while choosing.
 */
package com.evtelio.zbooking.ui.personal.Invoice;

import static com.evtelio.zbooking.Screens.area;
import static com.evtelio.zbooking.Screens.handBack;
import static com.evtelio.zbooking.Screens.invoiceOrder;
import static com.evtelio.zbooking.Screens.open;
import static com.evtelio.zbooking.Screens.pick;
import static com.evtelio.zbooking.Screens.popup;
import static com.evtelio.zbooking.Screens.rows;
import static com.evtelio.zbooking.Screens.signIn;
import static com.evtelio.zbooking.Screens.text;
import static com.evtelio.zbooking.Screens.turn;
import static com.evtelio.zbooking.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.InvoiceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The older invoice screens nothing opens (InvoiceManagerActivity2, InvoiceMessageActivity), opened by an Intent. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceOldScreensTest {

    @Test
    public void invoicesAreAddedEditedMadeDefaultAndRemoved() throws Exception {
        signIn(false);
        ActivityController<InvoiceManagerActivity2> controller = Robolectric.buildActivity(InvoiceManagerActivity2.class).setup();
        InvoiceManagerActivity2 manager = controller.get();
        // The empty message must show before anything is added, which also shows that the first
        // load has finished.
        until(() -> manager.findViewById(R.id.text_no_invoice).getVisibility() == View.VISIBLE);
        add(controller, "深圳某某科技有限公司", 1);
        add(controller, "个人", 0);
        ListView list = manager.findViewById(R.id.listView_invoice);
        // Rows keep the order they were added in; making a row the default later reverses this.
        until(() -> rows(list, R.id.text_invoice_head).equals(Arrays.asList("深圳某某科技有限公司", "个人")));
        assertEquals("发票明细：代订房费", rows(list, R.id.text_mingxi).get(0));

        // Tapping the second row's content area starts the edit form for that entry; open() builds
        // it from the recorded intent.
        list.getChildAt(1).findViewById(R.id.linearlayout).performClick();
        InvoiceMessageActivity edit = open(shadowOf(manager).getNextStartedActivity(), InvoiceMessageActivity.class);
        assertEquals("个人", text(edit, R.id.edit_head));
        // Waiting for the mail type text makes sure the form has loaded before the title is
        // changed.
        until(() -> "顺丰速递".equals(text(edit, R.id.text_sendType)));
        ((EditText) edit.findViewById(R.id.edit_head)).setText("王小明");
        edit.findViewById(R.id.text_save).performClick();
        until(() -> "发票信息修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The list reloads on resume; the edited title is expected only after pause().resume().
        controller.pause().resume();
        until(() -> rows(list, R.id.text_invoice_head).contains("王小明"));

        // Checking the second row's box makes it the default, which the test then expects to be
        // listed first.
        list.getChildAt(1).findViewById(R.id.check_invoice).performClick();
        controller.pause().resume();
        // The second lambda runs between checks, reloading the list again until the new order
        // shows.
        until(() -> rows(list, R.id.text_invoice_head).equals(Arrays.asList("王小明", "深圳某某科技有限公司")),
                () -> controller.pause().resume());

        // Deletes the top row twice; left is the row count expected after each deletion, 1 and
        // then 0.
        for (int left = 1; left >= 0; left--) {
            list.getChildAt(0).findViewById(R.id.imgBtn_delete).performClick();
            popup(R.id.btn_sure).performClick();
            // Copied into an effectively final local so the lambda below can read it.
            int expected = left;
            until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && list.getChildCount() == expected);
            // Clearing the toast stops the second pass from matching the first pass's success
            // toast.
            ShadowToast.reset();
        }
        assertEquals(View.VISIBLE, manager.findViewById(R.id.text_no_invoice).getVisibility());
    }

    @Test
    public void anOrdersInvoiceIsRequestedWithTheDefaultInvoice() throws Exception {
        int uid = signIn(false).getIntValue("id");
        ActivityController<InvoiceManagerActivity2> controller = Robolectric.buildActivity(InvoiceManagerActivity2.class).setup();
        add(controller, "深圳某某科技有限公司", 1);
        // The order number given in data_1 below is "701" while this order is D701; the test
        // asserts the change on this order's JSON.
        JSONObject order = invoiceOrder(uid, "D701", "海景大酒店", 6);
        // With data set to PersonCenterActivity and data_1 set, the list acts as a chooser whose
        // finish button requests the invoice with the default entry.
        InvoiceManagerActivity2 choose = Robolectric.buildActivity(InvoiceManagerActivity2.class,
                new Intent().putExtra("data", "PersonCenterActivity").putExtra("data_1", "701")).setup().get();
        ListView list = choose.findViewById(R.id.listView_invoice);
        until(() -> rows(list, R.id.text_invoice_head).size() == 1);
        choose.findViewById(R.id.text_finish).performClick();
        // The result dialog appears asynchronously, so its content is read only once popup finds
        // it.
        until(() -> popup(R.id.text_content) != null);
        assertEquals("发票索取成功，将在您离店后寄出", text(popup(R.id.text_content)));
        popup(R.id.btn_cancel).performClick();
        // Closing the dialog leaves result code 1111, with the chosen InvoiceModel under data_2.
        assertEquals(1111, shadowOf(choose).getResultCode());
        assertEquals("深圳某某科技有限公司",
                ((InvoiceModel) shadowOf(choose).getResultIntent().getSerializableExtra("data_2")).title);
        // The order JSON held by the test shows the request (status 1) and the mail type that
        // add() picked at index 1.
        assertEquals(1, order.getJSONObject("orderInfo").getIntValue("invoiceStatus"));
        assertEquals("EMS", order.getJSONObject("orderInfo").getString("invoiceSendType"));
    }

    @Test
    public void anEditedInvoiceKeepsItsMailTypeAndTheLastOneRemovedWhileChoosingLeavesNothingToSubmit() throws Exception {
        signIn(false);
        ActivityController<InvoiceManagerActivity2> controller = Robolectric.buildActivity(InvoiceManagerActivity2.class).setup();
        add(controller, "深圳某某科技有限公司", 1);
        ListView list = controller.get().findViewById(R.id.listView_invoice);
        until(() -> rows(list, R.id.text_invoice_head).size() == 1);
        list.getChildAt(0).findViewById(R.id.linearlayout).performClick();
        InvoiceMessageActivity edit = open(shadowOf(controller.get()).getNextStartedActivity(), InvoiceMessageActivity.class);
        // The mail type popup is opened, but no row is picked.
        edit.findViewById(R.id.linear_send).performClick();
        until(() -> rows((ListView) popup(R.id.listview_send)).size() == 3);
        // Waits a fixed 500 ms of wall time, so any delayed update of the mail type text happens
        // before the assertion; the text must still show the type saved by add().
        long settled = System.currentTimeMillis() + 500;
        until(() -> System.currentTimeMillis() > settled);
        assertEquals("EMS", text(edit, R.id.text_sendType));

        InvoiceManagerActivity2 choose = Robolectric.buildActivity(InvoiceManagerActivity2.class,
                new Intent().putExtra("data", "PersonCenterActivity").putExtra("data_1", "701")).setup().get();
        ListView choices = choose.findViewById(R.id.listView_invoice);
        until(() -> rows(choices, R.id.text_invoice_head).size() == 1);
        // Deleting the only entry from the chooser leaves nothing to choose.
        choices.getChildAt(0).findViewById(R.id.imgBtn_delete).performClick();
        popup(R.id.btn_sure).performClick();
        // Waits for the toast, the closed confirmation dialog and the empty list, so the finish
        // tap below sees no entries.
        until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing()
                && choices.getChildCount() == 0);
        choose.findViewById(R.id.text_finish).performClick();
        // With nothing chosen, finishing opens no dialog: the latest dialog is still the closed
        // delete confirmation.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** 新增发票信息: the title typed, an address added on the address form, a mail type picked (0: the first), saved. */
    private static void add(ActivityController<InvoiceManagerActivity2> controller, String title, int mailType)
            throws Exception {
        controller.get().findViewById(R.id.btn_add).performClick();
        InvoiceMessageActivity message = open(shadowOf(controller.get()).getNextStartedActivity(), InvoiceMessageActivity.class);
        // Waits for the form's default mail type text, so the steps below do not race its load.
        until(() -> "顺丰速递".equals(text(message, R.id.text_sendType)));
        ((EditText) message.findViewById(R.id.edit_head)).setText(title);
        message.findViewById(R.id.linear_address).performClick();
        // The address form's intent is kept so that handBack can deliver that form's result to the
        // message screen that started it.
        Intent toAddress = shadowOf(message).getNextStartedActivity();
        InvoiceAddressActivity form = open(toAddress, InvoiceAddressActivity.class);
        ((EditText) form.findViewById(R.id.edit_name)).setText("张三");
        ((EditText) form.findViewById(R.id.edit_phone)).setText("13812345678");
        form.findViewById(R.id.linear_city).performClick();
        // The region dialog must be showing, and turn on its area wheel must report success,
        // before the choice is confirmed.
        until(() -> popup() != null && turn(area(), 1));
        popup(R.id.btn_confirm).performClick();
        ((EditText) form.findViewById(R.id.edit_address)).setText("科技园科苑路15号");
        form.findViewById(R.id.text_finish).performClick();
        until(form::isFinishing);
        handBack(message, toAddress, form);
        assertEquals("科技园科苑路15号", text(message, R.id.text_address));
        // A mailType of 0 keeps the default, so the popup is opened only for other values; pick
        // then taps the row at that index out of three.
        if (mailType > 0) {
            message.findViewById(R.id.linear_send).performClick();
            until(() -> rows((ListView) popup(R.id.listview_send)).size() == 3);
            pick(mailType);
        }
        message.findViewById(R.id.text_save).performClick();
        until(() -> "发票信息添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // Idles the main looper for two seconds, so a delayed finish after the success toast runs
        // before isFinishing is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(true, message.isFinishing());
        // Cleared so that later waits on toasts cannot match this one; the resume below reloads
        // the list with the new entry.
        ShadowToast.reset();
        controller.pause().resume();
    }
}
