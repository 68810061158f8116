/*
 * Collects a new password for the email passed as "data_1" and submits it. The confirm button is
 * enabled only for 6 to 16 characters, and an eye button toggles plain-text display. On confirm,
 * text flagged by CommonUtils.isCN is refused; otherwise the password is encrypted with
 * PwdMd5DESPlus and sent through forgerPassword. On success a toast shows and, 1.5 s later, the
 * app returns to the login flow with LoginPwdActivity opened for the same email.
 */
package com.evtelio.zbooking.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.RegisterRequestModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.ui.LoginPwdActivity;
import com.evtelio.zbooking.ui.LoginUserActivity;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.PwdMd5DESPlus;

/**
 * 设置密码 (重置密码)
 */
public class PwdSettingActivity extends BaseActivity {

    /**
     * FORGET_PASSWORD tags the reset request in the callbacks.
     */
    private static final int FORGET_PASSWORD = 111;//忘记密码
    private static final int LOGIN = 222;//登录

    private EditText pwdEditText;
    /**
     * Tracks whether the password is shown as plain text; it starts false, so the first tap
     * reveals it.
     */
    private boolean pwd_isShow = false;
    private ImageButton pwdImageButton;
    private Button sureBtn;
    private ProgressBar mProgressBar;

    private ThreadPoolExecutor mThreadPoolExecutor;

    private Context mContext;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_setting);
        mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();

        mContext = this;
        initView();
        initEvent();
        initData();
        initOnClick();
        setBackBtn(R.id.btn_back);
    }

    private void initOnClick() {
        pwdImageButton.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
    }

    private void initEvent() {
        pwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = pwdEditText.getText().toString();
                // Bounds are inclusive: 5 characters keep the button disabled, 6 and 16 enable it,
                // 17 disables it again.
                if (password.length() >= 6 && password.length() <= 16) {
                    sureBtn.setEnabled(true);
                    sureBtn.setBackgroundResource(R.drawable.blue_btn);
                    sureBtn.setTextColor(CommonUtils.setText_Selector(mContext, R.drawable.text_white_btn));
                } else {
                    sureBtn.setEnabled(false);
                    sureBtn.setBackgroundColor(getResources().getColor(R.color.blue_normal_5));
                    sureBtn.setTextColor(getResources().getColor(R.color.white_1));
                }

            }
        });
    }

    private void initView() {
        pwdEditText = (EditText) findViewById(R.id.edit_pwd);
        sureBtn = (Button) findViewById(R.id.btn_sure);
        pwdImageButton = (ImageButton) findViewById(R.id.imgBtn_pwd);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    private void initData() {
        email = getIntent().getStringExtra("data_1");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showKeyboard(pwdEditText);
            }
        }, 300L);
    }

    @Override
    public void onClick(View v) {
        if (v == pwdImageButton) {
            if (pwd_isShow == false) {
                pwdImageButton.setImageResource(R.mipmap.password_show);
                pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                pwd_isShow = true;
            } else if (pwd_isShow == true) {
                pwdImageButton.setImageResource(R.mipmap.password_hide);
                pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pwd_isShow = false;
            }
            // Changing the input type can move the cursor, so it is put back at the end of the
            // text.
            pwdEditText.setSelection(pwdEditText.getText().toString().length());
        } else if (v == sureBtn) {
            if (verification()) {// 客户端验证
                RegisterRequestModel requestModel = new RegisterRequestModel();
                requestModel.email = email;
                // If encryption throws, the stack trace is printed and the password field is left
                // unset, but the request below is still sent.
                try {
                    requestModel.password = PwdMd5DESPlus.getInstance().encrypt(pwdEditText.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Hiding the button while the request runs blocks double submission.
                showSureBtnDialog();

                mThreadPoolExecutor.forgerPassword(FORGET_PASSWORD, requestModel, this);
            }
        }
    }

    @Override
    protected void onSuccess(int requestCode, Object obj) {
        dismissWaiting();
        // The button stays hidden with its spinner during the 1.5 s delay, so the password cannot
        // be submitted again before navigation.
        if (requestCode == FORGET_PASSWORD) {
            showToast(R.string.update_pwd_success, false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // closeBackActivitysTo runs before the new screen starts; LoginPwdActivity
                    // gets the email under "data_1", and finish removes this screen.
                    closeBackActivitysTo(LoginUserActivity.class);
                    Intent intent = new Intent(mContext, LoginPwdActivity.class);
                    intent.putExtra("data_1", email);
                    startActivity(intent);
                    finish();
                }
            }, 1500L);
        }
    }

    @Override
    protected void onFail(int requestCode, int result, Object obj) {
        super.onFail(requestCode, result, obj);
        // Only one request is made here, so any failure simply restores the confirm button for a
        // retry.
        dismissSureBtnDialog();//隐藏确定按钮的Dialog
    }

    @Override
    protected void onHttpFail(int requestCode, int result, String msg) {
        super.onHttpFail(requestCode, result, msg);
        dismissSureBtnDialog();//隐藏确定按钮的Dialog
    }

    /**
     * 密码不能有汉字。
     */
    private boolean verification() {
        // Returns true unless CommonUtils.isCN flags the text, in which case a toast explains why
        // and nothing is sent.
        boolean result = false;

        String pwd = pwdEditText.getText().toString();

        if (CommonUtils.isCN(pwd)) {
            showToast(R.string.check_pwd_zh, false);
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    private void showSureBtnDialog() {
        sureBtn.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void dismissSureBtnDialog() {
        sureBtn.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }


}
