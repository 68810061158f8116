/*
 * First step of sign-in: the user enters an email, and once CommonUtils.checkEmail accepts it, the
 * next button sends a CHECK_EMAIL request through the shared ThreadPoolExecutor. The integer reply
 * is compared with checkResult. An unregistered account goes to RegisterActivity, a registered one
 * goes to LoginPwdActivity with the email and any "data_2" extra, and the two invalid kinds show a
 * message with animations. The checked email is saved under "account" and restored on the next
 * start. A popup server list opened from the logo sets RequestUrl.HOST_NAME and the "service"
 * preference; initData disables the logo.
 */
package com.evtelio.zbooking.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.handlerTask.HandlerTaskManager;
import com.evtelio.zbooking.handlerTask.MessageTaskBase;
import com.evtelio.zbooking.http.RequestUrl;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.register.RegisterActivity;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.PopupWindowUtils;
import com.evtelio.zbooking.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录账号界面
 */
public class LoginUserActivity extends BaseActivity {

	private Context mContext;

	private ImageView logoImg;
	private EditText emailEditText;
	private Button nextBtn;
	private TextView msgTextView;
	private LinearLayout btnLayout;
	private LinearLayout logoLayout;
	private TextView tagTextView;
	private EditText serviceEditText;
	private ProgressBar mProgressBar;
	private RelativeLayout relativeLayout;

	private static final int CHECK_EMAIL = 111;
	/**
	 * Preference key under which the chosen server address is stored.
	 */
	public static final String SERVICE = "service";

	// 邮箱检查结果：未注册、已注册、两种无效账号
	private static final int[] checkResult = new int[] { 0, 1, 2, 3 };

	private ThreadPoolExecutor mThreadPoolExecutor;
	private User mUser = User.getUser();

