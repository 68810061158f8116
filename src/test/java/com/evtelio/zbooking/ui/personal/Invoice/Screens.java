package com.evtelio.zbooking.ui.personal.Invoice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.NetWorkRequest;
import com.evtelio.zbooking.ResponseModel.InvoiceModel;
import com.evtelio.zbooking.application.TestMyApplication;
import com.evtelio.zbooking.choicebox.WheelView;
import com.evtelio.zbooking.http.Answer;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.utils.ObjectUtils;

import net.nova123.lib.http.HttpRequestResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** What the invoice tests do on the screens. */
final class Screens {

    private Screens() {
    }

    static <T extends Activity> ActivityController<T> open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Adds a title and an address for the signed-in user as the title and address screens send them. */
    static void titleAndAddress(String title, String receiver, String street) throws Exception {
        NetWorkRequest add = new NetWorkRequest();
        add.method = 2;
        add.url = "zbooking/userinvoice/addTitle";
        add.parmasStr = ObjectUtils.objectToUrlParam("title", title);
        send(add);
        InvoiceModel address = new InvoiceModel();
        address.receiver = receiver;
        address.phone = "13812345678";
        address.cityId = "440300";
        address.areaId = "440305";
        address.address = street;
        add.method = 1;
        add.url = "zbooking/userinvoice/addAddress";
        add.parmasStr = ObjectUtils.objectToJson(address);
        send(add);
    }

    private static void send(NetWorkRequest request) throws Exception {
        Answer answer = new Answer();
        ThreadPoolExecutor.getINSTANCE().netWorkRequest(1, answer, request);
        assertEquals(200, ((HttpRequestResult) answer.await().value).getCode());
    }

    /** Hands the user's order to the invoices part as the orders part does: its order detail. */
    static JSONObject order(int uid, String orderNo, String hotel, int status) {
        JSONObject info = new JSONObject();
        info.put("id", orderNo.substring(1));
        info.put("orderNo", orderNo);
        info.put("orderStatus", status);
        info.put("payAmount", "656.0");
        info.put("startTime", "2016-03-05");
        info.put("endTime", "2016-03-07");
        info.put("days", "2");
        info.put("roomNights", "2");
        info.put("invoiceStatus", 0);
        JSONObject detail = new JSONObject();
        detail.put("orderInfo", info);
        detail.put("hotelInfo", new JSONObject().fluentPut("name", hotel).fluentPut("pic", ""));
        detail.put("roomInfo", new JSONObject().fluentPut("name", "豪华大床房"));
        TestMyApplication.sServer.invoices.putOrder(uid, detail);
        return detail;
    }

    /** Taps the load-more footer of the list. */
    static void loadMore(ListView list) {
        ListAdapter adapter = list.getAdapter();
        ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0).performClick();
    }

    /** What the popup window on show holds, or null when none shows. */
    static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window != null && window.isShowing() ? window.getContentView() : null;
    }

    /** The area wheel of the region picker on show. */
    static WheelView area() {
        return (WheelView) popup().findViewById(R.id.wheelcity_ccity);
    }

    /** Turns the wheel to that item; false while the wheel has no such item yet. */
    static boolean turn(WheelView wheel, int item) {
        wheel.setCurrentItem(item);
        return wheel.getCurrentItem() == item;
    }

    /** The fragment's list in an InvoiceChooseActivity (the activity's own layout has an unused list of that id). */
    static ListView chooseList(Activity choose) {
        return choose.findViewById(R.id.frameLayout_fragment).findViewById(R.id.listview_invoice);
    }

    /** The texts of that view in each row the list shows. */
    static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(id);
            if (name != null) {
                texts.add(((TextView) name).getText().toString());
            }
        }
        return texts;
    }

    /** The row showing that text (a list position counts the pull-down header). */
    static int position(ListView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(id);
            if (name != null && text.equals(((TextView) name).getText().toString())) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void tapRow(ListView list, int id, String text) {
        int position = position(list, id, text);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** Taps the 删除 the row's swipe menu shows. */
    static void swipeDelete(ListView list, int id, String text) {
        ViewGroup row = (ViewGroup) list.getChildAt(position(list, id, text) - list.getFirstVisiblePosition());
        View delete = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        assertEquals("删除", ((TextView) delete).getText().toString());
        delete.performClick();
    }
}
