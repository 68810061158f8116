/*
 * Shows one hotel booking's details, built from the order, hotel and room parts of an
 * OrderDetailResponseModel, and lets the user call the hotel or customer service, cancel, write a
 * review, request an invoice, view charges, open hotel details or get a driving route in an
 * external map app. The constructor starts an asynchronous location request whose listener fills
 * mSearchMessageModel. It then calls initView, which inflates the layout once, caches its views in
 * an OrderDetailViewHolder and binds the data; the order status code picks the status labels and
 * what the action text does. The secondary popups (call or cancel confirmation, map choice,
 * payment success) share one gray overlay view that each of them shows and hides. The call and map
 * popups dismiss each other when opened. Screens started from here report back to the host
 * activity under NEED_INVOICE or CommentActivity.COMMENT_SUCCESS, and setInvoiceView and
 * setCommentView let the host refresh the shown state afterwards.
 */
package com.evtelio.zbooking.PopupWindow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.ChargeDetailModel;
import com.evtelio.zbooking.ResponseModel.HotelInfoModel;
import com.evtelio.zbooking.ResponseModel.InvoiceModel;
import com.evtelio.zbooking.ResponseModel.OrderDetailResponseModel;
import com.evtelio.zbooking.ResponseModel.OrderInfoModel;
import com.evtelio.zbooking.ResponseModel.RoomInfoModel;
import com.evtelio.zbooking.ResponseModel.SearchMessageModel;
import com.evtelio.zbooking.application.MyApplication;
import com.evtelio.zbooking.http.ServiceCallBack;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.home.popu.BasePopuWindowView;
import com.evtelio.zbooking.ui.home.popu.HotelDetailPopu;
import com.evtelio.zbooking.ui.order.CommentActivity;
import com.evtelio.zbooking.ui.personal.Invoice.InvoiceManagerActivity;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.PopupWindowUtils;
import com.evtelio.zbooking.utils.TimeUtils;

import java.net.URISyntaxException;

import net.nova123.lib.ui.roundimage.RoundImageView;

public class OrderDetailPopupWindow extends BasePopuWindowView {

	private OrderDetailViewHolder mViewHolder;
	private OrderInfoModel mOrderInfoModel;
	private HotelInfoModel mHotelInfoModel;
	private RoomInfoModel mRoomInfoModel;
	private ImageLoader imageLoader;
	private OrderDetailInterface mOrderDetailInterface;
	/**
	 * Request code passed to startActivityForResult when opening the invoice screen, so the host
	 * can tell which result it is receiving.
	 */
	public static final int NEED_INVOICE = 1111;

	/**
	 * The model must be non-null; its three parts are read during initView and again later by
	 * click listeners. Java runs the field initializers, including myListener and
	 * mThreadPoolExecutor, before this body, so both are ready when location() and initView run.
	 */
	public OrderDetailPopupWindow(FragmentActivity activity,
			OrderDetailResponseModel model) {
		this.activity = activity;
		mOrderInfoModel = model.orderInfo;
		mHotelInfoModel = model.hotelInfo;
		mRoomInfoModel = model.roomInfo;
		// Location is requested before the view is bound, so a fix has time to arrive before the
		// user taps a map button. Until one arrives, the route URIs use whatever
		// mSearchMessageModel held at construction.
		location();
		initView();

	}

