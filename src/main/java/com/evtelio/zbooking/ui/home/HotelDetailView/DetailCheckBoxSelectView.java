/*
 * A layout wrapping a CancelCheckGrop of choice buttons plus alert and description texts. The
 * child views are found in onFinishInflate, so this must be inflated from XML containing those ids
 * before any getter, initAndShow or setSelect is used. initAndShow clears the old options and
 * texts before building new ones, and setSelect then checks at most the one button with a matching
 * id.
 */
package com.evtelio.zbooking.ui.home.HotelDetailView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.selfView.CancelCheckGrop;
import com.evtelio.zbooking.utils.ViewUtils;

public class DetailCheckBoxSelectView extends LinearLayout {

	private CancelCheckGrop checkGrop;
	private TextView tvAlrt;
	private TextView tvDesc;

	public DetailCheckBoxSelectView(Context context) {
		super(context);
	}

	public DetailCheckBoxSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetailCheckBoxSelectView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		tvAlrt = (TextView) this.findViewById(R.id.tv_alrt);
		tvDesc = (TextView) this.findViewById(R.id.tv_desc);
		checkGrop = (CancelCheckGrop) this.findViewById(R.id.ll_select_bed);
		checkGrop.setLineNum(20);
		// The right margin is 30 dp converted to pixels for the current screen density.
		checkGrop.setRightMarg(ViewUtils.dipTopx(getContext(), 30));
	}

	public CancelCheckGrop getCheckGrop() {
		return checkGrop;
	}

	// 初始化data
	public void initAndShow(String[] strs) {
		tvAlrt.setText("");
		tvDesc.setText("");
		// Both the child views and the getChecks list are emptied, otherwise old buttons would
		// stay in the list that setSelect walks. A null array leaves the group empty.
		checkGrop.removeAllViews();
		checkGrop.getChecks().clear();
		if (strs != null)
			checkGrop.initView(strs, R.layout.radiobtmarg10);
	}

	/**
	 * Every other button is unchecked, so an id that matches no button leaves all of them
	 * unchecked.
	 */
	public void setSelect(int selectedId) {
		for (CompoundButton checkBox : checkGrop.getChecks()) {
			if (selectedId == checkBox.getId())
				checkBox.setChecked(true);
			else
				checkBox.setChecked(false);
		}
	}

	public TextView getTvAlrt() {
		return tvAlrt;
	}

	/**
	 * Reading the description view also makes it visible.
	 */
	public TextView getTvDesc() {
		tvDesc.setVisibility(View.VISIBLE);
		return tvDesc;
	}

}
