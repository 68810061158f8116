/*
 * Runs the email-code step of a password reset. On creation it reads the email passed as "data_1",
 * shows a masked form of it and asks the shared ThreadPoolExecutor to send a code. Results arrive
 * in onSuccess, onFail and onHttpFail, told apart by request code. A successful send stores the
 * remaining seconds in codeTime and starts a TimerTask that ticks once a second and posts messages
 * to mHandler, which draws the countdown on the resend button. Submitting the code calls
 * checkEmailCode, and on success the email is forwarded to PwdSettingActivity.
 */
package com.evtelio.zbooking.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.RegisterRequestModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.utils.CommonUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 重置密码
 */
public class PwdForgetActivity extends BaseActivity {

    /**
     * SHOW_CODE_TIME and HIDE_CODE_TIME are Handler message ids; SEND_EMAIL_CODE and
     * CHECK_EMAIL_CODE are request codes that let the shared callbacks tell the two requests
     * apart.
     */
    private static final int HIDE_CODE_TIME = 222;
    private static final int SHOW_CODE_TIME = 111;
    private static final int CODE_TIME = 60;
    private static final int SEND_EMAIL_CODE = 333;
    private static final int CHECK_EMAIL_CODE = 555;

    private Button codeBtn, nextBtn;
    private TextView tagTextView;
    private EditText codeEditText;
    private ProgressBar mProgressBar, mProgressBar2;

    /**
     * Seconds left before a resend is allowed; set from the send response, read on the timer
     * thread and decremented on the main thread in mHandler.
     */
    private int codeTime;
    private Timer timer;
    private ThreadPoolExecutor mThreadPoolExecutor;

    private Context mContext;