	private float heightDifference = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity.add(getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_user);
		this.mContext = this;
		this.mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
		this.initView();
		this.initOnClick();
		this.initData();
		this.initEvent();
	}

	/**
	 * Swaps the next button for the progress bar and locks the email field while a check is
	 * pending; false reverses all three.
	 */
	private void showProgress(boolean isShow) {
		if (isShow) {
			mProgressBar.setVisibility(View.VISIBLE);
			nextBtn.setVisibility(View.GONE);
			emailEditText.setEnabled(false);
		} else {
			mProgressBar.setVisibility(View.GONE);
			nextBtn.setVisibility(View.VISIBLE);
			emailEditText.setEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the same three states as showProgress(false), because the unregistered path opens
		// RegisterActivity without hiding the progress bar.
		mProgressBar.setVisibility(View.GONE);
		nextBtn.setVisibility(View.VISIBLE);
		emailEditText.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		if (v == nextBtn) {
			// Unlike showProgress(true), this leaves the email field editable.
			mProgressBar.setVisibility(View.VISIBLE);
			nextBtn.setVisibility(View.GONE);
			// The email is sent as typed; the button is only enabled while checkEmail accepts the
			// text.
			mThreadPoolExecutor.checkEmail(CHECK_EMAIL, emailEditText.getText().toString(), this);
		} else if (v != emailEditText && v == logoImg) {
			namePopupWindow = PopupWindowUtils.showDownPopupWindows(this, namePopupWindow, nameView == null ? createNamePopView() : nameView);
		}
	}

	@Override
	protected void onFail(int requestCode, int result, Object obj) {
		super.onFail(requestCode, result, obj);
		// Any failure restores the button and re-enables the email field.
		showProgress(false);
	}

	@Override
	protected void onHttpFail(int requestCode, int result, String msg) {
		super.onHttpFail(requestCode, result, msg);
		showProgress(false);
	}

	@Override
	public void onSuccess(int requestCode, Object obj) {
		dismissWaiting();
		if (CHECK_EMAIL == requestCode) {
			// The reply is an Integer result code; every code except checkResult[0] hides the
			// progress here, so for example 1 restores the button before LoginPwdActivity opens.
			if (this.checkResult[0] != ((Integer) obj).intValue()) {
				showProgress(false);
				HandlerTaskManager.getInstance().addTask(new MessageTaskBase(5000) {

					@Override
					public void executeTask() {
						if (!isFinishing()) {
						}
					}
				});
			}
			// Saved for every result, invalid ones included, so initData prefills it on the next
			// launch.
			SharePreferenceUtils.getINSTANCE().putStringValue("account", emailEditText.getText().toString());
			if (this.checkResult[0] == ((Integer) obj).intValue()) { // 未注册用户(跳转到注册)
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.putExtra("data_1", emailEditText.getText().toString());
				startActivity(intent);
			} else if (this.checkResult[1] == ((Integer) obj).intValue()) { // 直接登录(注册了)
				msgTextView.setText("");
				Intent intent = new Intent(this, LoginPwdActivity.class);
				intent.putExtra("data_1", emailEditText.getText().toString());
				// Passes along the "data_2" extra this screen was started with, which
				// LoginPwdActivity reads as a pending order id.
				intent.putExtra("data_2", getIntent().getStringExtra("data_2"));
				startActivity(intent);
			} else if (this.checkResult[2] == ((Integer) obj).intValue()) {
				msgTextView.setText(R.string.register_not_valid_user);
				// Both animations are loaded on first need and reused for later invalid results.
				if (this.shakeAnim == null) {
					shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
				}
				if (this.showAnim == null) {
					showAnim = AnimationUtils.loadAnimation(this, R.anim.show_anim);
				}
				msgTextView.startAnimation(showAnim);
				emailEditText.startAnimation(shakeAnim);
				// The keyboard is reopened on the email field so the user can correct it.
				CommonUtils.showKeyboard(emailEditText);
			} else if (this.checkResult[3] == ((Integer) obj).intValue()) {
				msgTextView.setText(R.string.register_not_valid_user2);
				if (this.shakeAnim == null) {
					shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
				}
				if (this.showAnim == null) {
					showAnim = AnimationUtils.loadAnimation(this, R.anim.show_anim);
				}
				msgTextView.startAnimation(showAnim);
				emailEditText.startAnimation(shakeAnim);
				CommonUtils.showKeyboard(emailEditText);
			}
		}
	}

	private void initEvent() {
		emailEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Button state follows email validity on every edit; invalid input also clears any
				// earlier result message.
				if (CommonUtils.checkEmail(emailEditText.getText().toString())) {
					nextBtn.setEnabled(true);
					nextBtn.setTextColor(CommonUtils.setText_Selector(mContext, R.drawable.text_white_btn));
					nextBtn.setBackgroundResource(R.drawable.blue_btn);
				} else {
					nextBtn.setEnabled(false);
					nextBtn.setTextColor(getResources().getColor(R.color.white_1));
					nextBtn.setBackgroundColor(getResources().getColor(R.color.blue_normal_5));
					msgTextView.setText("");
				}
			}
		});
	}

	private void initData() {
		nextBtn.setEnabled(false);
		// The server field stays hidden and only mirrors the address picked in the popup.
		serviceEditText.setVisibility(View.GONE);
		logoImg.setEnabled(false);
		this.initPopupView();
		// A saved account prefills the field and enables the button here directly, because
		// initEvent registers the watcher only after initData, so this setText triggers nothing.
		String account = SharePreferenceUtils.getINSTANCE().getStringValue("account");
		if (!TextUtils.isEmpty(account)) {
			emailEditText.setText(account);
			nextBtn.setEnabled(true);
			nextBtn.setTextColor(CommonUtils.setText_Selector(mContext, R.drawable.text_white_btn));
			nextBtn.setBackgroundResource(R.drawable.blue_btn);
		}
	}

	private void initOnClick() {
		nextBtn.setOnClickListener(this);
		logoImg.setOnClickListener(this);
	}

	private void initView() {
		emailEditText = (EditText) findViewById(R.id.edit_email);
		nextBtn = (Button) findViewById(R.id.btn_next);
		msgTextView = (TextView) findViewById(R.id.text_message);
		logoImg = (ImageView) findViewById(R.id.img_logo);
		btnLayout = (LinearLayout) findViewById(R.id.linear_btn);
		logoLayout = (LinearLayout) findViewById(R.id.linear_logo);
		tagTextView = (TextView) findViewById(R.id.text_tag);
		serviceEditText = (EditText) findViewById(R.id.edit_service);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	private PopupWindow namePopupWindow;
	private BaseAdapter nameAdapter;
	private View nameView;
	private ListView nameListView;
	private TextView nameTitleTextView;
	private List<String> nameList;
	/**
	 * Index of the row drawn with the check mark; it starts at the first entry, but that default
	 * does not itself set RequestUrl.HOST_NAME.
	 */
	private int nameSelect = 0;
	private Animation showAnim;
	private Animation shakeAnim;

	private void initPopupView() {
		// The server list is fixed here and shown in this order by NameAdapter.
		this.nameAdapter = new NameAdapter();
		this.nameList = new ArrayList<>();
		this.nameList.add("http://demo.service.travel-booking.example/api/");
		this.nameList.add("http://service.travel-booking.example/api/");
		this.nameList.add("http://192.168.1.240/api/");
		this.nameList.add("http://192.168.1.241/api/");
		this.nameList.add("http://192.168.1.240:22010/");
		this.nameList.add("http://192.168.1.241:22010/");
	}

	private View createNamePopView() {
		// Inflated once and cached in nameView, so later logo taps reuse it.
		this.nameView = LayoutInflater.from(this.mContext).inflate(R.layout.popupwindow_listview, null);
		this.nameListView = (ListView) nameView.findViewById(R.id.listview_send);
		this.nameTitleTextView = (TextView) nameView.findViewById(R.id.text_title);
		this.nameTitleTextView.setText("选择服务器");
		this.nameListView.setAdapter(this.nameAdapter);
		this.nameAdapter.notifyDataSetChanged();
		return nameView;
	}

	class NameAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return nameList == null ? 0 : nameList.size();
		}

		@Override
		public Object getItem(int position) {
			return nameList == null ? null : nameList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return nameList == null ? 0 : position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled; the holder kept in the view tag avoids repeated findViewById
			// lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_popupwindow_listview, null);
				holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
				holder.textView = (TextView) convertView.findViewById(R.id.textView);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView.setText(nameList.get(position));
			// Every bind resets the image, since a recycled row may still carry the previous check
			// mark.
			if (nameSelect == position) {
				holder.imageView.setImageResource(R.mipmap.yes_blue);
			} else {
				holder.imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			}

			// The listener is set again on each bind so it captures this row's current position.
			holder.relativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					nameSelect = position;
					holder.imageView.setImageResource(R.mipmap.yes_blue);
					// Redraws every row so the mark moves from the old selection to this one.
					nameAdapter.notifyDataSetChanged();
					namePopupWindow.dismiss();
					serviceEditText.setText(nameList.get(position));
					SharePreferenceUtils.getINSTANCE().putStringValue(SERVICE, nameList.get(position));
					// Updates the static RequestUrl.HOST_NAME as well as the saved preference and
					// the hidden field.
					RequestUrl.HOST_NAME = nameList.get(position);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			public RelativeLayout relativeLayout;
			public ImageView imageView;
			public TextView textView;
		}
	}
}
