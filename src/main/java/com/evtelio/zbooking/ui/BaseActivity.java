/*
 * Routes the results of background requests onto the UI thread and turns failures into toasts or
 * an automatic re-login. ThreadPoolExecutor reports through onSucceed, onFailed or onHttpFailed,
 * and each of these passes the result through runOnUiThread to the overridable onSuccess, onFail
 * or onHttpFail. A reply carrying ERR_API_UNAUTHENTICATED makes login() read the saved credentials
 * and send a request tagged LOGIN. Failures of that request are resent up to three times, after
 * which a popup leads the user to LoginUserActivity. The class also feeds StatService page
 * tracking from onCreate, onResume and onPause, and keeps one LoadingDialog for showWaitingDialog
 * and dismissWaiting.
 */
package com.evtelio.zbooking.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.application.AppConfig;
import com.evtelio.zbooking.dialog.LoadingDialog;
import com.evtelio.zbooking.http.ErrorCode;
import com.evtelio.zbooking.http.ServiceCallBack;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.user.NetUser;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.PopupWindowUtils;
import com.evtelio.zbooking.utils.SharePreferenceUtils;

import java.util.ArrayList;

import net.nova123.lib.activity.StackFragmentActivity;
import net.nova123.lib.http.HttpConfig;

public class BaseActivity extends StackFragmentActivity implements
        ServiceCallBack, View.OnClickListener {

    public static final int CHOOSE_SUCCESS = 100;
    public static final String DATA = "data";
    public static final String DATA_1 = "data_1";
    public static final String DATA_2 = "data_2";
    public static final String CITY = "city";
    protected static ArrayList<Class> activity = new ArrayList<Class>();
    /**
     * Built on first use and reused afterwards, so each activity has at most one waiting dialog.
     */
    private LoadingDialog mDialog;
    private ThreadPoolExecutor mThreadPoolExecutor;
    private HttpConfig mConfig = HttpConfig.getDefaultConfig();
    private Context mContext;
    // dialog_pop
    private View loginView;
    private PopupWindow loginPopupWindow;
    /**
     * Request code that tags login requests, so the failure handlers can tell a login reply from
     * any other request.
     */
    private static final int LOGIN = 123456;
    /**
     * Credentials last read by login(). Retries copy them, and no retry is sent while this is
     * null.
     */
    private NetUser netUser;
    private int loginRetries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for createLoginView and login(), which run inside anonymous listeners where this is
        // not the activity.
        mContext = this;
        mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();


        //百度统计
        initBaiduStatistics();
        AppConfig.setDeveloperMode();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // StatService.onResume here and onPause below are paired, so each visible span of the page
        // is recorded.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * show waiting dailog
     */
    public void showWaitingDialog() {
        if (mDialog == null) {
            mDialog = new LoadingDialog(this);
        }
        mDialog.showAnimation(this);

    }

    /**
     * show waiting dialog with a judge
     */
    public void showWaitingDialog(int judge) {
        if (mDialog == null) {
            // If the no-argument overload already built the dialog, judge is not applied and the
            // existing dialog is shown.
            mDialog = new LoadingDialog(this, judge);
        }
        mDialog.showAnimation(this);
    }

    public void dismissWaiting() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    protected void setBackBtn(int id) {
        // The id must exist in the current layout, or view is null and the next call throws.
        View view = findViewById(id);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void onHttpFail(final int requestCode, int resultCode,
                              final String msg) {
        dismissWaiting();

        // The network check comes first, so a login failure while offline only shows the toast and
        // is not retried.
        if (!CommonUtils.isNetworkAvailable(this)) {
            showToast(R.string.check_network, false);
        } else if (requestCode == LOGIN) {
            // after three failed retries ask the user to log in again
            if (loginRetries >= 3) {
                // Example: login() sets loginRetries to 0. The first three login failures each
                // resend and raise it to 1, 2 and 3, and the fourth failure lands here, so the
                // user gets one attempt plus three retries before the popup.
                loginPopupWindow = PopupWindowUtils.showPopupWindow(this,
                        loginPopupWindow,
                        createLoginView(getString(R.string.code_1003)));
            } else {
                // retry login
                if (netUser != null) {
                    // get the new username and password
                    NetUser user = new NetUser();
                    user.username = netUser.username;
                    user.password = netUser.password;
                    mThreadPoolExecutor.login(LOGIN, user,
                            BaseActivity.this);
                    loginRetries++;
                }
            }

        } else {
            // A null or empty message falls back to the generic please-again text.
            if (TextUtils.isEmpty(msg)) {
                showToast(R.string.please_again, false);
            } else {
                showToast(msg, false);
            }
        }
    }

    protected void onFail(int requestCode, int resultCode, Object obj) {
        dismissWaiting();
        // This is checked before the LOGIN branch, so an unauthenticated reply to the login
        // request itself also calls login(), which sets loginRetries back to 0.
        if (resultCode == ErrorCode.ERR_API_UNAUTHENTICATED) {
            // login
            login();
        } else if (requestCode == LOGIN) {
            // login failed
            if (loginRetries >= 3) {
                loginPopupWindow = PopupWindowUtils.showPopupWindow(this,
                        loginPopupWindow,
                        createLoginView(getString(R.string.code_1003)));
            } else {
                // retry login
                if (netUser != null) {
                    // get the new username and password
                    NetUser user = new NetUser();
                    user.username = netUser.username;
                    user.password = netUser.password;
                    mThreadPoolExecutor.login(LOGIN, user,
                            BaseActivity.this);
                    loginRetries++;
                }
            }
        } else if (obj != null) {
            // An Integer payload (CommonChecker's resource id) is shown as its string; any other
            // payload, digits or empty text too, is shown as text.
            if (obj instanceof Integer) {
                showToast((Integer) obj, false);
            } else {
                showToast(obj.toString(), false);
            }
        }
    }

    /**
     * Subclasses override this to read results. An override that skips super leaves the waiting
     * dialog showing.
     */
    protected void onSuccess(int requestCode, Object obj) {
        dismissWaiting();
    }

    @Override
    public void onSucceed(final int requestCode, final Object obj) {
        // Posts to the UI thread, where the dialog and toast calls in onSuccess can run. The same
        // applies to the two failure callbacks below.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                onSuccess(requestCode, obj);
            }
        });
    }

    @Override
    public void onFailed(final int requestCode, final int resultCode,
                         final Object obj) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                onFail(requestCode, resultCode, obj);
            }
        });
    }

    @Override
    public void onHttpFailed(final int requestCode, final int resultCode,
                             final String obj) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                onHttpFail(requestCode, resultCode, obj);
            }
        });
    }

    // show toast
    protected void showToast(final String msg, boolean isLong) {
        // isLong picks LENGTH_LONG or LENGTH_SHORT. The int overload below takes a string resource
        // id.
        if (isLong) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showToast(final int msg, boolean isLong) {
        if (isLong) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the popup's views only while createLoginView wires them up.
     */
    class DialogViewHolder {


        TextView contentTextView;
        Button cancelBtn;
        Button confirmBtn;

    }

    private View createLoginView(String msg) {
        // The view is inflated once and cached, so msg is applied only the first time. Later calls
        // return the same view with its first text.
        if (loginView == null) {
            loginView = LayoutInflater.from(mContext).inflate(
                    R.layout.popupwindow_common, null);
            DialogViewHolder mDialogViewHolder = new DialogViewHolder();

            mDialogViewHolder.contentTextView = (TextView) loginView
                    .findViewById(R.id.textView_pop);

            mDialogViewHolder.cancelBtn = (Button) loginView
                    .findViewById(R.id.btn_cancel);
            mDialogViewHolder.confirmBtn = (Button) loginView
                    .findViewById(R.id.btn_sure);


            mDialogViewHolder.contentTextView.setText(msg);
            mDialogViewHolder.cancelBtn.setVisibility(View.GONE);

            mDialogViewHolder.confirmBtn
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // loginPopupWindow was set from showPopupWindow before this view could
                            // be shown, so it is the window holding this view.
                            loginPopupWindow.dismiss();
                            closeBackActivitysTo(LoginUserActivity.class);
                            Intent intent = new Intent(BaseActivity.this,
                                    LoginUserActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
        }

        return loginView;
    }


    /**
     * Starts a new login from the saved credentials. If none are stored, nothing is sent and the
     * token and retry count stay as they were.
     */
    private void login() {
        // read username and password
        netUser = SharePreferenceUtils.getUserInfo(mContext);
        if (netUser != null) {
            // get the new username and password
            NetUser user = new NetUser();
            user.username = netUser.username;
            user.password = netUser.password;
            // set null to auth_token
            mConfig.setAuth_token(null);
            // The LOGIN tag routes a failure of this request into the retry branches of onFail and
            // onHttpFail.
            mThreadPoolExecutor.login(LOGIN, user, this);
            // The count resets on each new login, so every unauthenticated reply starts a fresh
            // allowance of three retries.
            loginRetries = 0;
        }
    }

    /**
     * initialization the Baidu statistics
     */
    private void initBaiduStatistics() {
        // 设置渠道
        StatService.setAppChannel(this, "MingmingaiChannel", true);
        // 设置统计模块进入页面和退出页面2个页面之间的时间间隔，如果此值跟默认值不一致，需要在setOn之前调用该方法。
        StatService.setSessionTimeOut(30);
        // Called after setSessionTimeOut, which the comment above requires when the timeout
        // differs from the default.
        StatService.setOn(this, 1);
        StatService.setLogSenderDelayed(0);
        // 按时间间隔发送日志
        StatService.setSendLogStrategy(this, SendStrategyEnum.SET_TIME_INTERVAL, 1, false);
        // 关闭调试模式Log
        StatService.setDebugOn(false);
    }
}
