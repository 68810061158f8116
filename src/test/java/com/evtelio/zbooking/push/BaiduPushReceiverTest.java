/*
 * Covers the push flow. Opening home registers the device's push ids with the server. Tapping an
 * order notification either signs in with the saved user and shows that order, or, with nobody
 * saved, goes through the login screens while carrying the order id. The notification tap is
 * simulated by a broadcast whose next started activity is then inspected.
 */
package com.evtelio.zbooking.push;

import static com.evtelio.zbooking.Screens.PASSWORD;
import static com.evtelio.zbooking.Screens.next;
import static com.evtelio.zbooking.Screens.order;
import static com.evtelio.zbooking.Screens.popup;
import static com.evtelio.zbooking.Screens.signIn;
import static com.evtelio.zbooking.Screens.text;
import static com.evtelio.zbooking.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushConstants;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.OrderResponseModel;
import com.evtelio.zbooking.ui.HomeActivity;
import com.evtelio.zbooking.ui.LoginPwdActivity;
import com.evtelio.zbooking.ui.LoginUserActivity;
import com.evtelio.zbooking.ui.PushActivity;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.SharePreferenceUtils;

import net.nova123.lib.http.HttpConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaiduPushReceiverTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    private Intent tapOrderNotification(String orderId) {
        // Setting the package keeps the broadcast inside the app. The extra is the JSON with the
        // order id that the receiver reads.
        mApp.sendBroadcast(new Intent(PushConstants.ACTION_RECEIVER_NOTIFICATION_CLICK).setPackage(mApp.getPackageName())
                .putExtra(PushConstants.EXTRA_EXTRA, "{\"orderId\":\"" + orderId + "\"}"));
        return next(mApp);
    }

    @Test
    public void homeBindsThisDeviceAndTheBindingCarriesItsIds() throws Exception {
        JSONObject account = signIn(true);
        // The session token is dropped, so only the credentials saved by signIn(true) remain.
        HttpConfig.getDefaultConfig().setAuth_token(null);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The server records bindings on the account JSON. Polling continues until at least one
        // binding is present.
        until(() -> account.getJSONArray("pushBindings") != null && !account.getJSONArray("pushBindings").isEmpty());
        JSONObject binding = account.getJSONArray("pushBindings").getJSONObject(0);
        // The ids checked against the binding come from the User singleton.
        User user = User.getUser();
        assertNotNull(user.getBaiduUserId());
        assertEquals(user.getBaiduUserId(), binding.getString("baiduUserId"));
        assertEquals(user.getChannelId(), binding.getString("baiduChannelId"));
        assertEquals(user.getAppId(), binding.getString("baiduAppId"));
        assertEquals(3, binding.getIntValue("deviceType"));
        assertEquals("com.evtelio.zbooking", binding.getString("packageName"));
    }

    @Test
    public void anOrderNotificationOpensThatOrderLoggingInWithTheSavedUser() throws Exception {
        JSONObject account = signIn(true);
        OrderResponseModel order = order(711, 25, 1, "王小明");
        HttpConfig.getDefaultConfig().setAuth_token(null);
        // Without a token, PushActivity has to log in again on its own.
        Intent push = tapOrderNotification(order.orderId);
        assertEquals(PushActivity.class.getName(), push.getComponent().getClassName());
        // The receiver hands the order id to PushActivity under "data".
        assertEquals(order.orderId, push.getStringExtra("data"));

        Robolectric.buildActivity(PushActivity.class, push).setup();
        // The saved user's account becomes current, and a new token is issued.
        until(() -> account.getString("email").equals(User.getUser().getAccount()));
        assertNotNull(HttpConfig.getDefaultConfig().getAuth_token());
        // then the order's detail
        until(() -> order.orderNo.equals(text(popup(R.id.text_orderNo))));
        assertEquals("支付确认中", text(popup(R.id.text_status_top)));
    }

    @Test
    public void withNobodySavedTheLoginScreenTakesTheOrderAndOpensItAfterLogin() throws Exception {
        JSONObject account = signIn(true);
        // Saving null removes the stored user, so PushActivity cannot log in by itself.
        SharePreferenceUtils.saveUserInfo(mApp, null);
        HttpConfig.getDefaultConfig().setAuth_token(null);
        PushActivity push = Robolectric.buildActivity(PushActivity.class, tapOrderNotification("12")).setup().get();
        Intent login = next(push);
        assertEquals(LoginUserActivity.class.getName(), login.getComponent().getClassName());
        // The order id travels on under "data_2", not under "data".
        assertEquals("12", login.getStringExtra("data_2"));

        // The password screen is built directly with the extras the user screen would pass: the
        // email as data_1 and the order id as data_2.
        LoginPwdActivity password = Robolectric.buildActivity(LoginPwdActivity.class,
                new Intent().putExtra("data_1", account.getString("email")).putExtra("data_2", "12")).setup().get();
        ((EditText) password.findViewById(R.id.edit_pwd)).setText(PASSWORD);
        password.findViewById(R.id.btn_login).performClick();
        // After logging in, the app returns to PushActivity with the same order id.
        Intent order = next(password);
        assertEquals(PushActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("12", order.getStringExtra("data_2"));
        // Logging in from here does not save the user again.
        assertNull(SharePreferenceUtils.getUserInfo(mApp));
    }
}
