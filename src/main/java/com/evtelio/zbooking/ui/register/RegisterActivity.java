/*
 * Completes sign-up for the email passed in the intent. On start it asks for an email verification
 * code and shows a countdown on the code button. Registering sends the code and the encrypted
 * password, then logs in with the same credentials, runs loginjudge and saves the user locally.
 * Every request goes through ThreadPoolExecutor, and its result comes back to onSuccess, onFail or
 * onHttpFail with the request code it was sent with. A Timer thread posts ticks to mHandler, which
 * updates the views on the main thread; the two share codeTime.
 */
package com.evtelio.zbooking.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.RegisterRequestModel;
import com.evtelio.zbooking.ResponseModel.LoginJudgeResponseModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.ui.personal.PersonalMessageSettingActivity;
import com.evtelio.zbooking.user.NetUser;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.PwdMd5DESPlus;
import com.evtelio.zbooking.utils.SharePreferenceUtils;

import java.util.Timer;
import java.util.TimerTask;

import net.nova123.lib.http.HttpConfig;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

	/**
	 * Also passed as the "data_1" extra to PersonalMessageSettingActivity after a successful
	 * login.
	 */
	public static final int REGISTER = 555;

	/**
	 * Request codes like this one pick the branch taken in onSuccess and onFail.
	 */
	private static final int SEND_EMAIL_CODE = 333;
	private static final int LOGIN = 666;

	private ImageButton pwdImageButton;
	private EditText pwdEditText;
	private Button codeBtn;
	private Button registerBtn;
	private EditText codeEditText;

	private ThreadPoolExecutor mThreadPoolExecutor;
	private TextView tagTextView;
	private String email;

	private Context mContext;
	/**
	 * Flips on every tap of pwdImageButton. While it is false, the next tap masks the password and
	 * sets it to true.
	 */
	private boolean pwd_isShow = false;
	private ProgressBar mProgressBar;
	private ProgressBar mProgressBar2;

	private HttpConfig mConfig = HttpConfig.getDefaultConfig();
	private User mUser = User.getUser();

	/**
	 * The countdown length sent back by the server is compared with this value to decide whether
	 * to show the "code sent" toast.
	 */
	private static final int CODE_TIME = 60;// 默认倒计时时间
	private static final int SHOW_CODE_TIME = 111;
	private static final int HIDE_CODE_TIME = 222;
	private static final int JUDGE = 22222;

	/**
	 * Seconds left, set from the send-code reply. It is decremented only in mHandler on the main
	 * thread and read by the timer thread.
	 */
	private int codeTime;
	private Timer timer;
	/**
	 * A TimerTask can be scheduled only once, so after the first send, later sends just post a
	 * SHOW_CODE_TIME message to the task that is already ticking.
	 */
	private boolean timer_alive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity.add(this.getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
		mContext = this;

		initView();
		initEvent();
		initData();
		initOnClick();
	}

	/**
	 * 开启计时
	 */
	private void startTimer() {
		if (!timer_alive) {
			// The first tick comes after 10 ms, then one every 1000 ms until onDestroy.
			timer.schedule(timerTask, 10, 1000);
			timer_alive = true;
		} else {
			Message message = Message.obtain();
			message.what = SHOW_CODE_TIME;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * 新开启全新线程对倒计时进行计时操作
	 */
	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			Message message = Message.obtain();
			// The task never stops on its own. Once codeTime reaches 0 it posts HIDE_CODE_TIME
			// every second.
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
	 * 监听倒计时状态
	 */
	protected Handler mHandler = new Handler() {
		// A SHOW tick displays the value and then decrements it. A reply of "60" shows "60 s",
		// then "59 s", down to "1 s", and the following tick sees 0 and restores the resend
		// button.
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			if (what == SHOW_CODE_TIME) {
				dismissCodeBtnDialog();
				codeBtn.setText(codeTime + " s");
				// 等待倒计时
				codeBtn.setBackgroundColor(getResources().getColor(
						R.color.blue_normal_5));
				codeBtn.setTextColor(getResources().getColor(R.color.white_5));
				codeBtn.setEnabled(false);
				codeTime--;
				tagTextView.setText(getString(R.string.send_code_to_email, email));
			} else if (what == HIDE_CODE_TIME) {
				// 重新发送
				codeBtn.setText(R.string.reset_send);
				codeBtn.setBackgroundResource(R.drawable.blue_btn);
				codeBtn.setTextColor(CommonUtils.setText_Selector(mContext,
						R.drawable.text_white_btn));
				codeBtn.setEnabled(true);
				// Drops any HIDE messages still queued, since the timer keeps posting them.
				mHandler.removeMessages(HIDE_CODE_TIME);
				tagTextView.setText(R.string.register_account);
			}
		};
	};

	@Override
	public void onClick(View v) {
		if (v == codeBtn) {
			if (!CommonUtils.isNetworkAvailable(this)) {
				showToast(R.string.check_network, false);
				return;
			}
			// The button text tells a resend, which shows the inline progress bar, from the first
			// send, which shows the full waiting dialog.
			if (getString(R.string.reset_send).equals(
					codeBtn.getText().toString())) {
				showCodeBtnDialog();
			} else {
				showWaitingDialog();
			}
			mThreadPoolExecutor.sendEmailCode(SEND_EMAIL_CODE, email, this);
		} else if (v == pwdImageButton) {
			if (pwd_isShow) {
				pwdImageButton.setImageResource(R.mipmap.password_show);
				pwdEditText
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				pwd_isShow = false;
			} else {
				pwdImageButton.setImageResource(R.mipmap.password_hide);
				pwdEditText
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				pwd_isShow = true;
			}
			// Puts the caret back at the end of the text after the input type changes.
			pwdEditText.setSelection(pwdEditText.getText().toString().length());
		} else if (v == registerBtn) {
			if (verification()) {
				RegisterRequestModel model = new RegisterRequestModel();
				model.code = codeEditText.getText().toString();
				model.email = email;
				PwdMd5DESPlus pwdMd5DESPlus;
				try {
					pwdMd5DESPlus = new PwdMd5DESPlus();
					// If encryption throws, the stack trace is printed, password stays unset, and
					// the request is still sent.
					model.password = pwdMd5DESPlus.encrypt(pwdEditText.getText()
							.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Hides the register button and disables codeBtn until a fail callback calls
				// dismissRegisterBtnDialog.
				showRegisterBtnDialog();
				mThreadPoolExecutor.register(REGISTER, model, this);
			}
		} else if (R.id.btn_back == v.getId()) {
			finish();
		}
	}

	@Override
	protected void onSuccess(final int requestCode, Object obj) {
		dismissWaiting();
		if (requestCode == SEND_EMAIL_CODE) {
			// Expects a String of seconds. Anything that isn't a number makes parseInt throw
			// NumberFormatException.
			codeTime = Integer.parseInt((String) obj);
			if (codeTime == CODE_TIME) {
				showToast(R.string.send_code_to_email2, true);
			}
			startTimer();
			// Opens the keyboard on the code field 300 ms later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					CommonUtils.showKeyboard(codeEditText);
				}
			}, 300);
		} else if (requestCode == REGISTER) {
			// 用注册信息登录
			NetUser user = new NetUser();
			user.username = email;
			PwdMd5DESPlus mPwdMd5DESPlus;
			try {
				mPwdMd5DESPlus = new PwdMd5DESPlus();
				user.password = mPwdMd5DESPlus.encrypt(pwdEditText.getText()
						.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 去掉原token
			mConfig.setAuth_token(null);
			mThreadPoolExecutor.login(LOGIN, user, this);
		} else if (requestCode == LOGIN) {
			mUser.setUid((String) obj);
			mUser.setAccount(email);
			mUser.setIsLogined(true);
			
			// Its reply, handled in the JUDGE branch, saves the user and finishes this screen.
			mThreadPoolExecutor.loginjudge(JUDGE, this);

			closeBackActivitysTo(RegisterActivity.class);
			Intent intent = new Intent(mContext,
					PersonalMessageSettingActivity.class);
			intent.putExtra("data_1", REGISTER);
			startActivity(intent);

		} else if(requestCode == JUDGE){
			// The JUDGE reply is cast to LoginJudgeResponseModel, and its startSlogans is saved
			// along with the credentials.
			saveUserInput(((LoginJudgeResponseModel) obj).startSlogans);
			this.finish();
		}

	}
	@Override
	protected void onFail(int requestCode, int result, Object obj) {
		super.onFail(requestCode, result, obj);
		// Only failures of the send-code or register request bring the keyboard back.
		if (requestCode == SEND_EMAIL_CODE || requestCode == REGISTER) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					CommonUtils.showKeyboard(codeEditText);
				}
			}, 300);
		}
		// Both progress indicators are reset no matter which request failed.
		dismissCodeBtnDialog();
		dismissRegisterBtnDialog();
	}

	@Override
	protected void onHttpFail(int requestCode, int result, String msg) {
		super.onHttpFail(requestCode, result, msg);
		dismissCodeBtnDialog();
		dismissRegisterBtnDialog();
	}

	/**
	 * 保存用户输入的信息
	 */
	private void saveUserInput(String startSlogans) {
		// Rebuilds the credentials from the current password text. It also takes the channel and
		// push ids held in the User singleton.
		NetUser user = new NetUser();
		user.username = email;
		PwdMd5DESPlus pwdMd5DESPlus;
		try {
			pwdMd5DESPlus = new PwdMd5DESPlus();
			user.password = pwdMd5DESPlus.encrypt(pwdEditText.getText()
					.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		user.baiduUserId = mUser.getBaiduUserId();
		user.channelId = mUser.getChannelId();
		user.startSlogans = startSlogans;

		SharePreferenceUtils.saveUserInfo(this, user);
	}

	private void initOnClick() {
		codeBtn.setOnClickListener(this);
		pwdImageButton.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	private void initEvent() {
		pwdEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String password = pwdEditText.getText().toString();
				// Lengths 6 to 16 inclusive enable registering. Only the length is checked here;
				// code and character checks happen in verification.
				if (password.length() >= 6 && password.length() <= 16) {
					registerBtn.setEnabled(true);
					registerBtn.setBackgroundResource(R.drawable.blue_btn);
					registerBtn
							.setTextColor(CommonUtils.setText_Selector(
									mContext, R.drawable.text_white_btn));
				} else {
					registerBtn.setEnabled(false);
					registerBtn.setBackgroundColor(getResources().getColor(
							R.color.blue_normal_5));
					registerBtn.setTextColor(getResources().getColor(
							R.color.white_1));
				}
			}
		});
	}

	private void initView() {
		codeBtn = (Button) findViewById(R.id.btn_code);
		pwdEditText = (EditText) findViewById(R.id.edit_pwd);
		registerBtn = (Button) findViewById(R.id.btn_register);
		pwdImageButton = (ImageButton) findViewById(R.id.imgBtn_pwd);
		codeEditText = (EditText) findViewById(R.id.edit_code);
		tagTextView = (TextView) findViewById(R.id.text_tag);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mProgressBar2 = (ProgressBar) findViewById(R.id.progressbar2);

		// Created here before initData starts the first send. startTimer schedules it, and
		// onDestroy cancels it.
		timer = new Timer();
	}

	private void initData() {
		// The email arrives as the "data_1" extra, and a code is requested for it at once.
		email = getIntent().getStringExtra("data_1");
		showWaitingDialog();
		mThreadPoolExecutor.sendEmailCode(SEND_EMAIL_CODE, email, this);
	}

	/**
	 * 验证
	 */
	private boolean verification() {
		// Checks run in order: an empty code first, then Chinese characters in the password. Only
		// the first failure shows a toast.
		boolean result = false;
		String password = pwdEditText.getText().toString();
		if (TextUtils.isEmpty(codeEditText.getText().toString())) {
			showToast(R.string.check_code_null, false);
		} else if (CommonUtils.isCN(password)) {
			showToast(R.string.check_pwd_zh, false);
		} else {
			result = true;
		}
		return result;
	}

	private void showRegisterBtnDialog() {
		mProgressBar2.setVisibility(View.VISIBLE);
		registerBtn.setVisibility(View.GONE);
		codeBtn.setEnabled(false);
	}

	private void dismissRegisterBtnDialog() {
		registerBtn.setVisibility(View.VISIBLE);
		mProgressBar2.setVisibility(View.GONE);
		// Re-enables codeBtn even while the countdown runs; the next SHOW_CODE_TIME tick disables
		// it again.
		codeBtn.setEnabled(true);
	}

	private void showCodeBtnDialog() {
		mProgressBar.setVisibility(View.VISIBLE);
		codeBtn.setVisibility(View.GONE);
	}

	private void dismissCodeBtnDialog() {
		codeBtn.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the task and the timer stops the timer thread from posting to mHandler after
		// the activity is gone.
		timerTask.cancel();
		timer.cancel();
	}

}
