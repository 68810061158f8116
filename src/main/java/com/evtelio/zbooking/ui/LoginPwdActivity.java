/*
 * Second step of sign-in: it shows the account passed in as the "data_1" extra, lets the user type
 * and reveal a password, and sends a LOGIN request through the shared ThreadPoolExecutor with this
 * activity as the callback. When LOGIN succeeds, the uid and account are recorded on the User
 * singleton. The screen then either opens PushActivity for a pending "data_2" order or chains a
 * JUDGE request whose registerStage picks the next screen. After JUDGE the account, the encrypted
 * password and the slogans are saved through SharePreferenceUtils. Either failure callback puts
 * the login button back in place of the progress bar.
 */
package com.evtelio.zbooking.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.evtelio.zbooking.ResponseModel.LoginJudgeResponseModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.personal.PersonalMessageSettingActivity;
import com.evtelio.zbooking.ui.register.PwdForgetActivity;
import com.evtelio.zbooking.user.NetUser;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.PwdMd5DESPlus;
import com.evtelio.zbooking.utils.SharePreferenceUtils;

import java.util.Date;

import net.nova123.lib.http.HttpConfig;

/**
 * 密码登录界面
 */
public class LoginPwdActivity extends BaseActivity {

	private Context mContext;

	private TextView emailTextView;
	private EditText pwdEditText;
	private Button loginButton;
	private ImageButton pwdImageButton;
	private TextView forgetTextView;
	private ProgressBar mProgressBar;
	private boolean pwd_isShow = false;

	private String email;

	private ThreadPoolExecutor mThreadPoolExecutor;
	/**
	 * Shared default HTTP config; onClick clears its auth token before every login attempt.
	 */
	private HttpConfig mConfig = HttpConfig.getDefaultConfig();
	private User mUser = User.getUser();
	private Date startDate;
	private Date endDate;
	/**
	 * Filled only after JUDGE succeeds, in onSuccess and saveUserInput, and then written to
	 * preferences; it is separate from the local NetUser built on each login tap.
	 */
	private NetUser user = new NetUser();

