/*
 * Manages invoice titles and delivery addresses through InvoiceChooseActivity. The data extra
 * makes that screen a settings list (MyInvoiceActivity) or a picker (InvoiceHead, InvoiceAddress)
 * that finishes on a tap with a result code. Helpers open the add forms from the list, fill and
 * save them, and then pause and resume the list so that it reloads. Rows are found by their text
 * and tapped or swiped at adapter positions that include the pull-down header. The tests also
 * cover the region wheels and the ids saved with an address. They also cover paging past a failed
 * request, reloading on a second or recreated screen, and the order form's preselected default
 * after a deletion.
 */
package com.evtelio.zbooking.ui.personal.Invoice;

import static com.evtelio.zbooking.Screens.area;
import static com.evtelio.zbooking.Screens.loadMore;
import static com.evtelio.zbooking.Screens.open;
import static com.evtelio.zbooking.Screens.popup;
import static com.evtelio.zbooking.Screens.rows;
import static com.evtelio.zbooking.Screens.signIn;
import static com.evtelio.zbooking.Screens.text;
import static com.evtelio.zbooking.Screens.titleAndAddress;
import static com.evtelio.zbooking.Screens.turn;
import static com.evtelio.zbooking.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.InvoiceModel;
import com.evtelio.zbooking.choicebox.WheelView;
import com.evtelio.zbooking.http.RequestUrl;