	/**
	 * The 500 ms delay is posted on a Handler bound to the calling thread's Looper, so this must
	 * be called from a thread that has one, normally the UI thread. The returned popup is stored
	 * in payPopupWindow so the confirm button in createPaySuccessView can dismiss it.
	 */
	public void showPaySuccessPopupWindow() {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				payPopupWindow = PopupWindowUtils.showPopupWindow3(activity, payPopupWindow,
						createPaySuccessView("您的订单已支付成功，请耐心等待酒店确认"));
			}
		}, 500);
	}
	
	/**
	 * Inflates a new one-button message view on every call, unlike createOrderCancelView, which
	 * reuses its view. The gray overlay is shown while the message is up, and pressing confirm
	 * hides it again along with the popup. It reads mViewHolder, so initView must have run first.
	 */
	private View createPaySuccessView(String msg) {
		View mView = LayoutInflater.from(activity).inflate(
				R.layout.popupwindow_common, null);
		DialogViewHolder mDialogViewHolder = new DialogViewHolder();
		mDialogViewHolder.contentTextView = (TextView) mView
				.findViewById(R.id.textView_pop);
		mDialogViewHolder.cancelBtn = (Button) mView
				.findViewById(R.id.btn_cancel);
		mDialogViewHolder.confirmBtn = (Button) mView
				.findViewById(R.id.btn_sure);
		mDialogViewHolder.cancelBtn.setVisibility(View.GONE);
		mDialogViewHolder.contentTextView.setText(msg);
		mDialogViewHolder.confirmBtn.setText("确定");
		mViewHolder.grayView.setVisibility(View.VISIBLE);
		mDialogViewHolder.confirmBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewHolder.grayView.setVisibility(View.GONE);
				payPopupWindow.dismiss();
			}
		});
		return mView;
	}

	@Override
	public void initView() {
		// Any exception thrown while binding, such as a null model part, is caught here and
		// printed, so binding stops at that point and the screen stays partly filled.
		try {
			if (activity != null) {
				// The layout is inflated and its views looked up only on the first call; later
				// calls fetch the same holder from the view's tag. The back and call listeners are
				// attached only in this first branch, while the listeners further down are
				// attached again on each call.
				if (contentView == null) {
					contentView = LayoutInflater.from(activity).inflate(
							R.layout.item_order_detail, null);
					mViewHolder = new OrderDetailViewHolder();
					mViewHolder.grayView = contentView
							.findViewById(R.id.view_gray);
					mViewHolder.timeTextView = (TextView) contentView
							.findViewById(R.id.text_time);
					mViewHolder.logoRoundImageView = (RoundImageView) contentView
							.findViewById(R.id.img_logo);
					mViewHolder.hotelNameTextView = (TextView) contentView
							.findViewById(R.id.text_hotelName);
					mViewHolder.addressTextView = (TextView) contentView
							.findViewById(R.id.text_address);
					mViewHolder.nameTextView = (TextView) contentView
							.findViewById(R.id.text_name);
					mViewHolder.backImgBtn = (ImageButton) contentView
							.findViewById(R.id.img_back);
					mViewHolder.phoneTextView = (TextView) contentView
							.findViewById(R.id.text_phone);
					mViewHolder.roomTypeTextView = (TextView) contentView
							.findViewById(R.id.text_roomType);
					mViewHolder.checkInTextView = (TextView) contentView
							.findViewById(R.id.text_checkIn);
					mViewHolder.arriveTimeTextView = (TextView) contentView
							.findViewById(R.id.text_arriveTime);
					mViewHolder.otherTextView = (TextView) contentView
							.findViewById(R.id.text_other);
					mViewHolder.invoiceLayout = (LinearLayout) contentView
							.findViewById(R.id.linear_invoice);
					mViewHolder.invoiceView = contentView
							.findViewById(R.id.view_invoice);
					mViewHolder.invoiceStatusTextView = (TextView) contentView
							.findViewById(R.id.text_invoiceStatus);
					mViewHolder.invoiceSendTypeTextView = (TextView) contentView
							.findViewById(R.id.text_invoiceSendType);
					mViewHolder.invoiceAddressTextView = (TextView) contentView
							.findViewById(R.id.text_invoice_address);
					mViewHolder.orderNoTextView = (TextView) contentView
							.findViewById(R.id.text_orderNo);
					mViewHolder.orderStatusTextView = (TextView) contentView
							.findViewById(R.id.text_orderStatus);
					mViewHolder.totalPriceTextView = (TextView) contentView
							.findViewById(R.id.text_totalPrice);
					mViewHolder.cancelTextView = (TextView) contentView
							.findViewById(R.id.text_cancel);
					mViewHolder.cancelExplainTextView = (TextView) contentView
							.findViewById(R.id.text_cancelExplain);
					mViewHolder.cancelExplainView = contentView
							.findViewById(R.id.view_cancelExplain);
					mViewHolder.callLayout = (LinearLayout) contentView
							.findViewById(R.id.linear_call);
					mViewHolder.needLayout = (LinearLayout) contentView
							.findViewById(R.id.linear_needInvoice);
					mViewHolder.customerServiceTextView = (TextView) contentView
							.findViewById(R.id.text_customerService);
					mViewHolder.chargeImageView = (ImageView) contentView
							.findViewById(R.id.img_charge);
					mViewHolder.mapLayout = (LinearLayout) contentView
							.findViewById(R.id.linear_map);
					mViewHolder.scrollView = (ScrollView) contentView.findViewById(R.id.scorllView);
					mViewHolder.hotelLayout = (LinearLayout) contentView.findViewById(R.id.linear_hotel);
					mViewHolder.statusTopTextView = (TextView) contentView.findViewById(R.id.text_status_top);
					contentView.setTag(mViewHolder);
					mViewHolder.backImgBtn
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The host is asked to close itself only when its simple class
									// name is one of these two names and a callback was set
									// through setOrderDetailInterface. The popup itself is
									// dismissed in every case.
									if ((activity.getClass().getSimpleName()
											.equals("OrderConfirmActivity") ||
											activity.getClass().getSimpleName().equals("PushActivity"))) {
										if (mOrderDetailInterface != null) {
											mOrderDetailInterface.closeActivity();
										}
									}
									OrderDetailPopupWindow.this.dismiss();
								}
							});
					// 打电话
					mViewHolder.callLayout
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Reuses the shared confirmation view with the CALL id and the
									// hotel's phone, so confirming starts a call to that number.
									// The map popup is closed so that only one secondary popup
									// stays open.
									mPopupWindow = PopupWindowUtils
											.showPopupWindow2(
													activity,
													mPopupWindow,
													createOrderCancelView(
															"您要拨打"
																	+ mHotelInfoModel.name
																	+ "的电话："
																	+ mHotelInfoModel.phone
																	+ "？", CALL,
															mHotelInfoModel.phone));
									if (mapPopupWindow != null) {
										mapPopupWindow.dismiss();
									}
								}
							});
				} else {
					mViewHolder = (OrderDetailViewHolder) contentView.getTag();
				}
				// Scrolling is posted rather than run directly, so it happens after the current
				// UI-thread work and the freshly bound content starts at the top.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						mViewHolder.scrollView.fullScroll(ScrollView.FOCUS_UP);
					}
				});
				// Hidden first on every binding; only the two invoice checks below can show it
				// again.
				mViewHolder.needLayout.setVisibility(View.GONE);
				try {
					// startTime is parsed and compared with the current day. If it falls on today,
					// a "today" label is shown; otherwise the formatted date is shown. If parsing
					// throws, the exception is printed and the label keeps its previous text.
					if (TimeUtils.isSameDay(TimeUtils.formatTimeStrHMD(mOrderInfoModel.startTime).getTime(), System.currentTimeMillis())) {
						mViewHolder.timeTextView.setText("今日");
					}else {
						mViewHolder.timeTextView.setText(TimeUtils.getDateByFormat2(activity,
								mOrderInfoModel.startTime ));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (imageLoader == null) {
					imageLoader = ImageLoader.getInstance();
				}
				// The hotel image is loaded only when the shared loader has been initialised
				// elsewhere and a picture URL exists; the options cache it in memory and on disk.
				if (imageLoader.isInited()
						&& !TextUtils.isEmpty(mHotelInfoModel.pic)) {
					imageLoader.displayImage(mHotelInfoModel.pic,
							mViewHolder.logoRoundImageView,
							new DisplayImageOptions.Builder().cacheInMemory(true)
							.cacheOnDisk(true)
							.considerExifParams(true)
							.bitmapConfig(
									Bitmap.Config.ARGB_8888)
									.build());
				}
				mViewHolder.hotelNameTextView
				.setText(mHotelInfoModel.name);
				mViewHolder.addressTextView
				.setText(mHotelInfoModel.cityName
				 + " "
				+ mHotelInfoModel.areaName);
				mViewHolder.nameTextView.setText(mOrderInfoModel.guest);
				mViewHolder.phoneTextView.setText(activity.getString(
						R.string.order_detail_phone,
						mOrderInfoModel.guestPhone));
				mViewHolder.checkInTextView.setText(mOrderInfoModel.startTime
						+ "--" + mOrderInfoModel.endTime + "  " + "共"
						+ mOrderInfoModel.days + "晚");
				mViewHolder.arriveTimeTextView.setText(activity.getString(
						R.string.arrive_time, mHotelInfoModel.checkInTime));
				mViewHolder.roomTypeTextView.setText(mRoomInfoModel.name + "  "
						+ mOrderInfoModel.roomNum + "间");
				String other = "";
				// Builds the "other" line from bed count, broadband and breakfast. A digits-only
				// bedNum such as "2" becomes getBedNum(2.0) plus a space, giving the twin-bed
				// label. "6" yields an empty label plus a space. "1.5" is not digits-only because
				// of the dot, so it is shown as "1.5" followed by the bed character.
				if (TextUtils.isEmpty(mRoomInfoModel.bedNum)) {
					// no bed count from the server: nothing is shown for it
				} else if (TextUtils.isDigitsOnly(mRoomInfoModel.bedNum)) {
					other = getBedNum(Double.parseDouble(mRoomInfoModel.bedNum ))
							+ " ";
				} else {
					other = mRoomInfoModel.bedNum + "床";
				}
				if (!TextUtils.isEmpty(mRoomInfoModel.broadband)) {
					// Broadband is a comma-separated list of codes. For example "1,3" produces the
					// free-wireless and paid-wireless labels, each followed by a space. Unknown
					// codes add only a space.
					String[] broadband = mRoomInfoModel.broadband.split(",");
					for (String i : broadband) {
						other += getBroadband(i) + " ";
					}
				}
				other += getBreakfast(mRoomInfoModel.brakfast);
				mViewHolder.otherTextView.setText(other);
				// Invoice status 0 hides the invoice section, while 1 and 2 show it with the
				// pending or sent label. Any other value leaves the section's visibility as the
				// layout or an earlier binding left it.
				if (mOrderInfoModel.invoiceStatus == 0) {
					// 表示不需要发票
					mViewHolder.invoiceLayout.setVisibility(View.GONE);
					mViewHolder.invoiceView.setVisibility(View.GONE);
				} else if (mOrderInfoModel.invoiceStatus == 1) {
					mViewHolder.invoiceLayout.setVisibility(View.VISIBLE);
					mViewHolder.invoiceView.setVisibility(View.VISIBLE);
					mViewHolder.invoiceStatusTextView.setText("待寄送");
					mViewHolder.invoiceSendTypeTextView
							.setText(mOrderInfoModel.invoiceSendType);
					// The address line is written only when an invoice address exists;
					// distributionArea is put directly in front of it, with no separator.
					if (!TextUtils.isEmpty(mOrderInfoModel.invoiceAddress)) {
						mViewHolder.invoiceAddressTextView.setText(activity
								.getString(
										R.string.order_detail_invoice_address,
										mOrderInfoModel.distributionArea
												+ mOrderInfoModel.invoiceAddress));
					}
				} else if (mOrderInfoModel.invoiceStatus == 2) {
					mViewHolder.invoiceLayout.setVisibility(View.VISIBLE);
					mViewHolder.invoiceView.setVisibility(View.VISIBLE);
					mViewHolder.invoiceStatusTextView.setText("已寄送");
					mViewHolder.invoiceSendTypeTextView
							.setText(mOrderInfoModel.invoiceSendType);
					if (!TextUtils.isEmpty(mOrderInfoModel.invoiceAddress)) {
						mViewHolder.invoiceAddressTextView.setText(activity
								.getString(
										R.string.order_detail_invoice_address,
										mOrderInfoModel.distributionArea
												+ mOrderInfoModel.invoiceAddress));
					}
				}
				//需要发票
				if (mOrderInfoModel.invoiceStatus == 0
						&& (mOrderInfoModel.orderStatus != 3 && mOrderInfoModel.orderStatus != 4)) {
					mViewHolder.needLayout.setVisibility(View.VISIBLE);
					mViewHolder.needLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity,
									InvoiceManagerActivity.class);
							// 表示 从 order_detail 进入 InvoiceManagerActivity 的
							intent.putExtra("data", "OrderDetailActivity");
							intent.putExtra("data_1", mOrderInfoModel.orderNo);
							activity.startActivityForResult(intent, NEED_INVOICE);
						}
					});
				}
				mViewHolder.orderNoTextView.setText(mOrderInfoModel.orderNo);
				// The cancellation policy text is always filled in but kept hidden, while its
				// divider view starts visible; status 5 hides the divider again below.
				mViewHolder.cancelExplainTextView.setVisibility(View.GONE);
				mViewHolder.cancelExplainView.setVisibility(View.VISIBLE);
				mViewHolder.cancelExplainTextView
						.setText(mHotelInfoModel.amendPolicy);
				// 8 完成入住 ；7 ：入住中
				if (mOrderInfoModel.orderStatus == 8
						|| mOrderInfoModel.orderStatus == 7) {
					if (mOrderInfoModel.orderStatus == 8) {
						mViewHolder.statusTopTextView.setText("完成入住");
						mViewHolder.orderStatusTextView.setText("完成入住");
					} else {
						mViewHolder.statusTopTextView.setText("入住中");
						mViewHolder.orderStatusTextView.setText("入住中");
					}
					if (mOrderInfoModel.isReview == 1) {
						mViewHolder.cancelTextView.setText("已点评");
						mViewHolder.cancelTextView.setEnabled(false);
						mViewHolder.cancelTextView.setClickable(false);
						mViewHolder.cancelTextView.setTextColor(activity
								.getResources().getColor(R.color.input_text_color));
					} else {
						mViewHolder.cancelTextView.setText("住宿点评");
						mViewHolder.cancelTextView.setEnabled(true);
						mViewHolder.cancelTextView.setClickable(true);
						mViewHolder.cancelTextView.setTextColor(activity.getResources().getColor(R.color.blue_2));
					}
					mViewHolder.cancelExplainTextView.setVisibility(View.GONE);
					mViewHolder.cancelTextView
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(activity,
											CommentActivity.class);
									intent.putExtra("data", mOrderInfoModel.orderNo);
									intent.putExtra("data_1", mOrderInfoModel.hotelId);
									// The host activity receives the review result under request
									// code COMMENT_SUCCESS.
									activity.startActivityForResult(intent,
											CommentActivity.COMMENT_SUCCESS);
								}
							});
				}
				//6 已确认
				else if (mOrderInfoModel.orderStatus == 6) {
					mViewHolder.statusTopTextView.setText("已确认");
					mViewHolder.orderStatusTextView.setText("已确认");
					// Cancellation is offered only when the server's canCancel flag is set.
					// Tapping opens the shared confirmation view with the ORDER_CANCEL id and no
					// phone number.
					if (mOrderInfoModel.canCancel) {
						mViewHolder.cancelTextView.setText("取消订单");
						mViewHolder.cancelTextView.setClickable(true);
						mViewHolder.cancelTextView.setTextColor(activity
								.getResources().getColor(R.color.black_6));
						mViewHolder.cancelTextView
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										mPopupWindow = PopupWindowUtils
												.showPopupWindow2(
														activity,
														mPopupWindow,
														createOrderCancelView(
																"确定取消当前订单？",
																ORDER_CANCEL, ""));
									}
								});
					} else {
						mViewHolder.cancelTextView.setText("已超过取消日期");
						mViewHolder.cancelTextView.setClickable(false);
						mViewHolder.cancelTextView.setTextColor(activity
								.getResources().getColor(R.color.input_text_color));
					}
					// This replaces the listener set by the earlier invoice check, because status
					// 6 with invoice status 0 also passes that check. The only difference is that
					// this click also plays a slide-in transition.
					if (mOrderInfoModel.invoiceStatus == 0) {
						mViewHolder.needLayout.setVisibility(View.VISIBLE);
						mViewHolder.needLayout.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(activity,
										InvoiceManagerActivity.class);
								// 表示 从 order_detail 进入 InvoiceManagerActivity 的
								intent.putExtra("data", "OrderDetailActivity");
								intent.putExtra("data_1", mOrderInfoModel.orderNo);
								activity.startActivityForResult(intent, NEED_INVOICE);
								activity.overridePendingTransition(R.anim.show_translatex_right, R.anim.null_hide);
							}
						});
					}
				}
				// 5 确认中
				else if (mOrderInfoModel.orderStatus == 5) {
					mViewHolder.statusTopTextView.setText("确认中");
					mViewHolder.orderStatusTextView.setText("等待酒店确认");
					// While waiting for hotel confirmation, both the action text and the policy
					// divider are hidden.
					mViewHolder.cancelTextView.setVisibility(View.GONE);
					mViewHolder.cancelExplainView.setVisibility(View.GONE);
				}
				// 3 取消中
				else if (mOrderInfoModel.orderStatus == 3) {
					mViewHolder.statusTopTextView.setText("取消中");
					mViewHolder.orderStatusTextView.setText("取消中");
					mViewHolder.cancelTextView.setText("订单取消中...");
					mViewHolder.cancelTextView.setClickable(false);
					mViewHolder.cancelTextView.setTextColor(activity
							.getResources().getColor(R.color.input_text_color));
					// For cancelling and cancelled orders the invoice status label is hidden, even
					// when an invoice exists.
					mViewHolder.invoiceStatusTextView.setVisibility(View.GONE);
				}
				// 4 已取消
				else if (mOrderInfoModel.orderStatus == 4) {
					mViewHolder.statusTopTextView.setText("已取消");
					mViewHolder.orderStatusTextView.setText("已取消");
					mViewHolder.cancelTextView.setText("订单已取消");
					mViewHolder.cancelTextView.setClickable(false);
					mViewHolder.cancelTextView.setTextColor(activity
							.getResources().getColor(R.color.input_text_color));
					mViewHolder.invoiceStatusTextView.setVisibility(View.GONE);
				} // 1 支付确认中
				else if (mOrderInfoModel.orderStatus == 1) {
					mViewHolder.statusTopTextView.setText("支付确认中");
					mViewHolder.orderStatusTextView.setText("支付确认中");
					mViewHolder.cancelTextView.setText("订单确认中...");
					mViewHolder.cancelTextView.setClickable(false);
					mViewHolder.cancelTextView.setTextColor(activity
							.getResources().getColor(R.color.input_text_color));
				}
				// The paid amount is put into the totalPrice string resource; statuses not matched
				// above still get this and the listeners below.
				mViewHolder.totalPriceTextView.setText(activity.getString(
						R.string.totalPrice, mOrderInfoModel.payAmount));
				mViewHolder.customerServiceTextView
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								mPopupWindow = PopupWindowUtils
										.showPopupWindow2(
												activity,
												mPopupWindow,
												createOrderCancelView(
														"您要拨打客服的电话:\n400-0000-000？",
														CALL, "4000000000"));
							}
						});
				//收费说明
				mViewHolder.chargeImageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A fresh charge summary is built on each tap from the current order and
						// room, with breakfast turned into its label by getBreakfast.
						ChargeDetailModel mChargeDetailModel = new ChargeDetailModel();
						mChargeDetailModel.roomPolicyPrice = mOrderInfoModel.roomPolicyPrice;//收费说明
						mChargeDetailModel.breakfast = getBreakfast(mRoomInfoModel.brakfast);//1:单早,2:双早,0:无早,3:三早,4:四早,5:五早
						mChargeDetailModel.roomType = mRoomInfoModel.bed;
						mChargeDetailModel.totalPrice = mOrderInfoModel.payAmount;
						mChargeDetailModel.roomNum = mOrderInfoModel.roomNum;
						ChargeDetailPopupWindow mChargeDetailPopupWindow = new ChargeDetailPopupWindow(activity, mChargeDetailModel);
						mChargeDetailPopupWindow.showPop();
					}
				});
				// 地图
				mViewHolder.mapLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the map-app chooser and closes any open call or cancel
						// confirmation, the counterpart of the call listener above.
						mapPopupWindow = PopupWindowUtils
								.showDownPopupWindows2(activity,
										mapPopupWindow, createMapView());
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
					}
				});
				//住宿详情
				mViewHolder.hotelLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						HotelDetailPopu detailPopu = new HotelDetailPopu(activity, mOrderInfoModel, mRoomInfoModel);
						detailPopu.showPop();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Action ids captured by the confirm listener in createOrderCancelView to decide between
	 * cancelling the order and placing a call.
	 */
	private final static int CALL = 999;
	private final static int ORDER_CANCEL = 888;
	/**
	 * The three popups are kept in fields because the PopupWindowUtils helpers receive and return
	 * them, and because the listeners dismiss them later; mPopupWindow is shared by the call and
	 * cancel confirmations.
	 */
	private PopupWindow mPopupWindow, mapPopupWindow, payPopupWindow;
	private Button baiduBtn;
	private Button gaodeBtn;
	private Button cancelBtn;
	/**
	 * Holds the device's last reported address, coordinates and city, used as the route origin in
	 * createMapView.
	 */
	private SearchMessageModel mSearchMessageModel = new SearchMessageModel();
	private MyLocationListenner myListener = new MyLocationListenner();
	private ThreadPoolExecutor mThreadPoolExecutor = ThreadPoolExecutor
			.getINSTANCE();
	
	/**
	 * Copies each non-null fix into mSearchMessageModel; a null fix leaves the previous values in
	 * place.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				mSearchMessageModel.address = location.getAddrStr();
				mSearchMessageModel.longitude = location.getLongitude();
				mSearchMessageModel.latitude = location.getLatitude();
				mSearchMessageModel.city = location.getCity();
			}
		}
	}

	/**
	 * Reuses a two-button chooser layout with its buttons relabelled for the two map apps. It also
	 * takes over the gray overlay's click listener, so tapping outside now closes the map popup.
	 * Whichever of this method and createOrderCancelView ran last decides what that tap closes.
	 */
	private View createMapView() {
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.item_camera_choice, null);
		baiduBtn = (Button) contentView.findViewById(R.id.btn_camera);
		gaodeBtn = (Button) contentView.findViewById(R.id.btn_photo);
		cancelBtn = (Button) contentView.findViewById(R.id.btn_cancel);
		mViewHolder.grayView.setVisibility(View.VISIBLE);
		baiduBtn.setText("百度地图");
		gaodeBtn.setText("高德地图");
		mViewHolder.grayView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewHolder.grayView.setVisibility(View.GONE);
				mapPopupWindow.dismiss();
			}
		});
		baiduBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					mViewHolder.grayView.setVisibility(View.GONE);
					mapPopupWindow.dismiss();
					// Builds a Baidu Maps direction URI with the current location as origin and
					// the hotel as destination, using the two cities as regions. Intent.getIntent
					// throws URISyntaxException on a malformed string; that case is only printed,
					// after the popup has already closed.
					Intent intent = Intent
							.getIntent("http://api.map.baidu.com/direction?"
									+ "origin=latlng:" + mSearchMessageModel.latitude + ","
									+ mSearchMessageModel.longitude + "|name:我的位置"
									+ "&destination=latlng:" + mHotelInfoModel.latitude + ","
									+ mHotelInfoModel.longitude + "|name:" + mHotelInfoModel.name
									+ "&mode=driving&" + "origin_region="
									+ mSearchMessageModel.city
									+ "&destination_region="
									+ mHotelInfoModel.cityName);
					// The route is launched only if the map package is installed; otherwise a
					// toast tells the user it is missing.
					if (CommonUtils.isInstallByread("com.baidu.BaiduMap")) {
						activity.startActivity(intent); // 启动调用
					} else {
						Toast.makeText(activity, "您还没有安装百度地图客户端",
								Toast.LENGTH_SHORT).show();
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		});
		gaodeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewHolder.grayView.setVisibility(View.GONE);
				mapPopupWindow.dismiss();
				String packageName = "com.autonavi.minimap";
				// Builds a route URI from the same origin and destination; setPackage limits the
				// intent to that one app, and the install check guards the launch.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("androidamap://route?sourceApplication=evtelio"
								+ "&slat=" + mSearchMessageModel.latitude + "&slon="
								+ mSearchMessageModel.longitude + "&sname=我的位置"
								+ "&dlat=" + mHotelInfoModel.latitude + "&dlon="
								+ mHotelInfoModel.longitude + "&dname="
								+ mHotelInfoModel.name + "&dev=0&m=0&t=2"));
				intent.setPackage(packageName);
				if (CommonUtils.isInstallByread(packageName)) {
					activity.startActivity(intent);
				} else {
					Toast.makeText(activity, "您还没有安装高德地图客户端",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewHolder.grayView.setVisibility(View.GONE);
				mapPopupWindow.dismiss();
			}
		});

		return contentView;
	}

	private View orderCancelView;

	/**
	 * The dialog view is inflated once and reused by both the call and cancel confirmations; its
	 * text and listeners are rebound on every call. This matters because clickId and phone are
	 * captured by the new confirm listener.
	 */
	private View createOrderCancelView(String content, final int clickId,
			final String phone) {
		DialogViewHolder mDialogViewHolder;
		if (orderCancelView == null) {
			mDialogViewHolder = new DialogViewHolder();
			orderCancelView = LayoutInflater.from(activity).inflate(
					R.layout.dialog_common, null);
			mDialogViewHolder.contentTextView = (TextView) orderCancelView
					.findViewById(R.id.text_content);
			mDialogViewHolder.cancelBtn = (Button) orderCancelView
					.findViewById(R.id.btn_cancel);
			mDialogViewHolder.confirmBtn = (Button) orderCancelView
					.findViewById(R.id.btn_confirm);
			orderCancelView.setTag(mDialogViewHolder);
		} else {
			mDialogViewHolder = (DialogViewHolder) orderCancelView.getTag();
		}

		mViewHolder.grayView.setVisibility(View.VISIBLE);
		mViewHolder.grayView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewHolder.grayView.setVisibility(View.GONE);
				mPopupWindow.dismiss();
			}
		});
		mDialogViewHolder.contentTextView.setText(content);
		mDialogViewHolder.cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				mViewHolder.grayView.setVisibility(View.GONE);
			}
		});

		mDialogViewHolder.confirmBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming an order cancel sends it; the screen showing this popup gets the answer under ORDER_CANCEL.
				if (clickId == ORDER_CANCEL) {
					// The host activity must implement ServiceCallBack, or this cast throws when
					// the user confirms. The cancel request is sent with ORDER_CANCEL as its id
					// and the order's id.
					mThreadPoolExecutor.orderCancel(ORDER_CANCEL, mOrderInfoModel.id, (ServiceCallBack) activity);
					mPopupWindow.dismiss();
					mViewHolder.grayView.setVisibility(View.GONE);
				} else if (clickId == CALL) {
					// ACTION_CALL dials immediately instead of opening the dialer, which Android
					// allows only with the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + phone));
					activity.startActivity(intent);
					mPopupWindow.dismiss();
					mViewHolder.grayView.setVisibility(View.GONE);
				}
			}
		});
		return orderCancelView;
	}

	/**
	 * 1:单早,2:双早,0:无早,3:三早,4:四早,5:五早
	 * 
	 * @param i
	 * @return
	 */
	private String getBreakfast(int i) {
		// Any code outside 1 to 5, including 0 and negative values, returns the no-breakfast
		// label.
		String other = "";
		if (i == 1) {
			other = "单早";
		} else if (i == 2) {
			other = "双早";
		} else if (i == 3) {
			other = "三早";
		} else if (i == 4) {
			other = "四早";
		} else if (i == 5) {
			other = "五早";
		} else {
			other = "无早";
		}
		return other;
	}

	/**
	 * Exact double comparison works here because the only caller parses a digits-only string, so
	 * the value is a whole number. Any value other than 1 to 5 returns an empty string.
	 */
	private String getBedNum(double i) {
		String other = "";
		if (i == 1d) {
			other = "单床";
		} else if (i == 2d) {
			other = "双床";
		} else if (i == 3.0) {
			other = "三床";
		} else if (i == 4.0) {
			other = "四床";
		} else if (i == 5.0) {
			other = "五床";
		}
		return other;
	}

	/**
	 * Matches a single broadband code; null or an unknown code returns an empty string.
	 */
	private String getBroadband(String i) {
		// 1是无线免费,2是有线免费，3是无线收费，4有线收费
		if ("1".equals(i)) {
			return "无线免费";
		} else if ("2".equals(i)) {
			return "有线免费";
		} else if ("3".equals(i)) {
			return "无线收费";
		} else if ("4".equals(i)) {
			return "有线收费";
		}
		return "";
	}

	/**
	 * Caches the detail layout's views so repeated initView calls avoid looking them up again; it
	 * is stored as the tag of contentView.
	 */
	class OrderDetailViewHolder {
		TextView timeTextView, hotelNameTextView, addressTextView;
		RoundImageView logoRoundImageView;// 酒店的logo
		TextView nameTextView, phoneTextView, roomTypeTextView, checkInTextView;
		TextView arriveTimeTextView,otherTextView;
		TextView statusTopTextView;
		/***
		 * 发票的状态 0表示不需要发票 ，1表示待寄送，2表示已寄送
		 */
		LinearLayout invoiceLayout,needLayout;
		View invoiceView;
		TextView invoiceStatusTextView, invoiceSendTypeTextView,
				invoiceAddressTextView;
		TextView orderNoTextView, orderStatusTextView, totalPriceTextView,
				cancelTextView, cancelExplainTextView;
		View cancelExplainView;
		ImageButton backImgBtn;
		LinearLayout callLayout;
		TextView customerServiceTextView;
		ImageView chargeImageView;
		LinearLayout mapLayout ,hotelLayout;
		ScrollView scrollView;
		View grayView;
	}

	class DialogViewHolder {
		TextView titleTextView;
		TextView contentTextView;
		Button cancelBtn, confirmBtn;
	}

	/**
	 * Shows the invoice section as pending mailing with the mailing type and the area-plus-address
	 * line, the same as the status 1 branch of initView but reading from an InvoiceModel. It hides
	 * the request-invoice row, and initView must already have created mViewHolder.
	 */
	public void setInvoiceView(InvoiceModel mInvoiceModel) {
		mViewHolder.needLayout.setVisibility(View.GONE);
		mViewHolder.invoiceLayout.setVisibility(View.VISIBLE);
		mViewHolder.invoiceView.setVisibility(View.VISIBLE);
		mViewHolder.invoiceStatusTextView.setText("待寄送");
		mViewHolder.invoiceSendTypeTextView.setText(mInvoiceModel.mailType);
		mViewHolder.invoiceAddressTextView.setText(activity.getString(
				R.string.order_detail_invoice_address,
				mInvoiceModel.distributionArea + mInvoiceModel.address));
	}

	/**
	 * Switches the action text to the reviewed label and makes it non-clickable with grey text,
	 * matching the isReview == 1 case in initView.
	 */
	public void setCommentView() {
		mViewHolder.cancelTextView.setText("已点评");
		mViewHolder.cancelTextView.setClickable(false);
		mViewHolder.cancelTextView.setTextColor(activity
				.getResources().getColor(R.color.input_text_color));
	}

	private void location() {
		// The host's Application must be a MyApplication, or this cast throws; the listener then
		// receives fixes asynchronously.
		MyApplication application = (MyApplication) activity.getApplication();
		application.getAsyncLocation(myListener);
	}

	public void setOrderDetailInterface(OrderDetailInterface mInterface) {
		this.mOrderDetailInterface = mInterface;
	}

	/**
	 * Lets the host close itself when the back button is pressed; it is used only for the two host
	 * class names checked in the back listener.
	 */
	public interface OrderDetailInterface {
		void closeActivity();
	}
}
