/*
 * Runs the customer service screen: the feedback button opens FeedbackActivity, the phone button
 * shows a popup built by createView, and the back button finishes with an exit animation. The
 * popup shows a fixed number; tapping the number starts a call intent to it and dismisses the
 * popup, while cancel only dismisses. mPopupWindow is replaced with whatever showDownPopupWindows
 * returns, and both popup listeners dismiss that stored window.
 */
package com.evtelio.zbooking.ui.personal.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.ui.personal.FeedbackActivity;
import com.evtelio.zbooking.utils.PopupWindowUtils;

public class CustomerServiceCenterActivity extends BaseActivity {
	private Button feedbackBtn;
	private Button phoneBtn;
	private Context mContext ;
	private PopupWindow mPopupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_service_center);
		
		mContext = this;
		initView();
		initOnClick();
	}

	@Override
	public void onClick(View v) {
		if (phoneBtn == v) {
			mPopupWindow = PopupWindowUtils.showDownPopupWindows(
					this, mPopupWindow, createView());
		} else if (feedbackBtn == v) {
			Intent intent = new Intent(mContext,FeedbackActivity.class);
			startActivity(intent);
		} else if (R.id.btn_back == v.getId()) {
			finish();
			overridePendingTransition(R.anim.null_hide, R.anim.hide_translatex_right);
		}
	}
	
	private View createView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.popupwindow_phone, null);
		final TextView textView = (TextView) view.findViewById(R.id.tv_phone);
		final Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
		textView.setText("4000000000");
		cancelBtn.setText(R.string.cancel);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, and Android
				// requires the CALL_PHONE permission for it.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ textView.getText()));
				startActivity(intent);
				mPopupWindow.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		return view;
	}
	
	private void initOnClick(){
		feedbackBtn.setOnClickListener(this);
		phoneBtn.setOnClickListener(this);
		 // The listener is registered by id because initView does not store the back button.
		 findViewById(R.id.btn_back).setOnClickListener(this);
	}
	
	private void initView(){
		feedbackBtn = (Button) findViewById(R.id.btn_feedback);
		phoneBtn = (Button) findViewById(R.id.btn_phone);
	}
	
}
