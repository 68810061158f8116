/*
 * Gives fragments the same request-result handling as BaseActivity. ThreadPoolExecutor callbacks
 * are posted through a Handler to the overridable onSuccess, onFail and onHttpFail; failures
 * become toasts, and an unauthenticated reply triggers login(), with up to three retries before a
 * popup leads to LoginUserActivity. The host activity is captured in onAttach and used for toasts,
 * the dialog, the popup and the saved credentials, so most of this code needs the fragment to be
 * attached. The retry count, credentials and popup belong to each fragment and are separate from
 * the host activity's own.
 */
package com.evtelio.zbooking.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.dialog.LoadingDialog;
import com.evtelio.zbooking.http.ErrorCode;
import com.evtelio.zbooking.http.ServiceCallBack;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.user.NetUser;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.PopupWindowUtils;
import com.evtelio.zbooking.utils.SharePreferenceUtils;

import net.nova123.lib.http.HttpConfig;

public class BaseFragment extends Fragment implements ServiceCallBack,
        View.OnClickListener {

    /**
     * Null until onAttach. onHttpFail and showToast(String) check it; the other methods that use
     * it do not.
     */
    private Activity mActivity;
    private LoadingDialog mDialog;
    /**
     * Created when the fragment is constructed, so it posts to the Looper of that thread.
     */
    private Handler mHandler = new Handler();
    private ThreadPoolExecutor mThreadPoolExecutor;
    private HttpConfig mConfig = HttpConfig.getDefaultConfig();
    // dialog_pop
    private View loginView;
    private PopupWindow loginPopupWindow;
    private static final int LOGIN = 123456;
    private NetUser netUser;
    /**
     * Set to 0 by login() and raised once per resend. Once it reaches 3, the next login failure
     * shows the popup.
     */
    private int loginRetries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
    }

    @Override
    public void onClick(View v) {
    }

    protected void onHttpFail(final int request, int result, final String msg) {
        dismissWaiting();

        // When the fragment is not attached, only the dialog is dismissed and nothing is shown.
        if (mActivity != null) {
            if (!CommonUtils.isNetworkAvailable(mActivity)) {
                showToast(R.string.check_network, false);
            } else if (request == LOGIN) {
                // after three failed retries ask the user to log in again
                if (loginRetries >= 3) {
                    // Example: after login(), failures one to three resend with loginRetries at 0,
                    // 1 and 2, and the fourth failure shows this popup.
                    loginPopupWindow = PopupWindowUtils.showPopupWindow(
                            mActivity, loginPopupWindow,
                            createLoginView(getString(R.string.code_1003)));
                } else {
                    // retry login
                    if (netUser != null) {
                        // get the new username and password
                        NetUser user = new NetUser();
                        user.username = netUser.username;
                        user.password = netUser.password;
                        mThreadPoolExecutor.login(LOGIN, user,
                                BaseFragment.this);
                        loginRetries++;
                    }
                }

            } else {
                // Unlike BaseActivity, msg is shown as given, with no fallback text when it is
                // empty.
                showToast(msg, false);
            }
        }
    }

    /**
     * Same routing as onHttpFail but for server failures. As in BaseActivity, an Integer payload
     * is shown as its string resource and any other payload as text.
     */
    protected void onFail(int requestCode, int resultCode, Object obj) {
        dismissWaiting();
        // This is checked before the LOGIN branch, so an unauthenticated reply to a login request
        // restarts login() with loginRetries back at 0.
        if (resultCode == ErrorCode.ERR_API_UNAUTHENTICATED) {
            login();
        } else if (requestCode == LOGIN) {
            if (loginRetries >= 3) {
                // A reply that comes after the fragment is detached shows no prompt.
                if (isAdded()) {
                    loginPopupWindow = PopupWindowUtils.showPopupWindow(mActivity,
                            loginPopupWindow,
                            createLoginView(getString(R.string.code_1003)));
                }
            } else {
                // retry login
                if (netUser != null) {
                    // get the new username and password
                    NetUser user = new NetUser();
                    user.username = netUser.username;
                    user.password = netUser.password;
                    mThreadPoolExecutor.login(LOGIN, user,
                            BaseFragment.this);
                    loginRetries++;
                }
            }
        } else if (obj instanceof Integer) {
            showToast((Integer) obj, false);
        } else if (obj != null) {
            showToast(obj.toString(), false);
        }
    }

    protected void onSuccess(int requestCode, Object obj) {
        dismissWaiting();
    }

    @Override
    public final void onSucceed(final int requestCode, final Object obj) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                onSuccess(requestCode, obj);
            }
        });
    }

    @Override
    public final void onFailed(final int requestCode, final int resultCode,
                               final Object obj) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                onFail(requestCode, resultCode, obj);
            }
        });
    }

    @Override
    public final void onHttpFailed(final int requestCode, final int resultCode,
                                   final String msg) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                onHttpFail(requestCode, resultCode, msg);
            }
        });
    }

    /**
     * show toast
     */
    protected void showToast(String msg, boolean isLong) {
        // Skips the toast when the fragment has no host activity.
        if (mActivity != null) {
            if (isLong) {
                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Passes mActivity without a null check, so it needs the fragment to be attached.
     */
    protected void showToast(final int msg, boolean isLong) {
        if (isLong) {
            Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the host for the toast, dialog, popup and preference calls.
        mActivity = activity;
    }

    private void login() {
        // read username and password
        netUser = SharePreferenceUtils.getUserInfo(mActivity);
        // With no stored user, nothing is sent, and the token and retry count are left untouched.
        if (netUser != null) {
            // get the new username and password
            NetUser user = new NetUser();
            user.username = netUser.username;
            user.password = netUser.password;
            // set null to auth_token
            mConfig.setAuth_token(null);
            mThreadPoolExecutor.login(LOGIN, user, this);
            // A fresh count of three retries for each new login.
            loginRetries = 0;
        }
    }

    class DialogViewHolder {


        TextView contentTextView;
        Button cancelBtn;
        Button confirmBtn;

    }

    private View createLoginView(String msg) {
        // Inflated once and cached, so only the first msg is ever shown.
        if (loginView == null) {
            loginView = LayoutInflater.from(mActivity).inflate(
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

                            loginPopupWindow.dismiss();
                            Intent intent = new Intent(mActivity,
                                    LoginUserActivity.class);
                            startActivity(intent);
                            // Finishes the host activity, not only this fragment, once the login
                            // screen has been started.
                            mActivity.finish();
                        }
                    });
        }

        return loginView;
    }

    public void showWaitingDialog() {
        if (mDialog == null) {
            // Built from mActivity, so the first call needs the fragment to be attached.
            mDialog = new LoadingDialog(mActivity);
        }
        mDialog.showAnimation(mActivity);
    }

    public void dismissWaiting() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
