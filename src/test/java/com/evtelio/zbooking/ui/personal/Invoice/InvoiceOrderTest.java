/*
 * Covers InvoiceManagerActivity in its modes, chosen by the data extra, together with
 * MyInvoiceActivity's three tabs. From order confirm the form returns an InvoiceNeedRequestModel
 * of ids, and the test replays those ids on the server and reopens the form with them. From an
 * order it requests the invoice once and hands back an InvoiceModel for display. The tabs list not
 * sent, sent and not requested invoices. Rows there page ten at a time, move between tabs after a
 * request or a back office send, and survive the screen being recreated. Local helpers find each
 * tab's list and count and locate rows past the pull-down header.
 */
package com.evtelio.zbooking.ui.personal.Invoice;

import static com.evtelio.zbooking.Screens.invoiceOrder;
import static com.evtelio.zbooking.Screens.loadMore;
import static com.evtelio.zbooking.Screens.open;
import static com.evtelio.zbooking.Screens.pick;
import static com.evtelio.zbooking.Screens.popup;
import static com.evtelio.zbooking.Screens.rows;
import static com.evtelio.zbooking.Screens.server;
import static com.evtelio.zbooking.Screens.signIn;
import static com.evtelio.zbooking.Screens.submitInvoice;
import static com.evtelio.zbooking.Screens.text;
import static com.evtelio.zbooking.Screens.titleAndAddress;
import static com.evtelio.zbooking.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.InvoiceNeedRequestModel;
import com.evtelio.zbooking.ResponseModel.InvoiceModel;
import com.evtelio.zbooking.user.User;

