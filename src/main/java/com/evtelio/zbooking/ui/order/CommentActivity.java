/*
 * Screen for rating a finished order and writing a comment on it. onCreate binds the views,
 * creates an empty request model, wires the listeners, then reads the order number and hotel id
 * from the intent. Each rating bar writes its value as text into its own model field. Confirming
 * validates the input, fills in the text and ids, and sends the request through the shared
 * executor. A successful reply closes the screen with COMMENT_SUCCESS. Cancel and the back key
 * both ask for confirmation through a reusable popup before leaving.
 */
package com.evtelio.zbooking.ui.order;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.CommentRequestModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.PopupWindowUtils;

/**
 * Info:make order comments
 */

public class CommentActivity extends BaseActivity implements RatingBar.OnRatingBarChangeListener {
	/**
	 * Cached dialog view, inflated once and reused by each call to createDialogView.
	 */
	private View mView;
	/**
	 * Result code sent back to the calling screen after a successful comment.
	 */
	public static final int COMMENT_SUCCESS = 22222;
	/**
	 * Request code that onSuccess matches against the comment reply.
	 */
	private static final int COMMENT = 111;
	private RatingBar comfortBar, locationBar, sleepBar, serviceBar, costBar, totalBar, sanitationBar;
	private EditText contentEditText;
	private LinearLayout cancalLayout, sureLayout;
	private CommentRequestModel model;
	private Context mContext;
	private ThreadPoolExecutor mThreadPoolExecutor;
	private PopupWindow mPopupWindow;
	private String orderId, hotelId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
		mContext = this;
		// initView must run first, because it looks up the bars and buttons that the next two
		// calls attach listeners to, and it creates the model.
		initView();
		initListener();
		initOnClick();
		initData();
	}
	
	private void initData() {
		orderId = getIntent().getStringExtra("data");
		// The hotel id arrives as a long and is sent as text. A missing extra falls back to 0 and
		// becomes "0".
		hotelId = getIntent().getLongExtra("data_1",0) + "";
	}

	@Override
	public void onClick(View v) {
		if (v == cancalLayout) {
			mPopupWindow = PopupWindowUtils.showPopupWindow(this, mPopupWindow, 
					createDialogView(getString(R.string.comment_forgive)));
		}else if (v == sureLayout) {
			if (verification()) {
				model.text = contentEditText.getText().toString();
				model.orderNo = orderId;
				model.hotelId = hotelId;
				showWaitingDialog(1);
				// This activity is the callback, so the reply comes back through onSuccess with
				// request code COMMENT.
				mThreadPoolExecutor.comment(COMMENT, model, this);
			}
		}
	}
	
	@Override
	protected void onSuccess(int requestCode, Object obj) {
		dismissWaiting();
		if (requestCode == COMMENT) {
			showToast(R.string.comment_success, false);
			// The one-second delay leaves the success toast on screen before the result is set and
			// the activity closes.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setResult(COMMENT_SUCCESS);
					finish();
				}
			}, 1000);
		}
	}
	
	class DialogViewHolder {
		TextView contentTextView;
		Button cancelBtn, confirmBtn;
	}
	
	/**
	 * Builds the holder only on the first call and afterwards reads it back from the view's tag.
	 * Only the message text and the two listeners are set again on each call. Cancel just closes
	 * the popup, while confirm finishes the activity and drops the comment.
	 */
	private View createDialogView(String msg) {
		DialogViewHolder mDialogViewHolder;
		if (mView == null) {
			mDialogViewHolder = new DialogViewHolder();
			mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_common, null);
			mDialogViewHolder.contentTextView = (TextView) mView.findViewById(R.id.text_content);
			mDialogViewHolder.cancelBtn = (Button) mView.findViewById(R.id.btn_cancel);
			mDialogViewHolder.confirmBtn = (Button) mView.findViewById(R.id.btn_confirm);
			mView.setTag(mDialogViewHolder);
		} else {
			mDialogViewHolder = (DialogViewHolder) mView.getTag();
		}
		mDialogViewHolder.contentTextView.setText(msg);
		mDialogViewHolder.cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		mDialogViewHolder.confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return mView;
	}

	private void initOnClick() {
		cancalLayout.setOnClickListener(this);
		sureLayout.setOnClickListener(this);
	}

	private void initListener() {
		totalBar.setOnRatingBarChangeListener(this);
		sanitationBar.setOnRatingBarChangeListener(this);
		comfortBar.setOnRatingBarChangeListener(this);
		locationBar.setOnRatingBarChangeListener(this);
		sleepBar.setOnRatingBarChangeListener(this);
		serviceBar.setOnRatingBarChangeListener(this);
		costBar.setOnRatingBarChangeListener(this);
	}

	private void initView() {
		totalBar = (RatingBar) findViewById(R.id.rtb_total);
		sanitationBar = (RatingBar) findViewById(R.id.rtb_sanitation);
		comfortBar = (RatingBar) findViewById(R.id.rtb_comfort);
		locationBar = (RatingBar) findViewById(R.id.rtb_location);
		sleepBar = (RatingBar) findViewById(R.id.rtb_sleep);
		serviceBar = (RatingBar) findViewById(R.id.rtb_service);
		costBar = (RatingBar) findViewById(R.id.rtb_cost);
		contentEditText = (EditText) findViewById(R.id.edit_content);
		cancalLayout = (LinearLayout) findViewById(R.id.linear_cancel);
		sureLayout = (LinearLayout) findViewById(R.id.linear_yes);
		model = new CommentRequestModel();
	}
	
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// Stores the rating as text, for example 3.5 stars becomes "3.5". A bar that is never
		// touched leaves its field unset.
		if (ratingBar == totalBar) {
			model.rating = rating + "";
		}else if (ratingBar == sanitationBar) {
			model.rateCleanliness = rating + "";
		}else if (ratingBar == comfortBar) {
			model.rateRoom = rating + "";
		}else if (ratingBar == locationBar) {
			model.rateLocation = rating + "";
		}else if (ratingBar == sleepBar) {
			model.rateSleep = rating + "";
		}else if (ratingBar == serviceBar) {
			model.rateService = rating + "";
		}else if (ratingBar == costBar) {
			model.rateValue = rating + "";
		}
	}

	/**
	 * Checks run in order and stop at the first failure. The trimmed text must not be empty, the
	 * CommonUtils.checkFace test must not flag the text, and the overall rating must be set. The
	 * other six ratings are not required.
	 */
	private boolean verification() {
		if (TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
			showToast(R.string.isEmpty_content, false);
			return false;
		} else if (CommonUtils.checkFace(contentEditText.getText().toString())) {
			showToast(R.string.content_face, false);
			return false;
		} else if (TextUtils.isEmpty(model.rating)) {
			showToast(R.string.isEmpty_totoalComment, false);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Replaces the default back handling, so leaving the screen always goes through the
	 * confirmation popup.
	 */
	@Override
	public void onBackPressed() {
		mPopupWindow = PopupWindowUtils.showPopupWindow(this, mPopupWindow, 
				createDialogView(getString(R.string.comment_forgive)));
	}
}
