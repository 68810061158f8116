/*
 * Runs the splash screen: onCreate reads the saved user and schedules the next screen. That is
 * HomeActivity after 1800 ms when the saved user's hasPersonalMessage is set, otherwise
 * LoginUserActivity after 2000 ms, and the start text also opens LoginUserActivity at once. The
 * request handlers form a chain keyed by request code. A version check either shows an update
 * dialog or moves on to login, a successful login stores the user and sends the hot city and login
 * check requests, and the login check's registerStage picks the next screen. CHECK_VERSION, LOGIN
 * and JUDGE failures share one retry counter; other failures, and exhausted retries, report the
 * error and show the start text.
 */
package com.evtelio.zbooking.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.VersionUpdateResponseModel;
import com.evtelio.zbooking.ResponseModel.CityResponseModel;
import com.evtelio.zbooking.ResponseModel.LoginJudgeResponseModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.http.UpdateDownLoad;
import com.evtelio.zbooking.ui.personal.PersonalCenterActivity;
import com.evtelio.zbooking.user.NetUser;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.PopupWindowUtils;
import com.evtelio.zbooking.utils.SharePreferenceUtils;
import com.evtelio.zbooking.utils.ViewUtils;

import net.nova123.lib.http.HttpConfig;

public class WelcomeActivity extends BaseActivity {
    /**
     * Request codes tag each call so onSuccess and the failure handlers can tell the replies
     * apart.
     */
    private static final int LOGIN = 11111;
    private static final int CHECK_VERSION = 111;
    private static final int GET_ALL_CITYS = 230;
    private static final int DOWNLOAD_NOTICE = 112;
    private static final int JUDGE = 222;
    private TextView startTextView;
    private Context mContext;

    /**
     * One downloader for the activity, used by the update button in the version dialog.
     */
    private final UpdateDownLoad downLoad = new UpdateDownLoad();
    public final static int REFRESH_VERSION = 111;
    private User mUser = User.getUser();
    private NetUser netUser;
    private ThreadPoolExecutor mThreadPoolExecutor;
    private PopupWindow mPopupWindow;
    private HttpConfig mConfig = HttpConfig.getDefaultConfig();
    /**
     * Runs the splash timer; onDestroy drops it, so a splash left early (start text, back) opens
     * nothing more.
     */
    private Handler mHandler = new Handler();