import net.nova123.lib.ui.pulltorefresh.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Invoice titles and delivery addresses: listed, added, edited, chosen and deleted. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTitleAddressTest {

    @Test
    public void titlesAreAddedEditedChosenAndSwipedAway() throws Exception {
        signIn(false);
        // Opened with data=MyInvoiceActivity, the list is for managing; tapping a row edits it
        // instead of choosing it.
        ActivityController<InvoiceChooseActivity> settings = Robolectric.buildActivity(InvoiceChooseActivity.class,
                new Intent().putExtra("data", "MyInvoiceActivity")).setup();
        InvoiceChooseActivity choose = settings.get();
        until(() -> "暂无发票抬头，请先添加".equals(text(choose, R.id.tv_tag2)));
        // An empty title is refused with the length toast and the head form stays open, which is
        // why addTitle returns before waiting for it to finish.
        addTitle(settings, "");
        assertEquals("发票抬头字数必须在2-25之间", ShadowToast.getTextOfLatestToast());
        addTitle(settings, "深圳某某科技有限公司");
        addTitle(settings, "个人");
        ListView list = chooseList(choose);
        until(() -> rows(list, R.id.text_name).size() == 2);
        assertEquals(Arrays.asList("深圳某某科技有限公司", "个人"), rows(list, R.id.text_name));

        // Tapping a row in the settings list starts the edit form for that title, which open()
        // builds from the recorded intent.
        tapRow(list, R.id.text_name, "个人");
        InvoiceHeadActivity edit = open(shadowOf(choose).getNextStartedActivity(), InvoiceHeadActivity.class);
        assertEquals("个人", ((EditText) edit.findViewById(R.id.et_head)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_head)).setText("王小明");
        edit.findViewById(R.id.textView).performClick();
        until(edit::isFinishing);
        settings.pause().resume();
        until(() -> rows(list, R.id.text_name).contains("王小明"));

        // chosen from the picker, a title becomes the default, listed first
        ActivityController<InvoiceChooseActivity> picker = Robolectric.buildActivity(InvoiceChooseActivity.class,
                new Intent().putExtra("data", "InvoiceHead")).setup();
        // The picker loads the same titles as the settings list, in its own fragment list.
        ListView pickList = chooseList(picker.get());
        until(() -> rows(pickList, R.id.text_name).size() == 2);
        tapRow(pickList, R.id.text_name, "王小明");
        assertTrue(picker.get().isFinishing());
        // The title picker finishes with result code 111.
        assertEquals(111, shadowOf(picker.get()).getResultCode());
        ((XListView) list).autoRefresh();
        // autoRefresh is repeated while waiting, because one pull may come before the new default
        // is stored.
        until(() -> rows(list, R.id.text_name).get(0).equals("王小明"), ((XListView) list)::autoRefresh);

        // Deleting the default leaves one title; the order form opened afterwards must then
        // preselect the title that is left.
        swipeDelete(list, R.id.text_name, "王小明");
        until(() -> rows(list, R.id.text_name).equals(Arrays.asList("深圳某某科技有限公司")));
        formShows(R.id.text_head, "深圳某某科技有限公司");
    }

    @Test
    public void addressesAreAddedWithTheRegionWheelsEditedChosenAndSwipedAway() throws Exception {
        signIn(false);
        ActivityController<InvoiceChooseActivity> settings = Robolectric.buildActivity(InvoiceChooseActivity.class,
                new Intent().putExtra("data", "MyInvoiceActivity")).setup();
        InvoiceChooseActivity choose = settings.get();
        choose.findViewById(R.id.rb_address).performClick();
        until(() -> "暂无寄送地址，请先添加".equals(text(choose, R.id.tv_tag2)));
        // addressForm returns with the region dialog showing and its wheels still untouched.
        InvoiceAddressActivity form = addressForm(settings, "张三", "13812345678");
        // the picker opens on the second province; the user turns the city and the area wheels
        WheelView city = (WheelView) popup(R.id.wheelcity_city);
        // area() is taken once here; the same wheel object is turned again after the city changes.
        WheelView area = area();
        until(() -> turn(area, 1));
        // Moving the city wheel reloads the area wheel, which is then turned to index 2.
        city.setCurrentItem(1);
        until(() -> turn(area, 2));
        popup(R.id.btn_confirm).performClick();
        // text_city joins the province, city and area names with no separator.
        assertEquals("广东省深圳市南山区", text(form, R.id.text_city));
        saveAddress(settings, form, "科技园科苑路15号");
        form = addressForm(settings, "李四", "13900001111");
        until(() -> turn(area(), 1));
        popup(R.id.btn_confirm).performClick();
        saveAddress(settings, form, "体育西路1号");
        ListView list = chooseList(choose);
        until(() -> rows(list, R.id.text_name).size() == 2);
        // Addresses are listed in the order they were added.
        assertEquals(Arrays.asList("科技园科苑路15号", "体育西路1号"), rows(list, R.id.tv_address));

        // edited: the form shows what was saved, with the region names the server keeps for the ids
        tapRow(list, R.id.text_name, "张三");
        // The edit form shows the region names the server keeps for the saved ids.
        InvoiceAddressActivity edit = open(shadowOf(choose).getNextStartedActivity(), InvoiceAddressActivity.class);
        assertEquals("广东省深圳市南山区", text(edit, R.id.text_city));
        ((EditText) edit.findViewById(R.id.edit_phone)).setText("13700002222");
        edit.findViewById(R.id.text_finish).performClick();
        until(edit::isFinishing);
        settings.pause().resume();
        until(() -> rows(list, R.id.tv_phone).contains("13700002222"));

        // chosen from the picker, an address becomes the default; swiped away, the other one is left
        ActivityController<InvoiceChooseActivity> picker = Robolectric.buildActivity(InvoiceChooseActivity.class,
                new Intent().putExtra("data", "InvoiceAddress")).setup();
        ListView pickList = chooseList(picker.get());
        until(() -> rows(pickList, R.id.text_name).size() == 2);
        tapRow(pickList, R.id.text_name, "李四");
        // The address picker finishes with 222, where the title picker gives 111.
        assertEquals(222, shadowOf(picker.get()).getResultCode());
        settings.pause().resume();
        // The list is reloaded until the default address moves to the top, as with titles.
        until(() -> rows(list, R.id.text_name).get(0).equals("李四"), () -> settings.pause().resume());
        swipeDelete(list, R.id.text_name, "李四");
        until(() -> rows(list, R.id.text_name).equals(Arrays.asList("张三")));
        formShows(R.id.text_address, "科技园科苑路15号");
    }

    @Test
    public void titlesArePagedPastAFailedPageAndShownAgainOnAnotherOrRecreatedScreen() throws Exception {
        signIn(false);
        // Twelve titles fill two pages, 10 and then 2.
        for (int i = 1; i <= 12; i++) {
            titleAndAddress("深圳某某科技有限公司" + i, "张三", "科技园科苑路15号");
        }
        ActivityController<InvoiceChooseActivity> settings = Robolectric.buildActivity(InvoiceChooseActivity.class,
                new Intent().putExtra("data", "MyInvoiceActivity")).setup();
        ListView list = chooseList(settings.get());
        until(() -> count(list) == 10);
        // the second page fails to come (no network), then comes when asked for again
        String host = RequestUrl.HOST_NAME;
        // HOST_NAME is a static field shared by every request. A local address that fails to
        // connect makes the load-more request fail, and the finally block puts the host back so
        // that later requests and tests reach the server.
        RequestUrl.HOST_NAME = "http://127.0.0.1:1/api/";
        try {
            // Only the second page is asked for while the host is broken; the first 10 rows are
            // already shown.
            loadMore(list);
            until(() -> "网络出现了小故障，请再试试。".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            RequestUrl.HOST_NAME = host;
        }
        // The failed page did not move the paging on: asking again loads the remaining 2, giving
        // 12.
        loadMore(list);
        until(() -> count(list) == 12);

        // another such screen shows what was loaded until its own first page comes
        InvoiceChooseActivity other = Robolectric.buildActivity(InvoiceChooseActivity.class,
                new Intent().putExtra("data", "MyInvoiceActivity")).setup().get();
        // The new screen shows 10 rows, its own first page, and not the 12 loaded on the first
        // screen.
        until(() -> count(chooseList(other)) == 10);
        // turned, the screen is made again
        settings.recreate();
        // The recreated activity loads its first page again, so it counts 10 rather than 12.
        until(() -> count(chooseList(settings.get())) == 10);
    }

    @Test
    public void theRegionPickerSavesTheAreaShownWithItsIds() throws Exception {
        signIn(false);
        titleAndAddress("深圳某某科技有限公司", "张三", "科技园科苑路15号");
        ActivityController<InvoiceChooseActivity> settings = Robolectric.buildActivity(InvoiceChooseActivity.class,
                new Intent().putExtra("data", "MyInvoiceActivity")).setup();
        settings.get().findViewById(R.id.rb_address).performClick();
        until(() -> rows(chooseList(settings.get()), R.id.text_name).equals(Arrays.asList("张三")));
        ListView list = chooseList(settings.get());

        // the picker opened and cancelled: the area shown and its ids stay those of the address
        tapRow(list, R.id.text_name, "张三");
        // The edit form is filled from the saved address, including its area name and ids.
        InvoiceAddressActivity edit = open(shadowOf(settings.get()).getNextStartedActivity(), InvoiceAddressActivity.class);
        edit.findViewById(R.id.linear_city).performClick();
        until(() -> popup() != null && turn(area(), 1));
        // Cancelling the dialog after the area wheel was turned must leave both the shown area and
        // the ids alone.
        popup(R.id.btn_cancel).performClick();
        edit.findViewById(R.id.text_finish).performClick();
        until(edit::isFinishing);
        InvoiceModel saved = (InvoiceModel) shadowOf(edit).getResultIntent().getSerializableExtra("data_1");
        // The result under data_1 carries the area text and both ids, which are compared as saved.
        assertEquals(Arrays.asList("广东省深圳市南山区", "440300", "440305"),
                Arrays.asList(saved.distributionArea, saved.cityId, saved.areaId));

        // another province picked while the city wheel is off its first city: its first city and area, once
        settings.pause().resume();
        // The list reloads on resume; the test waits for its one row before tapping it again.
        until(() -> rows(list, R.id.text_name).size() == 1);
        tapRow(list, R.id.text_name, "张三");
        InvoiceAddressActivity form = open(shadowOf(settings.get()).getNextStartedActivity(), InvoiceAddressActivity.class);
        form.findViewById(R.id.linear_city).performClick();
        until(() -> popup() != null && turn(area(), 1));
        ((WheelView) popup(R.id.wheelcity_city)).setCurrentItem(1);
        // Turning the city wheel to its second city reloads the area wheel, which is then turned
        // to index 2.
        until(() -> turn(area(), 2));
        ((WheelView) popup(R.id.wheelcity_country)).setCurrentItem(3);
        // Changing the province resets the area wheel to its first item; the test waits for that
        // reset.
        until(() -> area().getCurrentItem() == 0);
        // Waits a fixed 500 ms of wall time so the dependent wheels have settled before
        // confirming.
        long settled = System.currentTimeMillis() + 500;
        until(() -> System.currentTimeMillis() > settled);
        // Confirming saves the new province's first city and area, and their ids replace the ones
        // saved before.
        popup(R.id.btn_confirm).performClick();
        assertEquals("浙江省杭州市上城区", text(form, R.id.text_city));
        form.findViewById(R.id.text_finish).performClick();
        until(form::isFinishing);
        saved = (InvoiceModel) shadowOf(form).getResultIntent().getSerializableExtra("data_1");
        assertEquals(Arrays.asList("330100", "330102"), Arrays.asList(saved.cityId, saved.areaId));
    }

    @Test
    public void theAddressFormChecksEachFieldInTurn() throws Exception {
        signIn(false);
        InvoiceAddressActivity form = Robolectric.buildActivity(InvoiceAddressActivity.class).setup().get();
        // Each step gives a name and a phone, then the toast of the first check that fails: a
        // blank name, a one-character name, no phone, and then no region.
        String[][] steps = {
                {" ", "", "", "请输入收件人姓名"},
                {"张", "", "", "发票抬头字数必须在2-25之间"},
                {"张三", "", "", "请输入收件人手机号码"},
                {"张三", "12345", "", "请选择所在地区"},
        };
        // Each pass overwrites both fields before tapping save, so one step's input cannot carry
        // into the next.
        for (String[] step : steps) {
            ((EditText) form.findViewById(R.id.edit_name)).setText(step[0]);
            ((EditText) form.findViewById(R.id.edit_phone)).setText(step[1]);
            form.findViewById(R.id.text_finish).performClick();
            assertEquals(step[3], ShadowToast.getTextOfLatestToast());
        }
        ((TextView) form.findViewById(R.id.text_city)).setText("北京市北京市东城区");
        // text_city is set directly rather than through the picker, which is enough to pass the
        // region check.
        form.findViewById(R.id.text_finish).performClick();
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edit_address)).setText("东直门1号");
        form.findViewById(R.id.text_finish).performClick();
        // The phone "12345" passed the presence check earlier but fails the format check, which
        // comes after the address check.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /** The list's 添加寄送地址, receiver and phone typed, the region row tapped. */
    private static InvoiceAddressActivity addressForm(ActivityController<InvoiceChooseActivity> settings, String name,
            String phone) throws Exception {
        // text_add opens the add form for the tab that is showing, titles or addresses.
        settings.get().findViewById(R.id.text_add).performClick();
        InvoiceAddressActivity form = open(shadowOf(settings.get()).getNextStartedActivity(), InvoiceAddressActivity.class);
        ((EditText) form.findViewById(R.id.edit_name)).setText(name);
        ((EditText) form.findViewById(R.id.edit_phone)).setText(phone);
        form.findViewById(R.id.linear_city).performClick();
        // Returns once the region dialog is up; callers turn the wheels and confirm.
        until(() -> popup() != null);
        return form;
    }

    private static void saveAddress(ActivityController<InvoiceChooseActivity> settings, InvoiceAddressActivity form,
            String street) throws Exception {
        ((EditText) form.findViewById(R.id.edit_address)).setText(street);
        ((EditText) form.findViewById(R.id.edit_code)).setText("518057");
        // Saving needs the street and the code as well as the receiver, phone and region.
        form.findViewById(R.id.text_finish).performClick();
        until(form::isFinishing);
        // Resuming the settings list makes it reload with the saved address.
        settings.pause().resume();
    }

    /** The invoice form an order opens preselects that default (opened again while the deletion is on its way). */
    private static void formShows(int id, String expected) throws Exception {
        // The one-element array lets the lambda swap in a new form; until runs open again each
        // time, building a fresh form, until the expected default shows.
        InvoiceManagerActivity[] form = new InvoiceManagerActivity[1];
        Runnable open = () -> form[0] = Robolectric.buildActivity(InvoiceManagerActivity.class,
                new Intent().putExtra("data", "OrderDetailActivity")).setup().get();
        // Opened with data=OrderDetailActivity and no order, which is enough for the form to
        // preselect the defaults.
        open.run();
        until(() -> expected.equals(text(form[0], id)), open);
    }

    /** The list's 添加发票抬头, the title typed, 确定. */
    private static void addTitle(ActivityController<InvoiceChooseActivity> settings, String title) throws Exception {
        settings.get().findViewById(R.id.text_add).performClick();
        InvoiceHeadActivity head = open(shadowOf(settings.get()).getNextStartedActivity(), InvoiceHeadActivity.class);
        ((EditText) head.findViewById(R.id.et_head)).setText(title);
        head.findViewById(R.id.textView).performClick();
        if (title.isEmpty()) {
            return;
        }
        until(head::isFinishing);
        settings.pause().resume();
    }

    /** The fragment's list in an InvoiceChooseActivity (the activity's own layout has an unused list of that id). */
    private static ListView chooseList(Activity choose) {
        // Searching inside the fragment container skips the activity's own list with the same id.
        return choose.findViewById(R.id.frameLayout_fragment).findViewById(R.id.listview_invoice);
    }

    /** The rows the list holds (the pull-down header and the load-more footer not counted). */
    private static int count(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // This count ignores visibility, so an adapter whose list is hidden still counts its rows.
        return adapter == null ? 0 : adapter.getWrappedAdapter().getCount();
    }

    /** The shown row whose view of that id shows that text (a list position counts the pull-down header). */
    private static int position(ListView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(text(list.getChildAt(i).findViewById(id)))) {
                // Adding the first visible position turns a child index into an adapter position,
                // header included.
                return list.getFirstVisiblePosition() + i;
            }
        }
        // Only rows on show are searched; a row scrolled off fails the test.
        throw new AssertionError("no row " + text);
    }

    private static void tapRow(ListView list, int id, String text) {
        int position = position(list, id, text);
        // performItemClick takes the row view, its adapter position and an id; the position is
        // passed as the id too.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** Taps the 删除 the row's swipe menu shows. */
    private static void swipeDelete(ListView list, int id, String text) {
        ViewGroup row = (ViewGroup) list.getChildAt(position(list, id, text) - list.getFirstVisiblePosition());
        // The swipe menu is the row's second child, and the menu's first view is the delete
        // button; its text is checked so that a different layout fails the test instead of tapping
        // another view.
        View delete = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        assertEquals("删除", text(delete));
        delete.performClick();
    }
}
