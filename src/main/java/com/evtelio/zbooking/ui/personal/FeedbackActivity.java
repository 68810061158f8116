/*
 * Collects free-text feedback and submits it through the shared ThreadPoolExecutor, passing itself
 * so the reply comes back to onSuccess under the FEEDBACK request code. onCreate binds the views,
 * wires the clicks and attaches a text watcher in that order, because the later steps use the
 * fields that initView fills. The watcher keeps the submit button enabled only while the text is
 * non-empty. A successful submit shows a toast and closes the screen a second later.
 */
package com.evtelio.zbooking.ui.personal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.utils.CommonUtils;

public class FeedbackActivity extends BaseActivity
{

    /**
     * Request code passed with the feedback call; onSuccess compares against it to recognise the
     * reply.
     */
    private final static int FEEDBACK = 111;

    private EditText feedbackEditText;
    private Button saveBtn;
    private ImageButton backBtn;

    private Context mContext;
    private ThreadPoolExecutor mThreadPoolExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
        mContext = this;

        initView();
        initOnClick();
        initEvent();

    }

    @Override
    public void onClick(View v)
    {
        if (v == saveBtn)
        {
            // 确定
            if (!CommonUtils.checkFace(feedbackEditText.getText().toString()))
            {
                // onSuccess dismisses this dialog when the reply arrives.
                showWaitingDialog(1);
                mThreadPoolExecutor.feedback(FEEDBACK, feedbackEditText.getText().toString(), "2", this);
            }
            else
            {
                // Shown when CommonUtils.checkFace accepts the text, in which case nothing is
                // sent.
                showToast(R.string.comment_face, false);
            }
        }
        else if (v == backBtn)
        {
            // 返回
            finish();
            // Uses the same slide-out animation as onBackPressed, so both ways out look alike.
            overridePendingTransition(R.anim.null_hide, R.anim.hide_translatex_right);
        }
    }

    @Override
    protected void onSuccess(int requestCode, Object obj)
    {
        dismissWaiting();
        if (requestCode == FEEDBACK)
        {
            // 成功
            showToast(R.string.submit_success, false);

            // Delaying finish by 1000 ms leaves the success toast on screen briefly before the
            // activity closes; this exit uses the default transition.
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    finish();
                }
            }, 1000);
        }
    }

    private void initEvent()
    {
        feedbackEditText.addTextChangedListener(new TextWatcher()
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
                // Runs after every edit: an empty box disables the button and swaps in faded
                // colours, while any text restores the blue selector styling. The button's state
                // before the first edit comes from the layout.
                if (!TextUtils.isEmpty(feedbackEditText.getText().toString()))
                {

                    saveBtn.setEnabled(true);
                    saveBtn.setTextColor(CommonUtils.setText_Selector(mContext, R.drawable.text_white_btn));
                    saveBtn.setBackgroundResource(R.drawable.blue_btn);
                }
                else
                {

                    saveBtn.setEnabled(false);

                    saveBtn.setTextColor(getResources().getColor(R.color.white_5));
                    saveBtn.setBackgroundColor(getResources().getColor(R.color.blue_normal_5));
                }
            }
        });
    }

    private void initOnClick()
    {
        saveBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    private void initView()
    {
        feedbackEditText = (EditText) findViewById(R.id.edit_feedback);

        saveBtn = (Button) findViewById(R.id.btn_next);

        backBtn = (ImageButton) findViewById(R.id.btn_back);
    }

    /**
     * Hardware back ends the screen the same way as the back button, including its exit animation.
     */
    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.null_hide, R.anim.hide_translatex_right);
    }
}
