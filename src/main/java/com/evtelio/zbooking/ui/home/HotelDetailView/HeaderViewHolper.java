/*
 * Holds the views of the hotel detail header and fills them from a profile model, a detail model,
 * or both. When both are given, the detail's name, star, flags and comment text overwrite the
 * profile's. isFromMap chooses the source: when true, the picture and prices come from the
 * profile, otherwise the picture and bargain price come from the detail. The detail also supplies
 * the room-and-breakfast text and up to four facility icons.
 */
package com.evtelio.zbooking.ui.home.HotelDetailView;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.HotelDetailModel;
import com.evtelio.zbooking.ResponseModel.HotelProfileModel;
import com.evtelio.zbooking.ResponseModel.PicInfo;
import com.evtelio.zbooking.selfView.ImageViewProgress;
import com.evtelio.zbooking.utils.ViewUtils;

import java.text.DecimalFormat;

public class HeaderViewHolper {
	private View mView;
	public TextView hotelName, hotelStar, hotelConment, originalPrice,
			mColleague, mBedOrBreakfast, historyIn;
	public TextView hotelPrice;
	public ImageViewProgress imageViewProgress;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	public LinearLayout mFacilities;
	public ImageView mGuarantee, mExclusive;
	private DisplayImageOptions options;

	/**
	 * Defaults to true. The two-argument constructor sets it.
	 */
	public boolean isFromMap = true;
	
	private String oldBedBrkStr;

