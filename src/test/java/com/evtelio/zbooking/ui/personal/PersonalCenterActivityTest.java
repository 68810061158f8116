/*
 * Drives the personal centre screen under Robolectric after a helper sign-in. One test checks the
 * name and head image the screen shows and that each entry row starts the expected activity. The
 * other walks through the logout confirmation popup and checks that both the HTTP auth token and
 * the stored user info are cleared. Every click is followed by next, and the test compares the
 * component class name of the Intent it returns.
 */
package com.evtelio.zbooking.ui.personal;

import static com.evtelio.zbooking.Screens.next;
import static com.evtelio.zbooking.Screens.popup;
import static com.evtelio.zbooking.Screens.signIn;
import static com.evtelio.zbooking.Screens.text;
import static com.evtelio.zbooking.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ui.LoginUserActivity;
import com.evtelio.zbooking.ui.personal.Invoice.MyInvoiceActivity;
import com.evtelio.zbooking.ui.personal.about.AboutActivity;
import com.evtelio.zbooking.ui.personal.about.CustomerServiceCenterActivity;
import com.evtelio.zbooking.ui.personal.preference.PreferencePriceActivity;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.SharePreferenceUtils;

import net.nova123.lib.http.HttpConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

    /**
     * Clicks the view with the given id and returns the class name of the Intent that next reports
     * afterwards, so each entry check is a single assertion.
     */
    private static String opens(PersonalCenterActivity screen, int entry) {
        screen.findViewById(entry).performClick();
        return next(screen).getComponent().getClassName();
    }

    @Test
    public void theCentreShowsTheUserAndOpensItsEntries() throws Exception {
        JSONObject account = signIn(true);
        // The head image is set on the account object after signIn returns, and the check below
        // expects User to report exactly this value.
        account.put("headImg", "http://127.0.0.1:9/storage/headimg/show?uid=" + account.getString("id"));
        PersonalCenterActivity screen = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // The name text acts as the signal that the user data has reached the screen, so the later
        // checks against User and the entries run only once it holds.
        until(() -> "王 小明".equals(text(screen, R.id.text_name)));
        assertEquals(account.getString("headImg"), User.getUser().getHeadImg());

        assertEquals(MyInvoiceActivity.class.getName(), opens(screen, R.id.text_invoice));
        assertEquals(PreferencePriceActivity.class.getName(), opens(screen, R.id.text_preference));
        assertEquals(CustomerServiceCenterActivity.class.getName(), opens(screen, R.id.text_feedback));
        assertEquals(AboutActivity.class.getName(), opens(screen, R.id.text_about));
        screen.findViewById(R.id.linear_personal).performClick();
        // The Intent from clicking the personal row is used to build a fresh
        // PersonalMessageActivity, so the name, phone and verification texts are checked on the
        // screen that this Intent opens.
        PersonalMessageActivity details = Robolectric.buildActivity(PersonalMessageActivity.class, next(screen)).setup().get();
        assertEquals("王 小明", text(details, R.id.text_name));
        assertEquals("13912345678", text(details, R.id.text_phone));
        assertEquals("已验证", text(details, R.id.text_check));
    }

    @Test
    public void logOutForgetsTheSessionAndTheSavedUser() throws Exception {
        signIn(true);
        PersonalCenterActivity screen = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        screen.findViewById(R.id.text_logout).performClick();
        assertEquals("确定退出当前账号吗？", text(popup(R.id.textView_pop)));
        popup(R.id.btn_sure).performClick();
        Intent login = next(screen);
        assertEquals(LoginUserActivity.class.getName(), login.getComponent().getClassName());
        // Both the in-memory token and the saved user are checked, because checking only one would
        // still pass if logout cleared just the session or just the preferences.
        assertNull(HttpConfig.getDefaultConfig().getAuth_token());
        assertNull(SharePreferenceUtils.getUserInfo(screen));
    }
}