	/**
	 * Request codes handed to the executor and matched in onSuccess, onFail and onHttpFail to tell
	 * the login reply from the registration-stage check.
	 */
	private static final int LOGIN = 111;
	private static final int JUDGE = 222;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity.add(getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_pwd);
		this.mContext = this;
		this.mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
		// initView must run first because the later init methods use the widgets it looks up.
		this.initView();
		this.initEvent();
		this.initData();
		this.initOnClick();
	}

	@Override
	public void onClick(View v) {
		if (v == this.loginButton) {
			NetUser user = new NetUser();
			user.username = this.emailTextView.getText().toString();
			try {
				PwdMd5DESPlus mPwdMd5DESPlus = new PwdMd5DESPlus();
				// If encryption throws, the exception is only logged and the request goes out with
				// password left unset.
				user.password = mPwdMd5DESPlus.encrypt(this.pwdEditText.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.mConfig.setAuth_token(null);
			// The button stays hidden behind the progress bar until onFail or onHttpFail restores
			// it, so it cannot be tapped again while the request is pending.
			this.loginButton.setVisibility(View.GONE);
			this.mProgressBar.setVisibility(View.VISIBLE);
			this.mThreadPoolExecutor.login(LOGIN, user, this);
		} else if (v == this.pwdImageButton) { // 切换密码的可见状态
			if (!this.pwd_isShow) {
				this.pwdImageButton.setImageResource(R.mipmap.password_show);
				this.pwdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				this.pwd_isShow = true;
			} else {
				this.pwdImageButton.setImageResource(R.mipmap.password_hide);
				this.pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); // 设置为不可见输入模式
				this.pwd_isShow = false;
			}
			// 设置光标所在的位置
			this.pwdEditText.setSelection(this.pwdEditText.getText().toString().length()); // 设置新的光标所在位置
		} else if (v == this.forgetTextView) {
			Intent intent = new Intent(mContext, PwdForgetActivity.class);
			// Prefills the forgot-password screen with the account shown here.
			intent.putExtra("data_1", this.emailTextView.getText().toString());
			startActivity(intent);
		} else if (R.id.btn_back == v.getId()) {
			finish();
		}
	}

	@Override
	protected void onSuccess(int requestCode, Object obj) {
		dismissWaiting();
		if (requestCode == LOGIN) {
			// For LOGIN the callback object is the user id string.
			mUser.setUid((String) obj);
			mUser.setAccount(emailTextView.getText().toString());
			mUser.setIsLogined(true);
			closeBackActivitysTo(LoginPwdActivity.class);
			String orderId = getIntent().getStringExtra("data_2");
			// A "data_2" order id forwarded from LoginUserActivity skips the stage check and goes
			// straight to PushActivity; an absent or empty extra runs JUDGE instead.
			if (TextUtils.isEmpty(orderId)) {
				mThreadPoolExecutor.loginjudge(JUDGE, this);
			} else {
				Intent intent = new Intent(this, PushActivity.class);
				intent.putExtra("data_2", orderId);
				startActivity(intent);
				finish();
			}
		} else if (requestCode == JUDGE) {
			LoginJudgeResponseModel model = (LoginJudgeResponseModel) obj;
			// registerStage 0 and every value other than 1 lead to HomeActivity with
			// hasPersonalMessage true; only 1 shows the server message and opens
			// PersonalMessageSettingActivity with 555 as "data_1".
			if (model.registerStage == 0) {
				Intent intent = new Intent(mContext, HomeActivity.class);
				startActivity(intent);
				finish();
				user.hasPersonalMessage = true;
			} else if (model.registerStage == 1) {
				showToast(model.registerStageMsg, false);
				Intent intent = new Intent(mContext, PersonalMessageSettingActivity.class);
				intent.putExtra("data_1", 555);
				startActivity(intent);
				finish();
				user.hasPersonalMessage = false;
			} else {
				Intent intent = new Intent(mContext, HomeActivity.class);
				startActivity(intent);
				finish();
				user.hasPersonalMessage = true;
			}
			// This runs after finish(), which only schedules the close, so the password field can
			// still be read here.
			saveUserInput(model.startSlogans);
		}
	}

	@Override
	protected void onFail(int requestCode, int result, Object obj) {
		super.onFail(requestCode, result, obj);
		if (requestCode == LOGIN || requestCode == JUDGE) {
			loginButton.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			// After 300 ms the keyboard reopens on the password field for a retry; onHttpFail does
			// not do this.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					CommonUtils.showKeyboard(pwdEditText);
				}
			}, 300);
		}
	}

	@Override
	protected void onHttpFail(int requestCode, int result, String msg) {
		super.onHttpFail(requestCode, result, msg);
		if (requestCode == LOGIN || requestCode == JUDGE) {
			loginButton.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
		}
	}

	private void saveUserInput(String startSlogans) {
		// The account comes from the "data_1" extra captured in initData, not from the text view.
		user.username = email;
		try {
			PwdMd5DESPlus mPwdMd5DESPlus = new PwdMd5DESPlus();
			user.password = mPwdMd5DESPlus.encrypt(pwdEditText.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		user.startSlogans = startSlogans;
		// Push identifiers are copied from the User singleton into the saved record.
		user.baiduUserId = mUser.getBaiduUserId();
		user.channelId = mUser.getChannelId();
		SharePreferenceUtils.saveUserInfo(this, user);
	}

	private void initOnClick() {
		loginButton.setOnClickListener(this);
		pwdImageButton.setOnClickListener(this);
		forgetTextView.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	private void initEvent() {
		pwdEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// The button is enabled only while the password is non-empty; for example,
				// deleting the last character disables it and shows white_1 text on blue_normal_5.
				if (TextUtils.isEmpty(pwdEditText.getText().toString())) {
					loginButton.setEnabled(false);
					loginButton.setTextColor(getResources().getColor(R.color.white_1));
					loginButton.setBackgroundColor(getResources().getColor(R.color.blue_normal_5));
				} else {
					loginButton.setEnabled(true);
					loginButton.setTextColor(CommonUtils.setText_Selector(mContext, R.drawable.text_white_btn));
					loginButton.setBackgroundResource(R.drawable.blue_btn);
				}
			}
		});
	}

	private void initView() {
		emailTextView = (TextView) findViewById(R.id.text_email);
		pwdEditText = (EditText) findViewById(R.id.edit_pwd);
		loginButton = (Button) findViewById(R.id.btn_login);
		pwdImageButton = (ImageButton) findViewById(R.id.imgBtn_pwd);
		forgetTextView = (TextView) findViewById(R.id.text_forget);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	private void initData() {
		email = getIntent().getStringExtra("data_1");
		emailTextView.setText(email);
		// Starts disabled because the password field starts empty and the watcher fires only on
		// edits.
		loginButton.setEnabled(false);
		// Opens the keyboard on the password field 300 ms after creation.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				CommonUtils.showKeyboard(pwdEditText);
			}
		}, 300);
	}

}
