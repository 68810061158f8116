/*
 * Shows the about screen, where buttons open the experience survey, open one of two web pages in
 * WebViewActivity, or ask for a version check, and back closes the screen with an exit animation.
 * A version check goes through the shared ThreadPoolExecutor with CHECK_VERSION and the installed
 * version code, and onSuccess handles the result under that code by showing either a toast or an
 * update popup. The popup's two buttons dismiss whatever mPopupWindow holds, so the window
 * returned by showPopupWindow3 must be stored there before either button is pressed.
 */
package com.evtelio.zbooking.ui.personal.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.VersionUpdateResponseModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.http.UpdateDownLoad;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.ui.WebViewActivity;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.PopupWindowUtils;

/**
 * 类功能说明：关于页面
 */
public class AboutActivity extends BaseActivity {
	
	private ThreadPoolExecutor mThreadPoolExecutor;
	private Button userBtn;
	private Button versionBtn;
	private Button serviceAgreementBtn;
	private Button newBtn;
	private Context mContext;
	private PopupWindow mPopupWindow;
	private ImageButton backBtn;
	/**
	 * Request code passed to checkVersion and matched in onSuccess to pick out the version reply.
	 */
	private static final int  CHECK_VERSION = 111;
	/**
	 * One downloader kept for the activity's life; the popup's update button hands the model to
	 * it.
	 */
	private final UpdateDownLoad downLoad = new UpdateDownLoad();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		mContext = this;
		mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE(); 
		
		// Order matters: initOnClick and initData both use the buttons that initView looks up, so
		// it must run first.
		initView();
		initOnClick();
		initData();
	}

	private void initData() {
		// The label becomes the update text followed by the installed version in full-width
		// parentheses; a version of 2.1 gives text（2.1）.
		versionBtn.setText(getString(R.string.version_update)+"（"+CommonUtils.getVersion(mContext)+"）");
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity against the fields set in initView, and a click from any
		// other view does nothing.
		if (v==userBtn) {
			Intent intent = new Intent(this,UserExperienceActivity.class);
			startActivity(intent);
		}else if(v==versionBtn){
			initCheckVersion();
		}else if(v==serviceAgreementBtn){
			Intent intent = new Intent(this,WebViewActivity.class);
			// data_1 carries the page title and data carries the address that WebViewActivity
			// loads.
			intent.putExtra("data_1", "软件许可及服务协议");
			intent.putExtra("data", "http://res.booking.example/h5/service.html");
			startActivity(intent);
		}else if( v == newBtn){
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("data_1", "功能介绍");
			intent.putExtra("data", "http://res.booking.example/h5/introduction.html");
			startActivity(intent);
		}else if(v==backBtn){
			finish();
			// The exit animation is applied right after finish, and onBackPressed uses the same
			// pair.
			overridePendingTransition(R.anim.null_hide, R.anim.hide_translatex_right);
		}
	}
	@Override
	protected void onSuccess(int requestCode, Object obj) {
		// Any waiting indicator is cleared before the result is handled.
		dismissWaiting();
		if (requestCode ==CHECK_VERSION) {
			// With CHECK_VERSION the result is cast to VersionUpdateResponseModel, and a different
			// type would throw ClassCastException.
			VersionUpdateResponseModel.ClientUpgrade model = ((VersionUpdateResponseModel)obj).clientUpgrade;
			if (model.isVersion) {
				// The returned window is stored so the popup's buttons can dismiss it; when
				// isVersion is false, only the version_new toast is shown.
				mPopupWindow = PopupWindowUtils.showPopupWindow3(this, mPopupWindow, createVersionUpdateView(model));
			}else{
				showToast(R.string.version_new, false);
			}
		}
	}
	
	/**
	 * 版本更新
	 */
	private View createVersionUpdateView(final VersionUpdateResponseModel.ClientUpgrade model) {
		// The view is inflated with no parent, so the popup supplies the container.
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_update, null);
		TextView contextTextView = (TextView) view.findViewById(R.id.text_content);
		TextView versionNameTextView = (TextView) view.findViewById(R.id.text_versionName);
		Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
		Button updateBtn = (Button) view.findViewById(R.id.btn_update);

		// Pipe characters in the upgrade notes become line breaks, so "a|b" shows as two lines.
		contextTextView.setText(model.upgrades.replace("|", "\n"));
		versionNameTextView.setText("Version:"+model.versionName);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// This relies on mPopupWindow already holding the window that onSuccess showed.
				mPopupWindow.dismiss();
			}
		});
		updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The update is started before the popup is dismissed.
				downLoad.updateVersion(model, AboutActivity.this);
				mPopupWindow.dismiss();
			}
		});
		return view;
	}
	
	private void initCheckVersion(){
		// Sends the installed version code, and the reply is handled in onSuccess under
		// CHECK_VERSION.
		mThreadPoolExecutor.checkVersion(CHECK_VERSION, CommonUtils.getVersionCode(mContext), this);
	}

	private void initOnClick() {
		userBtn.setOnClickListener(this);
		versionBtn.setOnClickListener(this);
		serviceAgreementBtn.setOnClickListener(this);
		newBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	private void initView() {
		userBtn =(Button) findViewById(R.id.btn_user);
		versionBtn =(Button) findViewById(R.id.btn_version);
		serviceAgreementBtn =(Button) findViewById(R.id.btn_service_agreement);
		newBtn =(Button) findViewById(R.id.btn_newIntroduce);
		backBtn =(ImageButton) findViewById(R.id.btn_back);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.null_hide, R.anim.hide_translatex_right);
	}
}