    /**
     * Static, and written by both this screen's and PushActivity's onWindowFocusChanged; it stays
     * 0 until the first focus change.
     */
    public static int STATUSBAR_HEIGHT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
        mContext = this;
        initView();
        initOnClick();
        netUser=SharePreferenceUtils.getUserInfo(this);
        // The start text is hidden only on the path to HomeActivity.
        if (netUser != null&&netUser.hasPersonalMessage) {
            startTextView.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent=new Intent(mContext,HomeActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.show_anim, R.anim.hide_anim2);
                    finish();
                }
            }, 1800);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(WelcomeActivity.this, LoginUserActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.show_anim, R.anim.hide_alpha);
                    finish();
                }
            }, 2000);
        }
    }

    /**
     * Shared by CHECK_VERSION, LOGIN and JUDGE. It is reset to 0 when initCheckUser sends a login,
     * when initCheckVersion runs, and after a successful login.
     */
    private int retries = 0;

    private void initCheckUser() {
        Log.e("...", "...mUser==" + netUser);
        // With no saved user nothing is sent, so a chain that reaches here without credentials
        // stops with no further callback.
        if (netUser != null) {
            NetUser user=new NetUser();
            user.username = netUser.username;
            user.password = netUser.password;
            mConfig.setAuth_token(null);
            mThreadPoolExecutor.login(LOGIN, user, this);
            retries = 0;
        }
    }

    private void initCheckVersion() {
        mThreadPoolExecutor.checkVersion(CHECK_VERSION, CommonUtils.getVersionCode(this), this);
        retries = 0;
    }

    @Override
    public void onClick(View v) {
        if (v == startTextView) {
            Intent intent = new Intent(this, LoginUserActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.show_anim, R.anim.hide_anim2);
            finish();
        }
    }

    @Override
    protected void onHttpFail(int requestCode, int result, String msg) {
        dismissWaiting();
        // A failed version check falls through to login. initCheckUser resets retries to 0, and the
        // increment leaves 1, so login then has two retries left.
        if (requestCode == CHECK_VERSION && retries < 3) {
            initCheckUser();
            retries++;
        } else if (requestCode == LOGIN && retries < 3) {
            // The login is resent inline rather than through initCheckUser, so retries is not reset
            // and the three-try limit holds.
            if (netUser != null) {
                NetUser user=new NetUser();
                user.username = netUser.username;
                user.password = netUser.password;
                mConfig.setAuth_token(null);
                mThreadPoolExecutor.login(LOGIN, user, this);
            }
            retries++;
        } else if (requestCode == JUDGE && retries < 3) {
            mThreadPoolExecutor.loginjudge(JUDGE, this);
            retries++;
        } else {
            // Also reached for a failed hot city request, since GET_ALL_CITYS has no retry branch,
            // so that failure shows the start text too.
            super.onFail(requestCode, result, msg);
            startTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onFail(int requestCode, int result, Object obj) {
        dismissWaiting();
        // Same routing as onHttpFail, for failures that carry an object instead of a message.
        if (requestCode == CHECK_VERSION && retries < 3) {
            initCheckUser();
            retries++;
        } else if (requestCode == LOGIN && retries < 3) {
            if (netUser != null) {
                NetUser user=new NetUser();
                user.username = netUser.username;
                user.password = netUser.password;
                mConfig.setAuth_token(null);
                mThreadPoolExecutor.login(LOGIN, user, this);
            }
            retries++;
        } else if (requestCode == JUDGE && retries < 3) {
            mThreadPoolExecutor.loginjudge(JUDGE, this);
            retries++;
        } else {
            super.onFail(requestCode, result, obj);
            startTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSuccess(int requestCode, Object obj) {
        if (requestCode == CHECK_VERSION) {
            VersionUpdateResponseModel.ClientUpgrade model = ((VersionUpdateResponseModel) obj).clientUpgrade;
            // When an update is offered, the chain waits on the dialog: cancel continues with
            // login, while update starts the download and sends no login.
            if (model.isVersion) {
                mPopupWindow = PopupWindowUtils.showPopupWindow3(this, mPopupWindow, createVersionUpdateView(model));
            } else {
                initCheckUser();
            }
        } else if (requestCode == LOGIN) {
            mUser.setUid((String) obj);
            // netUser is non-null here because a login is only sent when the saved user exists.
            mUser.setAccount(netUser.username);
            mUser.setIsLogined(true);
            // Hot cities and the login check are sent together. retries is reset so JUDGE gets its
            // own three retries.
            mThreadPoolExecutor.getHotCity(GET_ALL_CITYS, this);
            mThreadPoolExecutor.loginjudge(JUDGE, this);
            retries = 0;
        } else if (requestCode == JUDGE) {
            LoginJudgeResponseModel model = (LoginJudgeResponseModel) obj;
            // registerStage 0 and any value other than 1 both open PersonalCenterActivity, 0 with
            // the custom transition and the rest without; 1 keeps the splash and shows the start
            // text.
            if (model.registerStage == 0) {
                Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.show_anim, R.anim.hide_anim2);
                finish();
            } else if (model.registerStage == 1) {
                startTextView.setVisibility(View.VISIBLE);
            } else {
                Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (requestCode == GET_ALL_CITYS) {
            // A null result leaves the previously stored city model in place.
            if (obj != null) {
                mUser.setCityResponseModel((CityResponseModel) obj);
            }
        }
    }

    private View createVersionUpdateView(final VersionUpdateResponseModel.ClientUpgrade model) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_update, null);
        TextView contextTextView = (TextView) view.findViewById(R.id.text_content);
        TextView versionNameTextView = (TextView) view.findViewById(R.id.text_versionName);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
        Button updateBtn = (Button) view.findViewById(R.id.btn_update);
        if (model != null) {
            if (model.upgrades != null) {
                // The upgrade notes use "|" as a line separator, so "Fixes|Speed" shows as two
                // lines.
                contextTextView.setText(model.upgrades.replace("|", "\n"));
            }
        }
        versionNameTextView.setText("Version:" + model.versionName);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining the update dismisses the dialog and carries the chain on to login.
                mPopupWindow.dismiss();
                initCheckUser();
            }
        });

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the upgrade model to UpdateDownLoad; no login follows on this path.
                downLoad.updateVersion(model, WelcomeActivity.this);
                mPopupWindow.dismiss();
            }
        });

        return view;
    }

    private void initOnClick() {
        startTextView.setOnClickListener(this);
    }

    private void initView() {
        startTextView = (TextView) findViewById(R.id.text_start);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, including the splash timer.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.e("...", "ViewUtils.getTopViewHeight(WelcomeActivity.this)==" + ViewUtils.getTopViewHeight(this));
        // Remeasured on each focus change with getTopViewHeight2; PushActivity writes the same
        // field using getTopViewHeight.
        STATUSBAR_HEIGHT = ViewUtils.getTopViewHeight2(this);
    }
}