    /**
     * A TimerTask can be scheduled only once (Timer throws IllegalStateException otherwise), so
     * this flag makes later sends reuse the running task instead of scheduling it again.
     */
    private boolean timer_alive = false;

    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_forget);
        // initView must run first because initEvent and initData use the views it looks up;
        // initData also fires the first send request.
        mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();

        mContext = this;
        initView();
        initEvent();
        initData();
        initOnClick();
        setBackBtn(R.id.btn_back);
    }

    @Override
    public void onClick(View v) {
        if (v == codeBtn) {
            if (!CommonUtils.isNetworkAvailable(this)) {
                showToast(R.string.check_network, false);
            } else {
                // The button reads reset_send only after the countdown ends, so this is a user
                // resend and an inline spinner replaces the button; any other label falls back to
                // the waiting dialog.
                if (getString(R.string.reset_send).equals(codeBtn.getText().toString())) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    codeBtn.setVisibility(View.GONE);
                } else {
                    showWaitingDialog();// 开启Progress进度框
                }
                mThreadPoolExecutor.sendEmailCode(SEND_EMAIL_CODE, email, this);
            }
        } else if (v == nextBtn) {

            // Next is enabled only while the code field is non-empty (see initEvent), so the code
            // sent here has at least one character.
            RegisterRequestModel model = new RegisterRequestModel();
            model.email = email;
            model.code = codeEditText.getText().toString();
            showNextBtnDialog();
            mThreadPoolExecutor.checkEmailCode(CHECK_EMAIL_CODE, model,this);
        }
    }

    private void showNextBtnDialog() {
        mProgressBar2.setVisibility(View.VISIBLE);
        nextBtn.setVisibility(View.GONE);
        // codeBtn stays disabled while the check is pending, so a resend cannot start at the same
        // time.
        codeBtn.setEnabled(false);
    }

    private void dismissNextBtnDialog() {
        nextBtn.setVisibility(View.VISIBLE);
        mProgressBar2.setVisibility(View.GONE);
        codeBtn.setEnabled(true);
    }

    @Override
    protected void onSuccess(int requestCode, Object obj) {
        dismissWaiting();
        if (requestCode == SEND_EMAIL_CODE) {
            // obj must be a numeric String of seconds; any other value makes the cast or parseInt
            // throw.
            codeTime = Integer.parseInt((String) obj);
            // Only exactly CODE_TIME shows the code-sent toast; any other value just resumes the
            // countdown from that number.
            if (codeTime == CODE_TIME) {
                showToast(R.string.send_code_to_email2, true);
            }
            startTimer();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.showKeyboard(codeEditText);
                }
            }, 300L);
        }else if (requestCode == CHECK_EMAIL_CODE) {
            // This screen is not finished, so Back from PwdSettingActivity returns here; "data_1"
            // is the key PwdSettingActivity reads the email from.
            dismissNextBtnDialog();
            Intent intent = new Intent(mContext, PwdSettingActivity.class);
            intent.putExtra("data_1", email);
            startActivity(intent);
        }


    }

    @Override
    protected void onFail(int requestCode, int result, Object obj) {
        super.onFail(requestCode, result, obj);
        // Each failure path undoes the UI its own request showed: a failed check restores Next and
        // refocuses the code field, and a failed send restores codeBtn for a retry without
        // starting the countdown.
        if (requestCode == CHECK_EMAIL_CODE) {
            dismissNextBtnDialog();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.showKeyboard(codeEditText);
                }
            }, 300L);
        } else if (requestCode == SEND_EMAIL_CODE) {
            codeBtn.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onHttpFail(int requestCode, int result, String msg) {
        // Same recovery as onFail, for transport-level failures.
        super.onHttpFail(requestCode, result, msg);
        if (requestCode == CHECK_EMAIL_CODE) {
            dismissNextBtnDialog();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.showKeyboard(codeEditText);
                }
            }, 300L);
        } else if (requestCode == SEND_EMAIL_CODE) {
            codeBtn.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void initOnClick() {
        codeBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    private void initEvent() {
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Empty input disables Next and greys it; any text restores the normal button
                // style.
                if (TextUtils.isEmpty(codeEditText.getText().toString())) {
                    nextBtn.setEnabled(false);
                    nextBtn.setBackgroundColor(getResources().getColor(R.color.blue_normal_5));
                    nextBtn.setTextColor(getResources().getColor(R.color.white_1));
                } else {
                    nextBtn.setEnabled(true);
                    nextBtn.setBackgroundResource(R.drawable.blue_btn);
                    nextBtn.setTextColor(CommonUtils.setText_Selector(mContext, R.drawable.text_white_btn));
                }
            }
        });
    }

    private void initView() {
        codeBtn = (Button) findViewById(R.id.btn_code);
        nextBtn = (Button) findViewById(R.id.btn_next);
        codeEditText = (EditText) findViewById(R.id.edit_code);
        tagTextView = (TextView) findViewById(R.id.text_tag);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mProgressBar2 = (ProgressBar) findViewById(R.id.progressbar2);
        // One Timer per activity; its background thread runs timerTask and is stopped in
        // onDestroy.
        timer = new Timer();
    }

    private void initData() {
        email = getIntent().getStringExtra("data_1");
        String maskedEmail = "";
        if (!TextUtils.isEmpty(email)) {
            maskedEmail = email.substring(0, 1) + "***" + email.substring(email.indexOf('@'));
        }
        // A null or empty email shows an empty mask, yet the send request below still goes out
        // with that value.
        tagTextView.setText(getString(R.string.send_code_to_email, maskedEmail));

        showWaitingDialog();// 开启Progress进度框
        mThreadPoolExecutor.sendEmailCode(SEND_EMAIL_CODE, email, this);
    }

    /**
     * Created on the main thread, so view updates from timer messages run there.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // The value is shown before it is decremented: starting from 60 the button reads "60
            // s", "59 s" … "1 s", and on the next tick codeTime is 0 so HIDE_CODE_TIME is posted.
            if (what == SHOW_CODE_TIME) {
                codeBtn.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                codeBtn.setText(codeTime + " s");
                codeBtn.setBackgroundColor(getResources().getColor(R.color.blue_normal_5));
                codeBtn.setTextColor(getResources().getColor(R.color.white_5));
                codeBtn.setEnabled(false);
                codeTime--;
            } else if (what == HIDE_CODE_TIME) {
                codeBtn.setText(R.string.reset_send);
                codeBtn.setBackgroundResource(R.drawable.blue_btn);
                codeBtn.setTextColor(CommonUtils.setText_Selector(mContext, R.drawable.text_white_btn));
                codeBtn.setEnabled(true);
                // While codeTime stays 0 the timer keeps posting HIDE_CODE_TIME every second, so
                // queued duplicates are dropped here.
                mHandler.removeMessages(HIDE_CODE_TIME);
            }
        }
    };

    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Message message = Message.obtain();
            // The timer thread cannot touch views, so it only posts a message id for mHandler to
            // act on.
            if (codeTime == 0) {
                message.what = HIDE_CODE_TIME;
                mHandler.sendMessage(message);
            } else {
                message.what = SHOW_CODE_TIME;
                mHandler.sendMessage(message);
            }
        }
    };

    /**
     * The first call schedules the task after 10 ms and every 1000 ms after that; later calls,
     * such as a resend, post one SHOW_CODE_TIME so the new codeTime is drawn at once while the
     * running task carries on.
     */
    private void startTimer() {
        if (!timer_alive) {
            timer.schedule(timerTask, 10, 1000);
            timer_alive = true;
        } else {
            Message message = Message.obtain();
            message.what = SHOW_CODE_TIME;
            mHandler.sendMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from posting to the handler of a destroyed activity.
        timerTask.cancel();
        timer.cancel();
    }
}
