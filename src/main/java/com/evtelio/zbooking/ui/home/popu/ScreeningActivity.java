/*
 * Runs a filter popup that edits a ScreeningModel for bed type, price band and distance range. The
 * constructor keeps the caller's model object and builds the view. initSelect copies the model's
 * current values onto the three radio groups. onCheckedChanged writes every later selection
 * straight back into that same object. Confirming dismisses the popup and passes the model to the
 * ButtonOnClick callback. Cancel and the back key both clear all three groups and dismiss the
 * popup.
 */
package com.evtelio.zbooking.ui.home.popu;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.ScreeningModel;
import com.evtelio.zbooking.selfView.CancelCheckGrop;

/**
 * Info: the popuwindow of screening
 */
public class ScreeningActivity extends BasePopuWindowView implements
		View.OnClickListener, CancelCheckGrop.CancelOnCheckChangeListener {
	/**
	 * Confirm and cancel buttons of the inflated layout.
	 */
	private LinearLayout yes, cancel;
	private CancelCheckGrop priceGroup, bedGroup, distanceGroup;

	/**
	 * Same object the caller passed in, so the caller sees every edit without a copy being made.
	 */
	private ScreeningModel model;
	private ButtonOnClick clickLisener;

	/**
	 * The model must be non-null, because initView reads its fields at once through initSelect.
	 */
	public ScreeningActivity(FragmentActivity activity, ScreeningModel model) {
		this.activity = activity;
		this.model = model;

		initView();
	}

	@Override
	public void initView() {
		// inflate content view
		contentView = View.inflate(activity, R.layout.activity_screening, null);
		// Back key only consumes the event while the popup is showing, so it closes the popup and
		// resets the choices. Otherwise it returns false and the key goes on to the default
		// handling.
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						bedGroup.clearCheck();
						priceGroup.clearCheck();
						distanceGroup.clearCheck();

						return true;
					}
				}
				return false;
			}
		});

		// init view data
		yes = (LinearLayout) contentView.findViewById(R.id.ll_yes);
		cancel = (LinearLayout) contentView.findViewById(R.id.ll_cancel);

		priceGroup = (CancelCheckGrop) contentView.findViewById(R.id.rg_price);
		bedGroup = (CancelCheckGrop) contentView.findViewById(R.id.rg_bed);
		distanceGroup = (CancelCheckGrop) contentView
				.findViewById(R.id.rg_distance);

		yes.setOnClickListener(this);
		cancel.setOnClickListener(this);

		// Listeners are attached before initSelect runs, so any change the groups report while
		// being preset writes the same values back to the model.
		priceGroup.setOnCheckedChangeListener(this);
		bedGroup.setOnCheckedChangeListener(this);
		distanceGroup.setOnCheckedChangeListener(this);

		initSelect(model);
	}

	/**
	 * Maps stored values to buttons. The price is matched on minPrice only, for example minPrice
	 * 100 checks rb_300, which onCheckedChanged maps back to 100-300. Any value not listed, such
	 * as 0, clears the group.
	 */
	public void initSelect(ScreeningModel model) {
		switch (model.bedType) {
		case 1:
			bedGroup.check(R.id.rb_big);
			break;
		case 2:
			bedGroup.check(R.id.rb_double);
			break;

		default:
			bedGroup.clearCheck();
			break;
		}

		switch (model.minPrice) {
		case 100:
			priceGroup.check(R.id.rb_300);
			break;
		case 300:
			priceGroup.check(R.id.rb_600);
			break;
		case 600:
			priceGroup.check(R.id.rb_1000);
			break;
		case 1000:
			priceGroup.check(R.id.rb_10000);
			break;
		default:
			priceGroup.clearCheck();
			break;
		}

		switch (model.distanceRange) {
		case 5000:
			distanceGroup.check(R.id.rb_5km);
			break;
		case 10000:
			distanceGroup.check(R.id.rb_10km);
			break;
		// 200000 is the value onCheckedChanged stores for rb_100km, so the two switches must keep
		// the same pairs.
		case 200000:
			distanceGroup.check(R.id.rb_100km);
			break;
		default:
			distanceGroup.clearCheck();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_yes:
			dismiss();
			// The statistics event is only recorded when a callback is registered.
			if (clickLisener != null) {
				clickLisener.onClick(model);

				// custom event statistics
				StatService.onEvent(activity, "screen_yes", "使用筛选功能搜索", 1);
			}
			break;
		case R.id.ll_cancel:
			bedGroup.clearCheck();
			priceGroup.clearCheck();
			distanceGroup.clearCheck();
			dismiss();
			break;

		default:
			break;
		}

	}

	/**
	 * A checked button sets its group's fields in the model. An unchecked report resets them to 0,
	 * meaning no filter. For example, choosing rb_1000 gives minPrice 600 and maxPrice 1000.
	 */
	@Override
	public void onCheckedChanged(CancelCheckGrop group, CompoundButton view,
			int checkedId, boolean isChecked) {
		switch (group.getId()) {
		case R.id.rg_price: // price value setting
			if (isChecked) {
				switch (checkedId) {
				case R.id.rb_300: // 100-300
					model.maxPrice = 300;
					model.minPrice = 100;
					break;
				case R.id.rb_600: // 300-600
					model.maxPrice = 600;
					model.minPrice = 300;
					break;
				case R.id.rb_1000: // 600-1000
					model.maxPrice = 1000;
					model.minPrice = 600;
					break;
				case R.id.rb_10000: // 1000-10000
					model.maxPrice = 10000;
					model.minPrice = 1000;
					break;
				// An unknown id leaves the previous price values in place.
				default:
					break;
				}
			} else {
				model.maxPrice = 0;
				model.minPrice = 0;
			}
			break;
		case R.id.rg_bed: // bed type setting
			if (isChecked) {
				switch (checkedId) {
				case R.id.rb_big:
					model.bedType = 1;
					break;
				case R.id.rb_double:
					model.bedType = 2;
					break;
				default:
					break;
				}
			} else
				model.bedType = 0;
			break;
		case R.id.rg_distance: // distance range setting
			if (isChecked) {
				switch (checkedId) {
				case R.id.rb_5km:
					model.distanceRange = 5000;
					break;
				case R.id.rb_10km:
					model.distanceRange = 10000;
					break;
				case R.id.rb_100km:
					model.distanceRange = 200000;
					break;
				default:
					break;
				}
			} else
				model.distanceRange = 0;

			break;

		default:
			break;
		}

	}

	public View getContentView() {
		return contentView;
	}

	/**
	 * Receives the edited model when the user confirms.
	 */
	public interface ButtonOnClick {
		public void onClick(ScreeningModel model);
	}

	public ButtonOnClick getClickLisener() {
		return clickLisener;
	}

	public void setClickLisener(ButtonOnClick clickLisener) {
		this.clickLisener = clickLisener;
	}
}