import net.nova123.lib.ui.pulltorefresh.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The invoice of an order: asked for from order confirm and from the order, and the user's invoices. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceOrderTest {

    @Test
    public void fromOrderConfirmNeedAnInvoiceReturnsTheDefaultsAndTheDeliveryChosen() throws Exception {
        int uid = signIn(false).getIntValue("id");
        titleAndAddress("深圳某某科技有限公司", "张三", "科技园科苑路15号");
        titleAndAddress("个人", "李四", "体育西路1号");
        // data=OrderConfirmActivity opens the form with a need-invoice checkbox and returns
        // choices instead of requesting anything.
        Intent confirm = new Intent().putExtra("data", "OrderConfirmActivity");
        InvoiceManagerActivity none = Robolectric.buildActivity(InvoiceManagerActivity.class, confirm).setup().get();
        // Unchecked, the invoice section is hidden.
        assertEquals(View.GONE, none.findViewById(R.id.linear_invoice).getVisibility());
        none.findViewById(R.id.textView).performClick();
        assertEquals(InvoiceManagerActivity.NEED_INVOICE, shadowOf(none).getResultCode());
        // Confirming without an invoice still returns NEED_INVOICE, only with no request under
        // data_1.
        assertNull(shadowOf(none).getResultIntent().getSerializableExtra("data_1"));

        InvoiceManagerActivity form = Robolectric.buildActivity(InvoiceManagerActivity.class, confirm).setup().get();
        form.findViewById(R.id.check_need).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.linear_invoice).getVisibility());
        // Checking the box loads the defaults: the first saved title and address, and the first
        // mail type.
        until(() -> "深圳某某科技有限公司".equals(text(form, R.id.text_head))
                && "科技园科苑路15号".equals(text(form, R.id.text_address))
                && "顺丰速递（10-24小时）".equals(text(form, R.id.text_sendType)));
        form.findViewById(R.id.linear_send).performClick();
        until(() -> rows((ListView) popup(R.id.listview_send)).size() == 3);
        // pick counts from zero while deliveryID counts from one: row 1 comes back as "2".
        pick(1);
        assertEquals("EMS（2-3天）", text(form, R.id.text_sendType));
        form.findViewById(R.id.textView).performClick();
        assertEquals(InvoiceManagerActivity.NEED_INVOICE, shadowOf(form).getResultCode());
        InvoiceNeedRequestModel need = (InvoiceNeedRequestModel) shadowOf(form).getResultIntent().getSerializableExtra("data_1");
        assertEquals("2", need.deliveryID);
        assertEquals("1", need.invoiceType);
        assertEquals("1", need.invoiceContent);
        // what the booking then asks for with these ids: the default title and address, the delivery chosen
        invoiceOrder(uid, "D401", "海景大酒店", 1);
        // The server resolves those ids: the stored state shows the chosen mail type and the
        // default address.
        server().invoices.claim(uid, "D401", need.titleID, need.userAddressID, need.deliveryID);
        JSONObject state = server().invoices.invoiceState(uid, "D401");
        assertEquals("EMS（2-3天）", state.getString("invoiceSendType"));
        assertEquals("科技园科苑路15号", state.getString("invoiceAddress"));
    }

    @Test
    public void fromOrderConfirmTheInvoiceChosenBeforeShowsAgain() throws Exception {
        signIn(false);
        titleAndAddress("深圳某某科技有限公司", "张三", "科技园科苑路15号");
        titleAndAddress("个人", "李四", "体育西路1号");
        Intent confirm = new Intent().putExtra("data", "OrderConfirmActivity");
        InvoiceManagerActivity form = Robolectric.buildActivity(InvoiceManagerActivity.class, confirm).setup().get();
        form.findViewById(R.id.check_need).performClick();
        until(() -> "科技园科苑路15号".equals(text(form, R.id.text_address)) && "深圳某某科技有限公司".equals(text(form, R.id.text_head))
                && !text(form, R.id.text_sendType).isEmpty());
        // the second title and address picked (as their pickers hand them back), and EMS
        InvoiceModel title = User.getUser().getHeadInvoiceResponseModel().resultList.get(1);
        InvoiceModel address = User.getUser().getAddressInvoiceResponseModel().resultList.get(1);
        form.findViewById(R.id.linear_head).performClick();
        // The title result goes back with code 111.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), 111, new Intent().putExtra("data", title));
        form.findViewById(R.id.linear_address).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), InvoiceManagerActivity.NEED_INVOICE,
                new Intent().putExtra("data", address));
        form.findViewById(R.id.linear_send).performClick();
        until(() -> rows((ListView) popup(R.id.listview_send)).size() == 3);
        pick(1);
        form.findViewById(R.id.textView).performClick();
        InvoiceNeedRequestModel need = (InvoiceNeedRequestModel) shadowOf(form).getResultIntent().getSerializableExtra("data_1");

        // order confirm opens the form again with that request: the same choices show and come back
        InvoiceManagerActivity again = Robolectric.buildActivity(InvoiceManagerActivity.class,
                new Intent(confirm).putExtra("data_1", need)).setup().get();
        // The checkbox is set straight away, before the choices have loaded.
        assertTrue(((CheckBox) again.findViewById(R.id.check_need)).isChecked());
        until(() -> "个人".equals(text(again, R.id.text_head)) && "体育西路1号".equals(text(again, R.id.text_address))
                && "EMS（2-3天）".equals(text(again, R.id.text_sendType)));
        again.findViewById(R.id.textView).performClick();
        InvoiceNeedRequestModel kept = (InvoiceNeedRequestModel) shadowOf(again).getResultIntent().getSerializableExtra("data_1");
        // The ids come back unchanged: the second title, the second address and delivery "2".
        assertEquals(Arrays.asList(title.id, address.id, "2"), Arrays.asList(kept.titleID, kept.userAddressID, kept.deliveryID));
    }

    @Test
    public void fromAnOrderTheInvoiceIsRequestedOnceAndTheOrderShowsItsState() throws Exception {
        int uid = signIn(false).getIntValue("id");
        JSONObject order = invoiceOrder(uid, "D501", "海景大酒店", 6);
        Intent fromOrder = new Intent().putExtra("data", "OrderDetailActivity").putExtra("data_1", "D501");
        // With no saved title at all, submitting from an order is refused with a toast asking for
        // one.
        submitInvoice(fromOrder, "");
        until(() -> "请选择发票抬头".equals(ShadowToast.getTextOfLatestToast()));

        titleAndAddress("深圳某某科技有限公司", "张三", "科技园科苑路15号");
        InvoiceManagerActivity form = submitInvoice(fromOrder, "深圳某某科技有限公司");
        until(form::isFinishing);
        // From an order, the form finishes with 1111 and hands back under data_2 the mail type,
        // address and area for display.
        assertEquals(1111, shadowOf(form).getResultCode());
        InvoiceModel shown = (InvoiceModel) shadowOf(form).getResultIntent().getSerializableExtra("data_2");
        assertEquals("顺丰速递（10-24小时）", shown.mailType);
        assertEquals("科技园科苑路15号", shown.address);
        assertEquals("广东省深圳市南山区", shown.distributionArea);
        JSONObject info = order.getJSONObject("orderInfo");
        assertEquals(1, info.getIntValue("invoiceStatus"));
        assertEquals("广东省深圳市南山区", info.getString("distributionArea"));

        // A second request for the same order is refused with a toast, and the form stays open.
        InvoiceManagerActivity again = submitInvoice(fromOrder, "深圳某某科技有限公司");
        until(() -> "该订单已索取发票".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void myInvoicesListNotRequestedUnsentAndSentPagedAndOpenTheirDetail() throws Exception {
        int uid = signIn(false).getIntValue("id");
        titleAndAddress("深圳某某科技有限公司", "张三", "科技园科苑路15号");
        // Twelve orders fill the not-requested tab over two pages, 10 and then 2.
        for (int i = 1; i <= 12; i++) {
            invoiceOrder(uid, "D" + (600 + i), "悦途酒店" + i, 6);
        }
        // D699, made with status 4, is never counted: the tab stops at 12.
        invoiceOrder(uid, "D699", "已取消的酒店", 4);
        ActivityController<MyInvoiceActivity> controller = Robolectric.buildActivity(MyInvoiceActivity.class).setup();
        MyInvoiceActivity mine = controller.get();
        // Tab 0 lists requested but unsent invoices and starts empty.
        until(() -> "暂无未寄送的发票".equals(text(tab(mine, 0), R.id.tv_no_invoice)));

        mine.findViewById(R.id.radio_third).performClick();
        // The third tab's fragment may not exist until its radio button is tapped, so tab() is
        // checked for null before list() is used.
        until(() -> tab(mine, 2) != null && count(list(mine, 2)) == 10);
        loadMore(list(mine, 2));
        until(() -> count(list(mine, 2)) == 12);
        // Newest first: the row on top is the order made last, D612.
        View newest = row(list(mine, 2), 0);
        assertEquals("悦途酒店12", text(newest, R.id.tv_name));
        assertEquals("豪华大床房 2间夜", text(newest, R.id.tv_room));
        // Tapping a row starts InvoiceManagerActivity for that order, and after submitting, the
        // form starts the invoice detail.
        newest.findViewById(R.id.relativeLayout).performClick();

        Intent ask = shadowOf(mine).getNextStartedActivity();
        assertEquals(InvoiceManagerActivity.class.getName(), ask.getComponent().getClassName());
        InvoiceManagerActivity form = submitInvoice(ask, "深圳某某科技有限公司");
        until(form::isFinishing);
        InvoiceDetailActivity detail = open(shadowOf(form).getNextStartedActivity(), InvoiceDetailActivity.class);
        assertEquals("未寄送", text(detail, R.id.tv_status));
        assertEquals("深圳某某科技有限公司", text(detail, R.id.tv_head));
        assertEquals("￥656.0", text(detail, R.id.tv_money));
        assertEquals("广东省深圳市南山区科技园科苑路15号", text(detail, R.id.tv_address));

        // Resuming reloads the tabs: the requested order moves to tab 0, and the next order, hotel
        // 11, rises to the top of the third tab.
        controller.pause().resume();
        until(() -> count(list(mine, 0)) == 1 && "悦途酒店11".equals(text(row(list(mine, 2), 0), R.id.tv_name)));
        assertEquals("悦途酒店12", text(row(list(mine, 0), 0), R.id.tv_name));

        // the back office sends it: the sent page shows it after a pull, with its delivery number
        server().invoices.markSent(uid, "D612", "SF1234567890");
        mine.findViewById(R.id.radio_second).performClick();
        ((XListView) list(mine, 1)).autoRefresh();
        // The sent tab must hold exactly the one sent invoice.
        until(() -> count(list(mine, 1)) == 1);
        row(list(mine, 1), 0).findViewById(R.id.relativeLayout).performClick();
        // The detail is started asynchronously after the tap, so the test waits for the intent
        // before taking it.
        until(() -> shadowOf(mine).peekNextStartedActivity() != null);
        InvoiceDetailActivity sent = open(shadowOf(mine).getNextStartedActivity(), InvoiceDetailActivity.class);
        assertEquals("已寄送", text(sent, R.id.tv_status));
        assertEquals("SF1234567890", text(sent, R.id.tv_expressNum));
    }

    @Test
    public void myInvoicesTabsKeepTheirListsWhenTheScreenIsRecreated() throws Exception {
        int uid = signIn(false).getIntValue("id");
        invoiceOrder(uid, "D801", "悦途酒店", 6);
        ActivityController<MyInvoiceActivity> controller = Robolectric.buildActivity(MyInvoiceActivity.class).setup();
        until(() -> "暂无未寄送的发票".equals(text(tab(controller.get(), 0), R.id.tv_no_invoice)));
        // recreate destroys the activity and builds a new one; the tabs must load again in the new
        // instance.
        controller.recreate();
        MyInvoiceActivity mine = controller.get();
        until(() -> "暂无未寄送的发票".equals(text(tab(mine, 0), R.id.tv_no_invoice)));
        mine.findViewById(R.id.radio_third).performClick();
        until(() -> tab(mine, 2) != null && count(list(mine, 2)) == 1);
        assertEquals("悦途酒店", text(row(list(mine, 2), 0), R.id.tv_name));
    }

    /** The view of the page: 0 not sent, 1 sent, 2 not requested (the pager makes them in that order). */
    private static View tab(MyInvoiceActivity activity, int page) {
        // Fragments are taken by index from the fragment manager; an index not yet made gives null
        // instead of throwing.
        return page < activity.getSupportFragmentManager().getFragments().size()
                ? activity.getSupportFragmentManager().getFragments().get(page).getView() : null;
    }

    /**
     * Throws NullPointerException when tab() is null, which is why callers test tab() first.
     */
    private static ListView list(MyInvoiceActivity activity, int page) {
        return tab(activity, page).findViewById(R.id.xListView);
    }

    /** The rows the list holds (the pull-down header and the load-more footer not counted). */
    private static int count(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // A list that is not visible counts as empty, so a page showing its empty message reads 0
        // even if the adapter still holds rows.
        return adapter == null || list.getVisibility() != View.VISIBLE ? 0 : adapter.getWrappedAdapter().getCount();
    }

    /** The row on show (after the pull-down header). */
    private static View row(ListView list, int index) {
        // Children count from the first visible position, and at the top child 0 is the header:
        // row 0 with first visible position 0 is child 1.
        return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
    }
}