	public HeaderViewHolper(View view) {
		this.mView = view;
		hotelName = (TextView) view.findViewById(R.id.tv_hotel_name);
		imageViewProgress = (ImageViewProgress) view
				.findViewById(R.id.iv_title_pic);
		hotelStar = (TextView) view.findViewById(R.id.tv_detail_star);
		hotelPrice = (TextView) view.findViewById(R.id.tv_detail_price);
		hotelConment = (TextView) view.findViewById(R.id.tv_detail_score);
		historyIn = (TextView) view.findViewById(R.id.tv_history_in);
		mGuarantee = (ImageView) view.findViewById(R.id.iv_guarantee);
		originalPrice = (TextView) view.findViewById(R.id.tv_original_price);
		originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		mExclusive = (ImageView) view.findViewById(R.id.iv_exclusive);
		mColleague = (TextView) view.findViewById(R.id.tv_colleague);
		mBedOrBreakfast = (TextView) view.findViewById(R.id.tv_bed_breakfast);
		mFacilities = (LinearLayout) view.findViewById(R.id.ll_facilities);

		// These options show circle_bg while an image loads, when its URI is empty, or when it
		// fails, and cache images both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						view.getResources().getDrawable(R.drawable.circle_bg))
				.showImageForEmptyUri(
						view.getResources().getDrawable(R.drawable.circle_bg))
				.showImageOnFail(
						view.getResources().getDrawable(R.drawable.circle_bg))
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	public HeaderViewHolper(View view, boolean isFromMap) {
		this(view);
		this.isFromMap = isFromMap;
	}

	@SuppressLint("DefaultLocale")
	public void initView(HotelProfileModel hotelProfileModel,
			HotelDetailModel hotelDetailModel) {
		if (hotelProfileModel != null && isFromMap) {
			hotelName.setText(hotelProfileModel.name);
			imageViewProgress.setImageWithUrlCrice(hotelProfileModel.pic);
			hotelStar.setText(hotelProfileModel.gradeName);
			historyIn
					.setVisibility(hotelProfileModel.historicalStay ? View.VISIBLE
							: View.GONE);
			mGuarantee
					.setVisibility(hotelProfileModel.isGuarantee ? View.VISIBLE
							: View.GONE);
			// Colleague stays is visible when flagged. Otherwise it is GONE if the history view is
			// shown, or INVISIBLE so that it keeps its space, which is why history visibility is
			// set first.
			mColleague
					.setVisibility(hotelProfileModel.colleagueStay ? View.VISIBLE
							: historyIn.getVisibility() == View.VISIBLE ? View.GONE
									: View.INVISIBLE);
			mExclusive.setVisibility(hotelProfileModel.isFavor ? View.VISIBLE
					: View.GONE);
			// The comment text is written only when both counts are non-zero, otherwise the
			// previous text remains.
			if (hotelProfileModel.scoreNum != 0
					&& hotelProfileModel.commentNum != 0)
				hotelConment.setText(String.format(mView.getResources()
						.getString(R.string.home_comment),
						hotelProfileModel.scoreNum,
						hotelProfileModel.commentNum));

			// The ".0" pattern gives one decimal place and no required integer digit: 299 becomes
			// "299.0" and 0.5 becomes ".5".
			DecimalFormat decimalFormat = new DecimalFormat(".0");
			String p = decimalFormat.format(hotelProfileModel.bargainPrice);
			hotelPrice.setText("￥" + p);

			// A price of 0 hides the original-price view.
			if (hotelProfileModel.price != 0) {
				String o = decimalFormat.format(hotelProfileModel.price);
				originalPrice.setText("￥" + o);

			} else {
				originalPrice.setVisibility(View.GONE);
			}
		}
		if (hotelDetailModel != null && hotelDetailModel.hotel != null) {
			hotelName.setText(hotelDetailModel.hotel.name);
			hotelStar.setText(hotelDetailModel.hotel.gradeName);
			mGuarantee.setVisibility(hotelDetailModel.hotel.isGuarantee ? View.VISIBLE
					: View.GONE);
			historyIn.setVisibility(hotelDetailModel.hotel.historicalStay ? View.VISIBLE
					: View.GONE);
			mColleague
					.setVisibility(hotelDetailModel.hotel.colleagueStay ? View.VISIBLE
							: historyIn.getVisibility() == View.VISIBLE ? View.GONE
									: View.INVISIBLE);
			if (hotelDetailModel.hotel.scoreNum != 0
					&& hotelDetailModel.hotel.commentNum != 0)
				hotelConment.setText(String.format(mView.getResources()
						.getString(R.string.home_comment),
						hotelDetailModel.hotel.scoreNum,
						hotelDetailModel.hotel.commentNum));

			if (!isFromMap) {
				imageViewProgress
						.setImageWithUrlCrice(hotelDetailModel.hotel.pic);
				DecimalFormat decimalFormat = new DecimalFormat(".0");
				String p = decimalFormat.format(hotelDetailModel.hotel.price);
				hotelPrice.setText("￥" + p);
			}
			
			// selectRoomName must be non-null here. A name longer than four characters loses every
			// 房 before the breakfast name is appended, while shorter names are kept whole.
			String showStr = hotelDetailModel.selectRoomName;
			if(showStr.length() > 4) {
				showStr = showStr.replace("房", "");
				showStr += hotelDetailModel.selectBreakfastName;
			} else {
				showStr = hotelDetailModel.selectRoomName+ hotelDetailModel.selectBreakfastName;
			}
			
			if (hotelProfileModel == null
					|| !hotelProfileModel.isFavor) {
				// The first combination seen is kept, and outside favor the text changes only when
				// a later selection differs from it, so the layout's text shows until then; from
				// then on the text follows every selection.
				if(TextUtils.isEmpty(oldBedBrkStr)) {
					if (hotelDetailModel.selectRoomName.length() > 4) {
						oldBedBrkStr = hotelDetailModel.selectRoomName.replace(
								"房", "")
								+ hotelDetailModel.selectBreakfastName;
					} else {
						oldBedBrkStr = hotelDetailModel.selectRoomName
								+ hotelDetailModel.selectBreakfastName;
					}
				}
				
				// The text is skipped only when the selection equals the first remembered one and
				// the view's current text is empty.
				if(!showStr.equals(oldBedBrkStr) || mBedOrBreakfast.length() > 0) {
					mBedOrBreakfast.setText(showStr);
				}
			} else {
				mBedOrBreakfast.setText(showStr);
			}
			
			// A null icon list leaves the previous icons in place.
			if (hotelDetailModel.hotel.iconList != null) {
				mFacilities.removeAllViews();
				int i = 0;
				for (PicInfo info : hotelDetailModel.hotel.iconList) {
					ImageView imageView = new ImageView(mView.getContext());
					ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(
							ViewUtils.dipTopx(mView.getContext(),
									15),
							ViewUtils.dipTopx(mView.getContext(),
									15));
					// The margins are raw pixels, while the 15 × 15 size is in dp.
					layoutParams.setMargins(10, 0, 10, 0);
					imageView.setLayoutParams(layoutParams);
					imageLoader.displayImage(info.url, imageView);
					mFacilities.addView(imageView);

					// The check runs after each add, so indices 0 to 3 are added and at most four
					// icons are shown.
					if (i >= 3)
						break;
					i++;
				}
			}
		}

	}
}
