/*
 * Shows a popup dialog with a title, content text, a confirm button and a cancel button. The
 * constructor sets the style and layout, then looks up the views and fills them. Each button click
 * dismisses the popup first and then notifies the optional BtnClickLisener.
 */
package com.evtelio.zbooking.ui.home.HotelDetailView;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ui.home.popu.BasePopuWindowView;

public class BaseDialogPopu extends BasePopuWindowView implements
		android.view.View.OnClickListener {
	private TextView titleTv, contentTv;
	private Button sureBt, cancelBt;

	public interface BtnClickLisener {
		void sureClick();

		void cancelClick();
	}

	private BtnClickLisener lisener;

	public BaseDialogPopu(FragmentActivity activity, String title,
			String content, boolean isShowCancel) {
		// initView runs after setContentView so that its lookups search the layout set here.
		setAnimoStyle(R.style.dialog_anim_style);
		this.activity = activity;
		setContentView(R.layout.dialog_base_layout);
		initView();
		// A null or empty title or content leaves the layout's own text in place.
		if (title != null && !title.equals(""))
			titleTv.setText(title);
		if (content != null && !content.equals(""))
			contentTv.setText(content);
		// When cancel is GONE, confirm is the only button, so cancelClick cannot come from a
		// click.
		if (!isShowCancel)
			cancelBt.setVisibility(View.GONE);

	}

	@Override
	public void initView() {
		titleTv = (TextView) findViewById(R.id.tv_title);
		contentTv = (TextView) findViewById(R.id.tv_content);
		sureBt = (Button) findViewById(R.id.btn_sure);
		cancelBt = (Button) findViewById(R.id.btn_cancel);

		sureBt.setOnClickListener(this);
		cancelBt.setOnClickListener(this);
	}

	public Button getCancelBt() {
		return cancelBt;
	}

	public Button getSureBt() {
		return sureBt;
	}

	public void setLisener(BtnClickLisener lisener) {
		this.lisener = lisener;
	}

	public TextView getTitleTv() {
		return titleTv;
	}

	public TextView getContentTv() {
		return contentTv;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			// The popup is closed before the callback runs. With no listener set, a click only
			// closes it.
			dismiss();
			if (lisener != null)
				lisener.sureClick();
			break;
		case R.id.btn_cancel:
			dismiss();
			if (lisener != null)
				lisener.cancelClick();
			break;
		default:
			break;
		}

	}

}
