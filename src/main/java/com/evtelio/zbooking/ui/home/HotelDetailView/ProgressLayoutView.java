/*
 * Shows one overlay over a caller's ViewGroup, either a spinning progress bar with a message or an
 * error panel with an icon, message and button. showPb inflates the overlay and attaches it, and
 * must run before showError, whose views it creates. hidePb does nothing until then. showLayout
 * keeps the overlay visible and switches which of the two panels shows. The same inflated overlay
 * is reused by every later call.
 */
package com.evtelio.zbooking.ui.home.HotelDetailView;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtelio.zbooking.R;

/**
 * base页面通用错误显示
 */
public class ProgressLayoutView {

	private ViewGroup parent;
	private Context mContext;
	private FrameLayout progressLayout;
	private LinearLayout showPb;// 圆形滚动条布局
	private LinearLayout errorLayout;// 错误提示布局
	private ProgressBar pb;
	private TextView pbMsg;
	private TextView errorMsg;
	/**
	 * Public so callers can reach the retry button directly. Its text and listener are set by
	 * showError.
	 */
	public Button tryAgin;
	private ImageView errorIcon;
	/**
	 * Used when showError is passed an icon id of 0.
	 */
	private int defErrorIcon = R.mipmap.stop;

	public ProgressLayoutView(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * Views are inflated once and reused on later calls; isAdd controls whether the overlay is
	 * attached to parent, which happens once.
	 */
	private void initPbLayout(ViewGroup parent, boolean isAdd) {
		// Inflates once; later calls reuse these view references.
		if (progressLayout == null) {
			progressLayout = (FrameLayout) View.inflate(mContext,
					R.layout.base_progress_layout, null);
			showPb = (LinearLayout) progressLayout.findViewById(R.id.ll_layout);
			errorLayout = (LinearLayout) progressLayout
					.findViewById(R.id.ll_er_layout);
			pb = (ProgressBar) progressLayout.findViewById(R.id.pb_progress);
			pbMsg = (TextView) progressLayout.findViewById(R.id.tv_message);
			errorMsg = (TextView) progressLayout
					.findViewById(R.id.tv_error_msg);
			tryAgin = (Button) progressLayout.findViewById(R.id.bt_try);
			errorIcon = (ImageView) progressLayout.findViewById(R.id.iv_error);
		}
		if (parent != null) {
			this.parent = parent;
			// Adds only when the overlay has no parent, so repeated showPb calls never attach it
			// twice.
			if (isAdd && progressLayout.getParent() == null)
				this.parent.addView(progressLayout, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	/**
	 * 展示可旋转的进度条
	 * 
	 * @param parent
	 * @param msg
	 *            加载过程中的提示信息
	 */
	public void showPb(ViewGroup parent, String msg) {
		initPbLayout(parent, true);
		showLayout(LayoutType.PBLAYOUT);
		pbMsg.setText(msg);
	}

	public void hidePb() {
		// Does nothing before the first showPb; after that it hides the whole overlay, both panels
		// included.
		if (errorLayout != null)
			progressLayout.setVisibility(View.GONE);
	}

	/**
	 * 展示错误提示布局
	 * 
	 * @param msg 提示信息
	 * @param errorIcon 显示图标
	 * @param btnStr 按钮信息
	 */
	public void showError(String msg, int errorIcon, String btnStr, View.OnClickListener clickListener) {
		showLayout(LayoutType.ERRORLAYOUT);
		// A null or empty button text hides the button, and the click listener is set only when
		// the button is shown.
		if (TextUtils.isEmpty(btnStr))
			tryAgin.setVisibility(View.GONE);
		else {
			tryAgin.setVisibility(View.VISIBLE);
			tryAgin.setText(btnStr);
			tryAgin.setOnClickListener(clickListener);
		}
		// A null or empty message hides the message line instead of showing a blank one.
		if (TextUtils.isEmpty(msg))
			errorMsg.setVisibility(View.GONE);
		else {
			errorMsg.setVisibility(View.VISIBLE);
			errorMsg.setText(msg);
		}
		// An icon id of 0 selects defErrorIcon.
		errorIcon = (errorIcon == 0) ? defErrorIcon : errorIcon;
		this.errorIcon.setImageResource(errorIcon);
	}

	private void showLayout(LayoutType layoutType) {
		progressLayout.setVisibility(View.VISIBLE);
		if (layoutType == LayoutType.PBLAYOUT) {
			showPb.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
		} else {
			showPb.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		}
	}

	public void tryAgin() {
	}

	/**
	 * 布局类型
	 */
	public enum LayoutType {
		/** 进度条加文字显示类型 */
		PBLAYOUT,
		/** 错误显示布局类型 */
		ERRORLAYOUT
	}

}
