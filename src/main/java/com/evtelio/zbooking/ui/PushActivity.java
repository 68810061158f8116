/*
 * Opens an order's detail popup from an order id passed in the intent, logging in first when
 * needed. initData takes the id from "data_2" or "data". With an id from "data" and no auth token,
 * it goes through initCheckUser, which either logs in with saved credentials or hands off to
 * LoginUserActivity. A successful login leads to the order detail request. A successful detail
 * shows OrderDetailPopupWindow, whose close callback either finishes or also opens HomeActivity,
 * depending on judge. Login and detail failures retry through one shared counter before the screen
 * closes.
 */
package com.evtelio.zbooking.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evtelio.zbooking.PopupWindow.OrderDetailPopupWindow;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.InvoiceModel;
import com.evtelio.zbooking.ResponseModel.OrderDetailResponseModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.user.NetUser;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.SharePreferenceUtils;
import com.evtelio.zbooking.utils.ViewUtils;

import net.nova123.lib.http.HttpConfig;

public class PushActivity extends BaseActivity {
    private static final int LOGIN = 111;
    // not 888: the order detail popup answers its order cancel to this screen under 888
    private static final int GET_ORDER_DETAIL = 666;
    /**
     * onActivityResult passes an invoice to the popup only when both the request code and the
     * result code equal this value.
     */
    public static final int NEED_INVOICE=1111;
    private User mUser = User.getUser();
    private NetUser netUser;
    private Context mContext;
    private ThreadPoolExecutor mThreadPoolExecutor;
    private String orderId;

    /**
     * Shared default HTTP config. An empty auth token here is taken as not logged in, and
     * initCheckUser clears it before logging in.
     */
    private HttpConfig mConfig = HttpConfig.getDefaultConfig();
    private OrderDetailPopupWindow mOrderDetailPopupWindow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        mContext=this;
        mThreadPoolExecutor=ThreadPoolExecutor.getINSTANCE();
        initData();
    }
    /**
     * Set to 1 only when the id came from "data" with an auth token already present. The popup's
     * close callback then just finishes, while 0 also opens HomeActivity.
     */
    private int judge=0;
    private void initData() {
        // A non-empty "data_2" id is fetched at once without checking the token; only the "data"
        // path chooses between login and a direct fetch.
        String oId = getIntent().getStringExtra("data_2");
        if(TextUtils.isEmpty(oId)){
            orderId=getIntent().getStringExtra("data");
            if(TextUtils.isEmpty(mConfig.getAuth_token())){
                initCheckUser();
            }else{
                judge=1;
                mThreadPoolExecutor.orderDetail(GET_ORDER_DETAIL,orderId,this);
                // Reset after sending so the detail request starts with the full three retries.
                retries=0;
            }
        }else{
            orderId=oId;
            mThreadPoolExecutor.orderDetail(GET_ORDER_DETAIL,orderId,this);
            retries=0;
        }


    }

    private void initCheckUser() {
        netUser = SharePreferenceUtils.getUserInfo(mContext);
        if (netUser != null) {
            // The login goes out with a new NetUser holding only the saved username and password.
            NetUser user=new NetUser();
            user.username = netUser.username;
            user.password = netUser.password;
            mConfig.setAuth_token(null);
            mThreadPoolExecutor.login(LOGIN, user, this);
            retries=0;
        }else{
            // With no saved credentials, the order id is handed to LoginUserActivity under
            // "data_2" and this screen closes.
            Intent intent=new Intent(this,LoginUserActivity.class);
            intent.putExtra("data_2",orderId);
            startActivity(intent);
            finish();
        }
    }
    @Override
    protected void onSuccess(int requestCode, Object obj) {
        if (requestCode == LOGIN) {
            mUser.setUid((String) obj);
            // netUser is the stored user that initCheckUser loaded before this login was sent.
            mUser.setAccount(netUser.username);
            mUser.setIsLogined(true);
            // retries is not reset after login, so the detail retries share what is left of the
            // budget. For example, if login succeeded on its third try, one detail retry remains.
            mThreadPoolExecutor.orderDetail(GET_ORDER_DETAIL,orderId,this);
        } else if (requestCode == GET_ORDER_DETAIL) {
            mOrderDetailPopupWindow = new OrderDetailPopupWindow(this, (OrderDetailResponseModel) obj);
            mOrderDetailPopupWindow.showPop();
            mOrderDetailPopupWindow.setOrderDetailInterface(new OrderDetailPopupWindow.OrderDetailInterface() {
                @Override
                public void closeActivity() {
                    if(judge==1){
                        finish();
                    }else{
                        Intent intent=new Intent(PushActivity.this,HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==NEED_INVOICE&&resultCode==NEED_INVOICE){
            // Relies on the popup created when the order detail succeeded; the invoice arrives as
            // a serializable extra under "data_2".
            mOrderDetailPopupWindow.setInvoiceView((InvoiceModel) data.getSerializableExtra("data_2"));
        }
    }

    /**
     * One counter for both LOGIN and GET_ORDER_DETAIL; it counts retries of the request most
     * recently started.
     */
    private int retries = 0;

    @Override
    protected void onHttpFail(int requestCode, int result, String msg) {
        dismissWaiting();
        // Failures at retries = 0, 1 and 2 retry, and the fourth failure ends the chain. For
        // example, retries = 2 is saved, initCheckUser sets it to 0, and it is restored as 3.
        if (requestCode == LOGIN && retries < 3) {
            // initCheckUser resets the retry counter, so keep the current count
            int tries = retries;
            initCheckUser();
            retries = tries + 1;
        } else if (requestCode == GET_ORDER_DETAIL && retries < 3) {
            mThreadPoolExecutor.orderDetail(GET_ORDER_DETAIL,orderId,this);
            retries++;
        }else{
            // Reached when three retries are used up or for any other request code; the error goes
            // through the base handler and the screen closes.
            super.onFail(requestCode, result, msg);
            finish();
        }
    }
    @Override
    protected void onFail(int requestCode, int result, Object obj) {
        // Same retry rules as onHttpFail, and both use the one counter retries.
        dismissWaiting();
        if (requestCode == LOGIN && retries < 3) {
            // initCheckUser resets the retry counter, so keep the current count
            int tries = retries;
            initCheckUser();
            retries = tries + 1;
        } else if (requestCode == GET_ORDER_DETAIL && retries < 3) {
            mThreadPoolExecutor.orderDetail(GET_ORDER_DETAIL,orderId,this);
            retries++;
        }else{
            super.onFail(requestCode, result, obj);
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Remeasured on every focus change and written into WelcomeActivity's static field, which
        // WelcomeActivity also sets.
        WelcomeActivity.STATUSBAR_HEIGHT = ViewUtils.getTopViewHeight(this);
    }
}
