/*
 * Verifies a phone number by a code sent to it. On opening, the activity reads the number from
 * intent extra "data_1" and requests a code at once. A once-per-second countdown keeps the resend
 * link disabled. A java.util.Timer thread posts SHOW_CODE_TIME or HIDE_CODE_TIME messages to
 * mHandler, which updates the link and decrements the shared codeTime. A successful checkPhone
 * sets the verified flag on mUser, then returns PersonalMessageUpdateActivity.CHECK_PHONE as the
 * result and finishes.
 */
package com.evtelio.zbooking.ui.personal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.CommonUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PersonalCheckPhoneActivity extends BaseActivity
{

    private final static int CHECK_PHONE = 555;
    private final static int SEND_PHONE_CODE = 333;

    /**
     * When the seconds value returned for a code request equals this, onSuccess shows the
     * code-sent toast.
     */
    private final static int CODE_TIME = 60; // 倒计时 60秒
    /**
     * Message what-values sent to mHandler: one ticks the countdown by a second, the other
     * restores the resend link.
     */
    private final static int SHOW_CODE_TIME = 111;
    private final static int HIDE_CODE_TIME = 222;

    // 重新发送
    private TextView sendTextView;

    private EditText codeEditText;
    // 下一步
    private Button saveBtn;
    // 标记
    private TextView tagTextView;

    private String phone;

    private Context mContext;
    private ThreadPoolExecutor mThreadPoolExecutor;

    private Timer timer;
    /**
     * Set once the timer is scheduled; a TimerTask can be scheduled only once, so later starts
     * must not call schedule again.
     */
    private boolean timer_alive = false;
    /**
     * Seconds left on the countdown, set from the code-request reply and decremented on the main
     * thread by mHandler.
     */
    private int codeTime;

    private User mUser = User.getUser();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_check_phone);

        mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
        mContext = this;

        initView();
        ininOnClick();
        initEvent();
        initData();
        setBackBtn(R.id.btn_back);

    }

    @Override
    public void onClick(View v)
    {
        if (v == saveBtn)
        {
            // 完成
            String code = codeEditText.getText().toString();
            if (TextUtils.isEmpty(code))
            {
                showToast(R.string.check_code_null, false);
            }
            else
            {
                showWaitingDialog();
                mThreadPoolExecutor.checkPhone(CHECK_PHONE, phone, code, this);
            }
        }
        else if (v == sendTextView)
        {
            // 重发
            if (!CommonUtils.isNetworkAvailable(this))
            {
                showToast(R.string.check_network, false);
            }
            else
            {
                showWaitingDialog();
                mThreadPoolExecutor.sendPhoneCode(SEND_PHONE_CODE, phone, this);
            }
        }
    }

    @Override
    protected void onSuccess(int requestCode, Object obj)
    {
        dismissWaiting();
        if (requestCode == CHECK_PHONE)
        {
            // 成功
            mUser.setPhoneVerify(1);

            showToast(R.string.check_success, false);

            // The result is set and the screen closed one second later, after the success toast
            // has had time to appear.
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    setResult(PersonalMessageUpdateActivity.CHECK_PHONE);
                    finish();
                }
            }, 1000);
        }
        else if (requestCode == SEND_PHONE_CODE)
        {
            // 重新发送
            codeTime = Integer.parseInt((String) obj);
            // The reply is parsed as a String of seconds left, e.g. "60". Only a full 60 shows the
            // sent toast, while a smaller value such as "42" still restarts the countdown from 42.
            if (codeTime == CODE_TIME)
            {
                showToast(R.string.code_send, false);
            }
            startTimer();
        }
    }

    private void initData()
    {
        // The number to verify must arrive as extra "data_1"; it is shown in the tag text and used
        // for every later request.
        phone = getIntent().getStringExtra("data_1");
        tagTextView.setText(getString(R.string.tag_send_phone, phone));
        showWaitingDialog();
        mThreadPoolExecutor.sendPhoneCode(SEND_PHONE_CODE, phone, this);
    }

    /**
     * Built as a field, so it binds to the looper of the thread that creates the activity, the
     * main thread; this lets timer messages touch views.
     */
    protected Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            int what = msg.what;
            if (what == SHOW_CODE_TIME)
            {
                sendTextView.setText(codeTime + " s");
                sendTextView.setTextColor(getResources().getColor(R.color.white_5));
                sendTextView.setEnabled(false);
                // Shows the value first, then decrements. From 60 the link reads "60 s", "59 s" …
                // "1 s", and on the next tick timerTask sees 0 and sends HIDE_CODE_TIME.
                codeTime--;

            }
            else if (what == HIDE_CODE_TIME)
            {
                sendTextView.setText(R.string.reset_send);
                sendTextView.setTextColor(CommonUtils.setText_Selector(mContext, R.drawable.text_white_btn));
                sendTextView.setEnabled(true);
                // Drops any HIDE messages already queued; the task keeps sending one each second
                // while codeTime stays 0.
                mHandler.removeMessages(HIDE_CODE_TIME);
            }
        }

    };

    private void initEvent()
    {
        codeEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (TextUtils.isEmpty(codeEditText.getText().toString()))
                {
                    saveBtn.setEnabled(false);
                    saveBtn.setBackgroundColor(getResources().getColor(R.color.blue_normal_5));
                    saveBtn.setTextColor(getResources().getColor(R.color.white_1));
                }
                else
                {
                    saveBtn.setEnabled(true);
                    saveBtn.setBackgroundResource(R.drawable.blue_btn);
                    saveBtn.setTextColor(CommonUtils.setText_Selector(mContext, R.drawable.text_white_btn));
                }
            }
        });
    }

    private void ininOnClick()
    {
        sendTextView.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    private void initView()
    {
        sendTextView = (TextView) findViewById(R.id.text_send);

        saveBtn = (Button) findViewById(R.id.btn_next);

        codeEditText = (EditText) findViewById(R.id.edit_code);

        tagTextView = (TextView) findViewById(R.id.text_tag);

        timer = new Timer();
    }

    TimerTask timerTask = new TimerTask()
    {
        @Override
        public void run()
        {

            Message message = Message.obtain();

            // Runs on the Timer thread, so it only posts messages and leaves all view changes to
            // mHandler.
            if (codeTime == 0)
            {
                message.what = HIDE_CODE_TIME;
                mHandler.sendMessage(message);
            }
            else
            {
                message.what = SHOW_CODE_TIME;
                mHandler.sendMessage(message);
            }
        }
    };

    private void startTimer()
    {
        if (!timer_alive)
        {
            // First tick comes after 10 ms, then every 1000 ms for the life of the activity.
            timer.schedule(timerTask, 10, 1000);
            timer_alive = true;
        }
        else
        {
            // The timer is already running, so the fresh count is shown at once instead of at the
            // next tick, which also decrements it one step early.
            Message message = Message.obtain();
            message.what = SHOW_CODE_TIME;
            mHandler.sendMessage(message);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the ticks so no more messages reach mHandler after the activity is gone.
        timerTask.cancel();
        timer.cancel();
    }
}
