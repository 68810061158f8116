/*
 * Opens a hotel detail screen for an earlier order by hosting HotelDetailFragment. onCreate reads
 * an OrderMessageModel from the intent and copies the hotel id and room policy id into a new
 * HotelProfileModel with a stay starting now. It hands that model to the fragment through its
 * arguments. Without an order that carries hotelInfo, the activity finishes at once.
 */
package com.evtelio.zbooking.ui.home;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.HotelProfileModel;
import com.evtelio.zbooking.ResponseModel.OrderMessageModel;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.ui.home.fragment.HotelDetailFragment;

import java.util.Date;

public class HotelAgainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_detail_again);
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					};
				});

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (getIntent() != null) {
			OrderMessageModel orderMessageModel = (OrderMessageModel) getIntent()
					.getSerializableExtra("OrderMessageModel");
			if (orderMessageModel != null
					&& orderMessageModel.hotelInfo != null ) {
				Bundle bundle = new Bundle();
				HotelProfileModel hotelProfileModel = new HotelProfileModel();
				// A missing roomPolicyInfo is caught and only logged, leaving roomPolicyId at its
				// default.
				try {
					hotelProfileModel.roomPolicyId = orderMessageModel.roomPolicyInfo.policyId;
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				hotelProfileModel.id = orderMessageModel.orderInfo.hotelId;
				// Check-in is the current moment, not midnight; 86400000 ms is 24 hours, so 14:30
				// today gives a check-out of 14:30 tomorrow.
				hotelProfileModel.checkInTime = new Date().getTime();
				// check out one day after check in
				hotelProfileModel.checkOutTime = new Date().getTime() + 86400000L;
				HotelDetailFragment hotelDetailFragment = new HotelDetailFragment();
				bundle.putParcelable("hotelProfile", hotelProfileModel);
				// The keys "hotelProfile" and "from" must match what HotelDetailFragment reads
				// from its arguments.
				bundle.putBoolean("from", false);
				hotelDetailFragment.setArguments(bundle);
				transaction.replace(R.id.fl_content, hotelDetailFragment);
				// commitAllowingStateLoss lets the commit go ahead instead of throwing if the
				// activity's state has already been saved.
				transaction.commitAllowingStateLoss();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

}
