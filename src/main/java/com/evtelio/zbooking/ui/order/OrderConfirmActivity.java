/*
 * Drives the hotel-booking confirmation screen: it shows the booking passed in the launching
 * Intent under "data", collects guest names (one input row per room), a contact phone, room count,
 * invoice choice and pay channel, then submits the order and hands the returned transaction data
 * to the chosen pay SDK. Network replies come back through onSuccess, onHttpFail and onFail keyed
 * by request codes. Pay outcomes arrive through mHandler (the Zhifubao callback, and WeChat after
 * OrderPayReceiver rewrites its broadcast) or through onActivityResult (Yinlian). A successful
 * payment triggers an order-detail fetch that opens OrderDetailPopupWindow. Shared fields such as
 * ROOM_NUM, bankSelect, nameJudge and mOrderResponseModel tie these paths together, and an orderId
 * in mOrderResponseModel switches later submits to the resubmit call.
 */
package com.evtelio.zbooking.ui.order;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evtelio.zbooking.PopupWindow.ChargeDetailPopupWindow;
import com.evtelio.zbooking.PopupWindow.OrderDetailPopupWindow;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.InvoiceNeedRequestModel;
import com.evtelio.zbooking.RequestModel.NetWorkRequest;
import com.evtelio.zbooking.RequestModel.OrderConfirmRequestModel;
import com.evtelio.zbooking.RequestModel.PageRequestModel;
import com.evtelio.zbooking.ResponseModel.ChargeDetailModel;
import com.evtelio.zbooking.ResponseModel.HistoryPersonResponseModel;
import com.evtelio.zbooking.ResponseModel.InvoiceModel;
import com.evtelio.zbooking.ResponseModel.OrderBookingModel;
import com.evtelio.zbooking.ResponseModel.OrderDetailResponseModel;
import com.evtelio.zbooking.ResponseModel.OrderResponseModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.parser.JsonParser;
import com.evtelio.zbooking.selfView.SoftKeyboardRelative;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.ui.HomeActivity;
import com.evtelio.zbooking.ui.Pay.PayUtils;
import com.evtelio.zbooking.ui.Pay.ZhifubaoPayResult;
import com.evtelio.zbooking.ui.personal.Invoice.InvoiceManagerActivity;
import com.evtelio.zbooking.ui.personal.PersonalCenterActivity;
import com.evtelio.zbooking.ui.personal.PersonalCheckPhoneActivity;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.ObjectUtils;
import com.evtelio.zbooking.utils.PopupWindowUtils;
import com.evtelio.zbooking.utils.ViewUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.nova123.lib.http.HttpRequestResult;

/**
 * 订单确认
 */
public class OrderConfirmActivity extends BaseActivity {

	/**
	 * Request codes that route startActivityForResult and thread-pool replies back to the matching
	 * branch in onActivityResult, onSuccess, onHttpFail and onFail; they must stay distinct from
	 * each other and from GET_ORDER_DETAIL, YINLIAN and INVOICE_TYPE.
	 */
	private static final int GET_CONTACT = 111;
	private static final int ORDER_SURE = 555;
	private static final int GET_HISTORY_PERSON = 333;
	private static final int MONEY_EXPLAIN = 666;
	private ImageView phoneImg, nameImg, moneyImg;
	private EditText phoneEditText, nameEditText;
	private RelativeLayout invoiceLayout, bankLayout, roomLayout;
	private LinearLayout nameLayout;
	private Context mContext;
	/**
	 * Popups are created through PopupWindowUtils and kept here so click handlers and
	 * onBackPressed can dismiss them; onBackPressed nulls each one it dismisses.
	 */
	private PopupWindow phonePopupWindow, namePopupWindow, bankPopupWindow, backPopupWindow, mRoomPopupWindow,payResultPopupWindow;
	/**
	 * Popup content views are inflated once and reused: when nameView, bankView or roomView is
	 * non-null, the matching create method is skipped on later opens.
	 */
	private View nameView, bankView, roomView, payResultView;

	private TextView nameTitleTextView, bankTitleTextView;
	private ListView nameListView, bankListView, roomListView;
	private RoomAdapter mRoomAdapter;
	private TextView invoiceTextView, bankTextView, roomNumTextView, cancelTextView;
	private BaseAdapter nameAdapter, bankAdapter;
	private Button sureBtn;
	/**
	 * Index into nameList of the last picked history guest, drawn with a tick by NameAdapter; -1
	 * means none, and it is set back to -1 whenever the room count changes.
	 */
	private int nameSelect = -1;
	/**
	 * Zero-based room choice from the room popup. The booked count is ROOM_NUM + 1, so 0 means one
	 * room and 3 means four, and the number of guest rows always equals ROOM_NUM + 1.
	 */
	private int ROOM_NUM = 0;
	/**
	 * Selects which entry of mNameEditList and mNameAdapterList a history pick fills; it must be
	 * set before the name popup opens.
	 */
	private int nameJudge = -1;// 标志按下的是第几层按钮 0,1,2,3
	private TextView hotelNameTextView, checkInTextView, checkOutTextView, dayNumTextView, roomTextView,
			totalPriceTextView, titleTextView;
	private SoftKeyboardRelative softKeyboardRelative;
	/**
	 * Parallel lists with one entry per guest row, appended together in addBookingNameView so
	 * index i of each belongs to row i; both are emptied and rebuilt when the room count changes.
	 */
	private List<NameAdapter> mNameAdapterList = new ArrayList<NameAdapter>();
	private List<EditText> mNameEditList = new ArrayList<EditText>();
	private String invoice;
	private OrderBookingModel mOrderBookingModel;
	private PageRequestModel mPageRequestModel = new PageRequestModel();
	private NetWorkRequest mNetWorkRequest = new NetWorkRequest();
	private List<String> roomList, bankList;
	private ThreadPoolExecutor mThreadPoolExecutor;
	/**
	 * Also the starting selection, so the first pay row is ticked before the user ever opens the
	 * pay popup.
	 */
	private int bankSelect = 0; // 0支付宝，1微信，2银联
	private ChargeDetailPopupWindow mChargeDetailPopupWindow;
	private User mUser = User.getUser();
	/**
	 * Null until the GET_HISTORY_PERSON reply arrives; refreshHistoryPerson only sends its request
	 * while this is null.
	 */
	private List<HistoryPersonResponseModel.HistoryPerson> nameList;
	/**
	 * Created once by getOrderRequestModel and then reused, so every submit sends the same object
	 * with refreshed fields.
	 */
	private OrderConfirmRequestModel mOrderConfirmRequestModel;
	/**
	 * Set from the ORDER_SURE success. Once it holds an orderId, orderSure resubmits through
	 * orderSureAgain, and the pay-result paths use that orderId to fetch the order detail.
	 */
	private OrderResponseModel mOrderResponseModel;
	private InvoiceNeedRequestModel mInvoiceNeedRequestModel; // 带回去的数据
	private OrderPayReceiver orderPayReceiver;

	private IWXAPI iwxapi;
	private OrderDetailPopupWindow mOrderDetailPopupWindow;
	/**
	 * String form of the unit price times the room count. It is recomputed in setOrderBookingModel
	 * and on every room pick, and it is shown in the charge-detail popup.
	 */
	private String totalPrice = "";
	private int roomSelect = 0;
	private int httpRetries = 0; // 订单/详情请求失败后已重试的次数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity.add(getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		mContext = this;
		mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
		// Order matters: initView binds the widgets that initOnClick, initData and initEvent
		// dereference, and initData needs nameLayout bound so it can add the first guest row.
		initView();
		initOnClick();
		initData();
		initEvent();
		// Keeps the soft keyboard closed on entry even though the name field is prefilled.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Single dispatcher for every view that registers this activity as its listener in
	 * initOnClick. Branches compare view identity, except the back button, which is matched by id.
	 */
	@Override
	public void onClick(View v) {
		if (v == phoneImg) {
			Intent i = new Intent();
			// Opens the system contact picker. The chosen contact returns through onActivityResult
			// under GET_CONTACT, and getPhoneNumber fills the phone field.
			i.setAction(Intent.ACTION_PICK);
			i.setData(ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(i, GET_CONTACT);
		} else if (v == nameImg) {
			nameJudge = 0; // 顶部的入住人按钮对应第一位入住人
			CommonUtils.hideKeyboard(this);
			namePopupWindow = PopupWindowUtils
					.showDownPopupWindows3(this, nameView == null ? createNamePopView() : nameView);
		} else if (v == moneyImg) {
			CommonUtils.hideKeyboard(this);
			// Writes the current room count and total into the booking's charge model before
			// showing it, so the popup reflects the latest room choice; for example, ROOM_NUM 1
			// gives roomNum "2".
			ChargeDetailModel mChargeDetailModel = mOrderBookingModel.detailModelPrice;
			mChargeDetailModel.roomNum = "" + (ROOM_NUM + 1);
			mChargeDetailModel.totalPrice = totalPrice;
			mChargeDetailPopupWindow = new ChargeDetailPopupWindow(this, mChargeDetailModel);
			mChargeDetailPopupWindow.showPop();
		} else if (v == invoiceLayout) {
			Intent intent = new Intent(this, InvoiceManagerActivity.class);
			// Tells InvoiceManagerActivity which screen opened it and passes any earlier invoice
			// choice; the result returns under INVOICE_TYPE.
			intent.putExtra("data", "OrderConfirmActivity");
			if (mInvoiceNeedRequestModel != null) {
				intent.putExtra("data_1", mInvoiceNeedRequestModel);
			}
			startActivityForResult(intent, INVOICE_TYPE);
			overridePendingTransition(R.anim.show_translatex_right, R.anim.null_hide);
		} else if (v == bankLayout) {
			CommonUtils.hideKeyboard(this);
			bankPopupWindow = PopupWindowUtils.showPopupWindow(this, bankPopupWindow,
					bankView == null ? createBankPopView() : bankView);
		} else if (v == sureBtn) {
			orderSure();
		} else if (v.getId() == R.id.btn_back) {
			// Asks for confirmation before leaving; only the confirm button built in
			// createBackView finishes the activity.
			backPopupWindow = PopupWindowUtils.showPopupWindow(this, backPopupWindow,
					createBackView("放弃后您的订单信息将取消不作记录"));
		} else if (roomLayout == v) {
			mRoomPopupWindow = PopupWindowUtils.showDownPopupWindows3(this,
					roomView == null ? createRoomPopView() : roomView);
		}
	}

	/**
	 * Submits the order. If an earlier submit already produced an orderId, the form is not checked
	 * again and orderSureAgain is sent with that id; otherwise verfication must pass first. Both
	 * requests reply under ORDER_SURE and build the request from the current form state.
	 */
	private void orderSure() {
		if (mOrderResponseModel != null && !TextUtils.isEmpty(mOrderResponseModel.orderId)) {
			showWaitingDialog(1);
			mThreadPoolExecutor.orderSureAgain(ORDER_SURE, getOrderRequestModel(), this);
		} else {
			if (verfication()) {
				showWaitingDialog(1);
				mThreadPoolExecutor.orderSure(ORDER_SURE, getOrderRequestModel(), this);
			}
		}
	}

	/**
	 * Request code for the order-detail fetch. The fetch is made after a payment reports success,
	 * on result code 905, and on retries.
	 */
	private static final int GET_ORDER_DETAIL = 88888;

	@Override
	protected void onSuccess(int requestCode, Object obj) {
		dismissWaiting();
		if (requestCode == GET_HISTORY_PERSON) {
			HistoryPersonResponseModel model = (HistoryPersonResponseModel) JsonParser
					.parseModel(((HttpRequestResult) obj).getResponse(), HistoryPersonResponseModel.class);
			// The shared nameAdapter and the per-row adapters all read nameList, so replacing it
			// changes what every name popup lists.
			nameList = model.resultList;
			nameAdapter.notifyDataSetChanged();
		} else if (requestCode == ORDER_SURE) {
			// The object already arrives as an OrderResponseModel here, unlike the history reply,
			// which arrives as a raw HttpRequestResult and is parsed above.
			mOrderResponseModel = (OrderResponseModel) obj;
			// bankSelect picks the SDK: 2 passes thirdTransNo to Yinlian, 0 passes
			// thirdTransContent and mHandler to Zhifubao, and 1 passes the whole transData to
			// WeChat.
			if (bankSelect == 2) {
				// 银联
				PayUtils.payYinlian(this, mOrderResponseModel.transData.thirdTransNo, "00");
			} else if (bankSelect == 0) {
				// 支付宝支付
				PayUtils.payZhifubao(this, mOrderResponseModel.transData.thirdTransContent, mHandler);
			} else if (bankSelect == 1) {
				// 微信支付
				if (mOrderResponseModel.transData != null) {
					// When initResult is false no WeChat payment starts, and the server's
					// initResultMsg is shown instead.
					if (mOrderResponseModel.transData.initResult) {
						// Checks that the WeChat package is installed before calling its SDK.
						boolean isPaySupported = CommonUtils.checkApkExist(mContext, "com.tencent.mm");
						if (isPaySupported) {
							PayUtils.payWeiXin(this, iwxapi, mOrderResponseModel.transData);
						} else {
							showToast("您还没有安装微信", false);
						}
					} else {
						showToast(mOrderResponseModel.transData.initResultMsg, false);
					}
				}
			}
		} else if (requestCode == GET_ORDER_DETAIL) {
			// Shows the order detail and the pay-success popup. Its closeActivity callback later
			// clears screens back to HomeActivity, opens PersonalCenterActivity and finishes this
			// activity.
			mOrderDetailPopupWindow = new OrderDetailPopupWindow(this, (OrderDetailResponseModel) obj);
			mOrderDetailPopupWindow.showPop();
			mOrderDetailPopupWindow.showPaySuccessPopupWindow();
			mOrderDetailPopupWindow.setOrderDetailInterface(new OrderDetailPopupWindow.OrderDetailInterface() {

				@Override
				public void closeActivity() {
					closeBackActivitysTo(HomeActivity.class);
					Intent intent = new Intent(OrderConfirmActivity.this, PersonalCenterActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}
	}

	@Override
	protected void onHttpFail(int requestCode, int resultCode, String msg) {
		if (requestCode == GET_HISTORY_PERSON) {
			super.onHttpFail(requestCode, resultCode, msg);
		} else {
			dismissWaiting();
			if (!CommonUtils.isNetworkAvailable(this)) {
				showToast(R.string.check_network, false);
			} else if (httpRetries++ < 3) {
				if (requestCode == ORDER_SURE) {
					// orderSure again chooses between resubmit and first submit, and it checks the
					// form again when no orderId exists yet.
					orderSure();
				} else if (requestCode == GET_ORDER_DETAIL) {
					mThreadPoolExecutor.orderDetail(GET_ORDER_DETAIL, mOrderResponseModel.orderId, this);
				}
			} else {
				// after three failed retries the failure is shown; the next tap retries afresh
				httpRetries = 0;
				super.onHttpFail(requestCode, resultCode, msg);
			}
		}
	}

	@Override
	protected void onFail(int requestCode, int resultCode, Object obj) {
		if (resultCode == 804) {
			dismissWaiting();
			showToast("房量不足...", false);
		} else if (resultCode == 905) {
			mThreadPoolExecutor.orderDetail(GET_ORDER_DETAIL, mOrderResponseModel.orderId, this);
		} else {
			super.onFail(requestCode, resultCode, obj);
		}
	}

	/**
	 * Receives pay results on the main thread, both from the Zhifubao call and from
	 * OrderPayReceiver, which rewrites WeChat codes into the same status strings. Status 9000
	 * fetches the order detail, 4000 shows a failure popup and records a pay_fail event, and 6001
	 * locks the room choice; any other status does nothing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == PayUtils.SDK_PAY_FLAG) {
				ZhifubaoPayResult payResult = (ZhifubaoPayResult) msg.obj;
				// getResultStatus must be a numeric string, or parseInt throws here.
				int retCode = Integer.parseInt(payResult.getResultStatus());
				if (retCode == 9000) {
					// 支付成功提示
					showWaitingDialog(1);
					mThreadPoolExecutor.orderDetail(GET_ORDER_DETAIL, mOrderResponseModel.orderId,
							OrderConfirmActivity.this);
				} else if (retCode == 4000) {
					// 支付失败提示
					String msg1 = "支付未成功\n\n由于网络原因，您的预订支付失败";
					int judge = 2;
					payResultPopupWindow = PopupWindowUtils.showPopupWindow3(OrderConfirmActivity.this, payResultPopupWindow,
							createPayResultView(msg1, judge));
					StatService.onEvent(mContext, "pay_fail", "支付失败", 1);
				} else if (retCode == 6001) {

					// After this status the room layout is disabled and greyed out, so the room
					// count can no longer change.
					roomLayout.setEnabled(false);
					roomNumTextView.setTextColor(getResources().getColor(R.color.black_d0));
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GET_CONTACT) {
			// 返回联系人
			if (resultCode == RESULT_OK && data != null) {
				getPhoneNumber(data);
			}
		} else if (requestCode == INVOICE_TYPE) {
			if (resultCode == INVOICE_TYPE) {
				// A null extra means no invoice is needed, and getOrderRequestModel then leaves
				// the invoice ids as they were.
				mInvoiceNeedRequestModel = (InvoiceNeedRequestModel) data.getSerializableExtra("data_1");
				if (mInvoiceNeedRequestModel == null) {
					invoiceTextView.setText(R.string.not_need);
				} else {
					invoiceTextView.setText(R.string.need);
				}
			}
		} else if (requestCode == YINLIAN) {
			// The Yinlian result arrives as a pay_result extra, compared case-insensitively with
			// success, fail or cancel; these mirror the 9000, 4000 and 6001 branches of mHandler.
			if (data.getExtras() != null) {
				String str = data.getExtras().getString("pay_result");
				if (str != null) {
					if (str.equalsIgnoreCase("success")) {
						// 支付成功提示
						showWaitingDialog(1);
						mThreadPoolExecutor.orderDetail(GET_ORDER_DETAIL, mOrderResponseModel.orderId,
								OrderConfirmActivity.this);
					} else if (str.equalsIgnoreCase("fail")) {
						// 支付失败提示
						String msg1 = "支付未成功\n\n由于网络原因，您的预订支付失败";
						int judge = 2;
						payResultPopupWindow = PopupWindowUtils.showPopupWindow3(OrderConfirmActivity.this, payResultPopupWindow,
								createPayResultView(msg1, judge));
						StatService.onEvent(mContext, "pay_fail", "支付失败", 1);
					} else if (str.equalsIgnoreCase("cancel")) {

						roomLayout.setEnabled(false);
						roomNumTextView.setTextColor(getResources().getColor(R.color.black_d0));

					}
				}
			}
		} else if (requestCode == OrderDetailPopupWindow.NEED_INVOICE) {
			if (resultCode == OrderDetailPopupWindow.NEED_INVOICE) {
				InvoiceModel mInvoiceModel = (InvoiceModel) data.getSerializableExtra("data_2");
				mOrderDetailPopupWindow.setInvoiceView(mInvoiceModel);
			}
		} else if (requestCode == CommentActivity.COMMENT_SUCCESS) {
			if (resultCode == CommentActivity.COMMENT_SUCCESS) {
				mOrderDetailPopupWindow.setCommentView();
			}
		}
	}

	/**
	 * Builds the content for payResultPopupWindow and stores it in payResultView. judge 3 shows
	 * two buttons, and its confirm resubmits through orderSure. judge 2 shows one acknowledging
	 * button. Any other value shows one button that, for judge 1, waits 1000 ms and then fetches
	 * the order detail.
	 */
	private View createPayResultView(String msg, final int judge) {
		/*
		 * judge : 1： 代表去支付，2： 支付失败不重新支付 ，3： 代表重新支付
		 */
		payResultView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_common, null);
		DialogViewHolder mDialogViewHolder = new DialogViewHolder();
		mDialogViewHolder.contentTextView = (TextView) payResultView.findViewById(R.id.textView_pop);
		mDialogViewHolder.cancelBtn = (Button) payResultView.findViewById(R.id.btn_cancel);
		mDialogViewHolder.confirmBtn = (Button) payResultView.findViewById(R.id.btn_sure);
		mDialogViewHolder.contentTextView.setText(msg);
		if (judge==3){
			mDialogViewHolder.cancelBtn.setVisibility(View.VISIBLE);
			mDialogViewHolder.cancelBtn.setText("取消");
			mDialogViewHolder.cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					payResultPopupWindow.dismiss();
				}
			});
			mDialogViewHolder.confirmBtn.setText("继续支付");
			mDialogViewHolder.confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					payResultPopupWindow.dismiss();
					orderSure();//重新唤起支付
				}
			});
		} else if (judge==2){
			mDialogViewHolder.cancelBtn.setVisibility(View.GONE);
			mDialogViewHolder.confirmBtn.setText("知道了");
			mDialogViewHolder.confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					payResultPopupWindow.dismiss();
				}
			});
		} else {
			mDialogViewHolder.cancelBtn.setVisibility(View.GONE);
			mDialogViewHolder.confirmBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (judge == 1) {
						showWaitingDialog(1);
						// The fetch is posted one second later on a new main-thread Handler while
						// the waiting dialog stays up.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mThreadPoolExecutor.orderDetail(GET_ORDER_DETAIL, mOrderResponseModel.orderId,
										OrderConfirmActivity.this);
							}
						}, 1000);
						payResultPopupWindow.dismiss();
					} else {
						payResultPopupWindow.dismiss();
					}
				}
			});
		}
		return payResultView;
	}

	/**
	 * Builds a new title-plus-message dialog on every call. Cancel only dismisses it; confirm
	 * dismisses it and finishes the activity, dropping the form.
	 */
	private View createBackView(String msg) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_common_title, null);
		DialogViewHolder mDialogViewHolder = new DialogViewHolder();
		mDialogViewHolder.titleTextView = (TextView) view.findViewById(R.id.text_title);
		mDialogViewHolder.contentTextView = (TextView) view.findViewById(R.id.textView_pop);
		mDialogViewHolder.cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
		mDialogViewHolder.confirmBtn = (Button) view.findViewById(R.id.btn_sure);
		mDialogViewHolder.contentTextView.setText(msg);
		mDialogViewHolder.titleTextView.setText("您确定放弃当前预订？");
		mDialogViewHolder.cancelBtn.setVisibility(View.VISIBLE);
		mDialogViewHolder.cancelBtn.setText(R.string.cancel);
		mDialogViewHolder.cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				backPopupWindow.dismiss();
			}
		});
		mDialogViewHolder.confirmBtn.setText(R.string.sure);
		mDialogViewHolder.confirmBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				backPopupWindow.dismiss();
				finish();
			}
		});
		return view;
	}

	/**
	 * Copies the booking and the current form state into the shared request object. Fields are
	 * overwritten rather than cleared, so a value set on an earlier submit, such as mobile or the
	 * invoice ids, stays in place when its new source is empty or null.
	 */
	private OrderConfirmRequestModel getOrderRequestModel() {
		if (mOrderConfirmRequestModel == null) {
			mOrderConfirmRequestModel = new OrderConfirmRequestModel();
		}
		if (mOrderResponseModel != null && !TextUtils.isEmpty(mOrderResponseModel.orderId)) {
			mOrderConfirmRequestModel.orderId = mOrderResponseModel.orderId;
		}
		// The server receives the one-based count; for example, ROOM_NUM 2 becomes "3".
		mOrderConfirmRequestModel.roomNum = "" + (ROOM_NUM + 1);
		mOrderConfirmRequestModel.roomPolicyId = mOrderBookingModel.roomPolicyId;
		mOrderConfirmRequestModel.checkIn = mOrderBookingModel.checkIn;
		mOrderConfirmRequestModel.checkOut = mOrderBookingModel.checkOut;
		if (mNameEditList != null) {
			// One entry per guest row, in row order; the first row's text is also sent on its own
			// as guest.
			mOrderConfirmRequestModel.guests = new String[mNameEditList.size()];
			for (int i = 0; i < mNameEditList.size(); i++) {
				if (i == 0) {
					mOrderConfirmRequestModel.guest = mNameEditList.get(i).getText().toString();
				}
				mOrderConfirmRequestModel.guests[i] = mNameEditList.get(i).getText().toString();
			}
		}
		if (!TextUtils.isEmpty(phoneEditText.getText().toString())) {
			mOrderConfirmRequestModel.mobile = phoneEditText.getText().toString();
		}
		// Each pay index sends its own fixed channel id string; a bankSelect outside 0 to 2 keeps
		// the previous value.
		if (bankSelect == 2) {
			// 银联
			mOrderConfirmRequestModel.payChannelId = "6";
		} else if (bankSelect == 0) {
			// 支付宝支付
			mOrderConfirmRequestModel.payChannelId = "2";
		} else if (bankSelect == 1) {
			// 微信支付
			mOrderConfirmRequestModel.payChannelId = "7";
		}
		if (mInvoiceNeedRequestModel != null) {
			mOrderConfirmRequestModel.titleID = mInvoiceNeedRequestModel.titleID;
			mOrderConfirmRequestModel.deliveryID = mInvoiceNeedRequestModel.deliveryID;
			mOrderConfirmRequestModel.userAddressID = mInvoiceNeedRequestModel.userAddressID;
		}
		return mOrderConfirmRequestModel;
	}

	/**
	 * Reads the picked contact's row and, if HAS_PHONE_NUMBER is "1", queries all phone rows with
	 * that contact id. Each number read replaces the previous one and is also set as the window
	 * title, so the field ends up with the last number. A contact without numbers sets the field
	 * to null text.
	 */
	private void getPhoneNumber(Intent data) {
		String phoneNumber = null;
		Uri contactData = data.getData();
		if (contactData != null) {
			Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
			Cursor phones = null;
			if (cursor.moveToFirst()) {
				String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				// Turns the column's "1" or other value into a string that Boolean.parseBoolean
				// accepts.
				hasPhone = hasPhone.equalsIgnoreCase("1") ? "true" : "false";
				if (Boolean.parseBoolean(hasPhone)) {
					phones = getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null,
							CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
					while (phones.moveToNext()) {
						phoneNumber = phones.getString(phones
								.getColumnIndex(CommonDataKinds.Phone.NUMBER));
						setTitle(phoneNumber);
					}
					phones.close();
				}
			}
			cursor.close();
			phoneEditText.setText(phoneNumber);
		}
	}

	/**
	 * Builds the room, pay and history adapters, prefills name and phone from the logged-in User,
	 * and renders the booking from the Intent. It then registers the WeChat API and the pay
	 * receiver, starts the history fetch and adds the first guest row.
	 */
	private void initData() {
		roomList = new ArrayList<String>();
		// Four room options whose indexes are the ROOM_NUM values; the fourth label adds a note
		// that four rooms wait for manual confirmation.
		roomList.add("1间");
		roomList.add("2间");
		roomList.add("3间");
		roomList.add("4间,需等待人工确认");
		nameAdapter = new NameAdapter();
		mRoomAdapter = new RoomAdapter();
		bankList = new ArrayList<String>();
		bankList.add(getString(R.string.zhifubao));
		bankList.add(getString(R.string.weixin));
		bankList.add(getString(R.string.bank));
		bankAdapter = new BankAdapter();
		titleTextView.setText(R.string.title_tag);
		// nameEditText is the layout's own name field; guest names for submission come from the
		// rows built by addBookingNameView instead.
		nameEditText.setText(mUser.getUsername());
		if (!TextUtils.isEmpty(nameEditText.getText().toString())) {
			nameEditText.setSelection((nameEditText.getText().toString()).length());
		}
		phoneEditText.setText(mUser.getPhone());
		mOrderBookingModel = (OrderBookingModel) getIntent().getSerializableExtra("data");
		// Must run after the Intent read; it does nothing when the extra is missing.
		setOrderBookingModel();
		// 注册微信支付
		iwxapi = WXAPIFactory.createWXAPI(this, null); // 初始化微信api
		iwxapi.registerApp(WX_APPID); // 注册appid
		// 原声支付注册广播接收者,接收回调回来的微信支付结果
		orderPayReceiver = new OrderPayReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(OrderPayReceiver);
		// Registered on the activity and unregistered in onDestroy, so WeChat results only reach
		// mHandler while the activity exists.
		registerReceiver(orderPayReceiver, intentFilter);
		refreshHistoryPerson();
		// Starts with the single row for one room, matching ROOM_NUM 0.
		for (int i = 0; i < 1; i++) {
			addBookingNameView(i);
		}
	}

	/**
	 * Requests page 1 with up to 30 past guests as a GET, with the page model encoded as URL
	 * parameters. It does nothing once nameList is loaded, so opening the name popup again does
	 * not fetch again.
	 */
	private void refreshHistoryPerson() {
		if (nameList == null) {
			mPageRequestModel.pn = "1";
			mPageRequestModel.ps = "30";
			// mNetWorkRequest and mPageRequestModel are shared fields, so they are refilled before
			// each send.
			mNetWorkRequest.method = ThreadPoolExecutor.GET;
			mNetWorkRequest.url = "zbooking/booking/guestshistorypager";
			mNetWorkRequest.parmasStr = ObjectUtils.objectToUrlParam(mPageRequestModel);
			mThreadPoolExecutor.netWorkRequest(GET_HISTORY_PERSON, this, mNetWorkRequest);
		}
	}

	/**
	 * Builds guest row i in code: a tag icon shown only on row 0, a history button on the right,
	 * and between them a label plus a single-line name field limited to 60 characters, followed by
	 * a 1 dp divider. Its EditText and a new NameAdapter are appended to mNameEditList and
	 * mNameAdapterList, so callers must add rows in index order for the list index to match i.
	 */
	private void addBookingNameView(final int i) {
		// 添加的根布局
		RelativeLayout relativeLayout = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayout.setLayoutParams(layoutParams);
		relativeLayout.setPadding(ViewUtils.dipTopx(mContext, 21), ViewUtils.dipTopx(mContext, 6),
				ViewUtils.dipTopx(mContext, 21), ViewUtils.dipTopx(mContext, 6));
		// 标记
		ImageView tag8Img = new ImageView(this);
		// Ids offset by i give each row's views distinct ids, so the LEFT_OF and RIGHT_OF rules
		// below can reference them.
		tag8Img.setId(1024 + i);
		tag8Img.setImageResource(R.mipmap.person_tag);
		RelativeLayout.LayoutParams tag8RLParams = new RelativeLayout.LayoutParams(ViewUtils.dipTopx(mContext, 35),
				ViewUtils.dipTopx(mContext, 35));
		tag8RLParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		if (i == 0) {
			tag8Img.setVisibility(View.VISIBLE);
		} else {
			tag8Img.setVisibility(View.INVISIBLE);
		}
		relativeLayout.addView(tag8Img, tag8RLParams);
		// 历史入住人按钮
		ImageView tag9Img = new ImageView(this);
		tag9Img.setId(2000 + i);
		tag9Img.setImageDrawable(getResources().getDrawable(R.drawable.img_person_btn));
		tag9Img.setClickable(true);
		tag9Img.setPadding(ViewUtils.dipTopx(mContext, 8), ViewUtils.dipTopx(mContext, 8), ViewUtils.dipTopx(mContext, 8),
				ViewUtils.dipTopx(mContext, 8));
		RelativeLayout.LayoutParams tag9RLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tag9RLParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		tag9RLParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		relativeLayout.addView(tag9Img, tag9RLParams);
		// tag9==>tag8之间
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams linearRLParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		linearRLParams.leftMargin = ViewUtils.dipTopx(mContext, 15);
		// Placing the text block between the tag icon and the history button depends on both
		// already being added with their ids set.
		linearRLParams.addRule(RelativeLayout.LEFT_OF, tag9Img.getId());
		linearRLParams.addRule(RelativeLayout.RIGHT_OF, tag8Img.getId());
		relativeLayout.addView(linearLayout, linearRLParams);
		// 姓名
		TextView tv1 = new TextView(this);
		ViewGroup.LayoutParams tv1Params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tv1.setLayoutParams(tv1Params);
		tv1.setText("入住人姓名");
		tv1.setTextSize(13);
		tv1.setTextColor(getResources().getColor(R.color.black_9));
		linearLayout.addView(tv1);
		// 输入框
		EditText editText = new EditText(this);
		LinearLayout.LayoutParams edParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		edParams.setMargins(0, ViewUtils.dipTopx(mContext, 5), 0, 0);
		editText.setLayoutParams(edParams);
		editText.setTextSize(18);
		editText.setTextColor(getResources().getColor(R.color.black_6));
		editText.setHint(R.string.hint_name);
		editText.setHintTextColor(getResources().getColor(R.color.black_ca));
		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.setSingleLine(true);
		editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.setPadding(0, 0, 0, 0);
		InputFilter[] filters = { new InputFilter.LengthFilter(60) };
		editText.setFilters(filters);

		// Sets the cursor drawable through the private mCursorDrawableRes field found on the
		// superclass. If the field is missing or cannot be written, the stack trace is printed and
		// the default cursor stays.
		try {
			Field mCursorDrawableRes = editText.getClass().getSuperclass()
					.getDeclaredField("mCursorDrawableRes");
			mCursorDrawableRes.setAccessible(true);
			try {
				mCursorDrawableRes.set(editText, R.drawable.curcos_color); // editText是TextView的子类等于TextView的实例
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		// Only the first row is prefilled with the user's name, and the caret is moved to its end.
		if (i == 0) {
			editText.setText(mUser.getUsername());
			if (!TextUtils.isEmpty(editText.getText().toString())) {
				editText.setSelection(editText.getText().toString().length());
			}
		}
		linearLayout.addView(editText);

		View view = new View(this);
		ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewUtils.dipTopx(mContext, 1));
		view.setBackgroundColor(getResources().getColor(R.color.black_ca));
		view.setLayoutParams(viewParams);

		// Rows and dividers are appended to nameLayout, which the room picker empties before
		// rebuilding.
		nameLayout.addView(relativeLayout);
		nameLayout.addView(view);

		NameAdapter nameAdapter = new NameAdapter();
		mNameEditList.add(editText);
		mNameAdapterList.add(nameAdapter);
		// The listener captures i, so each row's button sets nameJudge to its own index before
		// opening the shared name popup.
		tag9Img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nameJudge = i;
				CommonUtils.hideKeyboard(OrderConfirmActivity.this);
				namePopupWindow = PopupWindowUtils.showDownPopupWindows3(OrderConfirmActivity.this,
						nameView == null ? createNamePopView() : nameView);
			}
		});
	}

	/**
	 * Fills the booking summary. checkIn and checkOut are trimmed with substring(5), so they must
	 * have at least five characters. The total is the booking's totalPrice parsed as a double and
	 * multiplied by ROOM_NUM + 1; for example, "300" with ROOM_NUM 0 gives "300.0".
	 */
	private void setOrderBookingModel() {
		if (mOrderBookingModel != null) {
			hotelNameTextView.setText(mOrderBookingModel.hotelName);
			checkInTextView.setText(getString(R.string.checkIn, mOrderBookingModel.checkIn.substring(5)));
			checkOutTextView.setText(getString(R.string.checkOut, mOrderBookingModel.checkOut.substring(5)));
			dayNumTextView.setText(getString(R.string.dayNum, mOrderBookingModel.daysNum));
			roomTextView.setText(mOrderBookingModel.roomType + "   " + mOrderBookingModel.breakfast);
			totalPrice = "" + Double.parseDouble(mOrderBookingModel.totalPrice) * (ROOM_NUM + 1);
			totalPriceTextView.setText(getString(R.string.totalPrice, totalPrice));
			cancelTextView.setText("取消政策:" + mOrderBookingModel.cancelReason);
		}
	}

	private void initOnClick() {
		phoneImg.setOnClickListener(this);
		nameImg.setOnClickListener(this);
		moneyImg.setOnClickListener(this);
		invoiceLayout.setOnClickListener(this);
		bankLayout.setOnClickListener(this);
		roomLayout.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	/**
	 * Every id looked up here must exist in activity_order_confirm, because the later init steps
	 * use these fields without null checks.
	 */
	private void initView() {
		phoneImg = (ImageView) findViewById(R.id.img_phone);
		phoneEditText = (EditText) findViewById(R.id.edit_phone);
		nameImg = (ImageView) findViewById(R.id.img_name);
		moneyImg = (ImageView) findViewById(R.id.img_money);
		invoiceLayout = (RelativeLayout) findViewById(R.id.relative_invoice);
		bankLayout = (RelativeLayout) findViewById(R.id.relative_bank);
		bankTextView = (TextView) findViewById(R.id.text_bank);
		titleTextView = (TextView) findViewById(R.id.textView_title);
		invoiceTextView = (TextView) findViewById(R.id.text_invoice);
		nameEditText = (EditText) findViewById(R.id.edit_name);
		hotelNameTextView = (TextView) findViewById(R.id.text_hotelName);
		sureBtn = (Button) findViewById(R.id.btn_sure);
		checkInTextView = (TextView) findViewById(R.id.text_checkIn);
		checkOutTextView = (TextView) findViewById(R.id.text_checkOut);
		dayNumTextView = (TextView) findViewById(R.id.text_dayNum);
		roomTextView = (TextView) findViewById(R.id.text_room);
		totalPriceTextView = (TextView) findViewById(R.id.text_totalPrice);
		softKeyboardRelative = (SoftKeyboardRelative) findViewById(R.id.relative_softKeyboard);
		nameLayout = (LinearLayout) findViewById(R.id.linear_name);
		roomLayout = (RelativeLayout) findViewById(R.id.relative_room);
		roomNumTextView = (TextView) findViewById(R.id.tv_room);
		cancelTextView = (TextView) findViewById(R.id.tv_cancel);
	}

	@SuppressWarnings("unused")
	private View createPhoneView(String msg) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_common, null);
		DialogViewHolder mDialogViewHolder = new DialogViewHolder();
		mDialogViewHolder.contentTextView = (TextView) view.findViewById(R.id.textView_pop);
		mDialogViewHolder.cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
		mDialogViewHolder.confirmBtn = (Button) view.findViewById(R.id.btn_sure);
		mDialogViewHolder.contentTextView.setText(msg);
		mDialogViewHolder.confirmBtn.setText("去验证");
		mDialogViewHolder.cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				phonePopupWindow.dismiss();
			}
		});
		mDialogViewHolder.confirmBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderConfirmActivity.this, PersonalCheckPhoneActivity.class);
				intent.putExtra("data_1", phoneEditText.getText().toString());
				startActivity(intent);
				phonePopupWindow.dismiss();
			}
		});
		return view;
	}

	/**
	 * Inflates the history-guest list with a fixed 250 dp height and binds the NameAdapter of the
	 * row given by nameJudge, so nameJudge must be set first. The result is cached in nameView, so
	 * this binding runs only on the first open. It also starts the history fetch if nameList is
	 * still null.
	 */
	private View createNamePopView() {
		nameView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_listview, null);
		nameListView = (ListView) nameView.findViewById(R.id.listview_send);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				ViewUtils.dipTopx(mContext, 250));
		nameListView.setLayoutParams(params);
		nameTitleTextView = (TextView) nameView.findViewById(R.id.text_title);
		nameTitleTextView.setText(R.string.history_person);
		// Values 0 to 3 cover up to four rows, and get(nameJudge) requires that row to exist.
		if (nameJudge == 0) {
			if (nameListView.getAdapter() == mNameAdapterList.get(0)) {
				mNameAdapterList.get(0).notifyDataSetChanged();
			} else {
				nameListView.setAdapter(mNameAdapterList.get(0));
			}
		} else if (nameJudge == 1) {
			if (nameListView.getAdapter() == mNameAdapterList.get(1)) {
				mNameAdapterList.get(1).notifyDataSetChanged();
			} else {
				nameListView.setAdapter(mNameAdapterList.get(1));
			}
		} else if (nameJudge == 2) {
			if (nameListView.getAdapter() == mNameAdapterList.get(2)) {
				mNameAdapterList.get(2).notifyDataSetChanged();
			} else {
				nameListView.setAdapter(mNameAdapterList.get(2));
			}
		} else if (nameJudge == 3) {
			if (nameListView.getAdapter() == mNameAdapterList.get(3)) {
				mNameAdapterList.get(3).notifyDataSetChanged();
			} else {
				nameListView.setAdapter(mNameAdapterList.get(3));
			}
		}
		if (nameList == null) {
			refreshHistoryPerson();
		}
		return nameView;
	}

	private View createBankPopView() {
		bankView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_listview, null);
		bankListView = (ListView) bankView.findViewById(R.id.listview_send);
		// Reuses the layout's existing LinearLayout params and only switches the height to wrap
		// content, so all three channels show.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bankListView.getLayoutParams();
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		bankListView.setLayoutParams(params);
		bankTitleTextView = (TextView) bankView.findViewById(R.id.text_title);
		bankTitleTextView.setText(R.string.pay_type);
		bankListView.setAdapter(bankAdapter);
		bankAdapter.notifyDataSetChanged();
		return bankView;
	}

	private View createRoomPopView() {
		roomView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_listview, null);
		roomListView = (ListView) roomView.findViewById(R.id.listview_send);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		roomListView.setLayoutParams(params);
		TextView textTitle = (TextView) roomView.findViewById(R.id.text_title);
		textTitle.setText(R.string.room_num);
		roomListView.setAdapter(mRoomAdapter);
		mRoomAdapter.notifyDataSetChanged();
		return roomView;
	}

	/**
	 * Checks that every guest row has a name, then that the phone is non-empty and passes
	 * CommonUtils.isMobile. The first failing check shows its toast and returns false.
	 */
	private boolean verfication() {
		if (mNameEditList != null) {
			for (EditText nameEditText : mNameEditList) {
				if (TextUtils.isEmpty(nameEditText.getText().toString())) {
					showToast(R.string.isEmpty_order_name, false);
					return false;
				}
			}
		}
		if (TextUtils.isEmpty(phoneEditText.getText().toString())) {
			showToast(R.string.isEmpty_order_phone, false);
			return false;
		} else if (!CommonUtils.isMobile(phoneEditText.getText().toString())) {
			showToast(R.string.right_phone, false);
			return false;
		}
		return true;
	}

	/**
	 * Watches the soft keyboard through SoftKeyboardRelative: it hides the confirm button on state
	 * -3 and shows it again on -2.
	 */
	private void initEvent() {
		softKeyboardRelative.setOnkbdStateListener(new SoftKeyboardRelative.onKybdsChangeListener() {
			@Override
			public void onSoftChange(int bottom, int oldBottom) {

			}

			@Override
			public void onKeyBoardStateChange(int state) {
				// 根据软键盘状态切换确认按钮的显示
				if (state == -2) {
					sureBtn.setVisibility(View.VISIBLE);
				} else if (state == -3) {
					sureBtn.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (payResultPopupWindow != null && payResultPopupWindow.isShowing()) {
			payResultPopupWindow.dismiss();
			payResultPopupWindow = null;
		} else if (namePopupWindow != null && namePopupWindow.isShowing()) {
			namePopupWindow.dismiss();
			namePopupWindow = null;
		} else if (bankPopupWindow != null && bankPopupWindow.isShowing()) {
			bankPopupWindow.dismiss();
			bankPopupWindow = null;
		} else if (mRoomPopupWindow != null && mRoomPopupWindow.isShowing()) {
			mRoomPopupWindow.dismiss();
			mRoomPopupWindow = null;
		} else {
			backPopupWindow = PopupWindowUtils.showPopupWindow(this, backPopupWindow,
					createBackView("放弃后您的订单信息将取消不作记录"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in initData.
		unregisterReceiver(orderPayReceiver);
	}

	public static final String WX_APPID = "YOUR_WX_APP_ID";

	/**
	 * Action string the WeChat pay broadcast must carry; OrderPayReceiver is registered for it in
	 * initData.
	 */
	public static final String OrderPayReceiver = "intent.action.orderPay";

	/**
	 * Request code that the Yinlian result is matched against in onActivityResult.
	 */
	private static final int YINLIAN = 10;

	private static final int FIRST = 0;

	private static final int SECOND = 1;

	private static final int THIRD = 2;

	private static final int FOURTH = 3;
	/**
	 * INVOICE_TYPE serves as both the request code and the result code that the invoice branch of
	 * onActivityResult requires.
	 */
	public static final int INVOICE_TYPE = 222;
	public static final int NEED_INVOICE = 11111;
	/**
	 * Translates the WeChat errCode broadcast under data into a ZhifubaoPayResult with Zhifubao
	 * status strings and posts it to mHandler, so both channels share one result path. A missing
	 * extra defaults to 0 and so takes the success path.
	 */
	public class OrderPayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int errCode = intent.getIntExtra("data", 0);
			Message msg = Message.obtain();
			msg.what = PayUtils.SDK_PAY_FLAG;
			ZhifubaoPayResult mZhifubaoPayResult = new ZhifubaoPayResult();
			// 微信支付结果：0 成功，-2 用户取消，其余为失败
			if (errCode == 0) {
				mZhifubaoPayResult.setResultStatus("9000");
			} else if (errCode == -2) {
				mZhifubaoPayResult.setResultStatus("6001");
			} else {
				mZhifubaoPayResult.setResultStatus("4000");
			}
			msg.obj = mZhifubaoPayResult;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Lists the nameList guests with a tick on nameSelect. Tapping a row fills the guest field
	 * chosen by nameJudge, dismisses the popup and refreshes that row's adapter. There is one
	 * instance per guest row, but all of them read the same nameList and nameSelect.
	 */
	class NameAdapter extends BaseAdapter {

		private class ViewHolder {
			// 外边整体元素
			public RelativeLayout relativeLayout;
			// 内容
			public TextView textView;
			// 是否选中
			public ImageView imageView;
		}

		@Override
		public int getCount() {
			// Until the history reply arrives, the count is zero and items are null.
			return nameList == null ? 0 : nameList.size();
		}

		@Override
		public Object getItem(int position) {
			return nameList == null ? null : nameList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return nameList == null ? 0 : position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// View-holder reuse: new rows inflate and tag their holder, and recycled rows read it
			// back.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_popupwindow_listview, null);
				mViewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
				mViewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
				mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			if (nameList != null) {
				final String name = nameList.get(position).guest;
				mViewHolder.textView.setText(name);
				if (nameSelect == position) {
					mViewHolder.imageView.setImageResource(R.mipmap.yes_blue);
				} else {
					mViewHolder.imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
				}
				final ViewHolder holder = mViewHolder;
				// The listener is set again on every bind, so a recycled row reports its current
				// position.
				mViewHolder.relativeLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						nameSelect = position;
						// Ticks the tapped row at once; other rows lose their tick only when a
						// refresh binds them again.
						holder.imageView.setImageResource(R.mipmap.yes_blue);
						namePopupWindow.dismiss();
						if (nameJudge == 0) {
							mNameEditList.get(0).setText(name);
							mNameAdapterList.get(0).notifyDataSetChanged();
						} else if (nameJudge == 1) {
							mNameEditList.get(1).setText(name);
							mNameAdapterList.get(1).notifyDataSetChanged();
						} else if (nameJudge == 2) {
							mNameEditList.get(2).setText(name);
							mNameAdapterList.get(2).notifyDataSetChanged();
						} else if (nameJudge == 3) {
							mNameEditList.get(3).setText(name);
							mNameAdapterList.get(3).notifyDataSetChanged();
						}
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Lists the three pay channels with their icons. The row index is stored in bankSelect, which
	 * decides the payChannelId and the SDK used after submit.
	 */
	class BankAdapter extends BaseAdapter {

		private class ViewHolder {
			// 外边整体元素
			public RelativeLayout relativeLayout;
			// 内容
			public TextView textView;
			// 是否选中
			public ImageView imageView;
		}

		@Override
		public int getCount() {
			return bankList == null ? 0 : bankList.size();
		}

		@Override
		public Object getItem(int position) {
			return bankList == null ? null : bankList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return bankList == null ? 0 : position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_popupwindow_listview, null);
				mViewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
				mViewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
				mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			if (bankSelect == position) {
				mViewHolder.imageView.setImageResource(R.mipmap.yes_blue);
			} else {
				mViewHolder.imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			mViewHolder.textView.setText(bankList.get(position));
			Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
			// Icons follow bankList order, so the two must stay aligned.
			if (position == 0) {
				drawable = getResources().getDrawable(R.mipmap.zhifubao_pay);
			} else if (position == 1) {
				drawable = getResources().getDrawable(R.mipmap.weixin_pay);
			} else if (position == 2) {
				drawable = getResources().getDrawable(R.mipmap.bank_pay);
			}
			// setCompoundDrawables needs explicit bounds, set here to the drawable's minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mViewHolder.textView.setCompoundDrawables(drawable, null, null, null);
			mViewHolder.textView.setCompoundDrawablePadding(18);
			final ViewHolder holder = mViewHolder;
			mViewHolder.relativeLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					bankSelect = position;
					holder.imageView.setImageResource(R.mipmap.yes_blue);
					// Rebinds all rows so the tick moves from the old channel to the new one.
					bankAdapter.notifyDataSetChanged();
					bankTextView.setText(bankList.get(position));
					bankPopupWindow.dismiss();
				}
			});
			return convertView;
		}
	}

	/**
	 * Lists the four room counts with a tick on roomSelect; picking one rebuilds the guest rows to
	 * match.
	 */
	class RoomAdapter extends BaseAdapter {

		private class ViewHolder {
			// 外边整体元素
			public RelativeLayout relativeLayout;
			// 内容
			public TextView textView;
			// 是否选中
			public ImageView imageView;
		}

		@Override
		public int getCount() {
			return roomList == null ? 0 : roomList.size();
		}

		@Override
		public Object getItem(int position) {
			return roomList == null ? null : roomList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return roomList == null ? 0 : position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_popupwindow_listview, null);
				mViewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
				mViewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
				mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			if (roomList != null) {
				mViewHolder.textView.setText(roomList.get(position));
				if (roomSelect == position) {
					mViewHolder.imageView.setImageResource(R.mipmap.yes_blue);
				} else {
					mViewHolder.imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
				}

				final ViewHolder holder = mViewHolder;
				mViewHolder.relativeLayout.setOnClickListener(new OnClickListener() {

					// Choosing a count resets the history tick, stores position as ROOM_NUM,
					// relabels the room field, recomputes the total and builds one guest row per
					// room. For example, position 2 gives ROOM_NUM 2, the price times 3 and rows 0
					// to 2. Typed names are discarded; only row 0 is prefilled again with the
					// user's name.
					@Override
					public void onClick(View v) {

						nameSelect = -1;
						roomSelect = position;
						ROOM_NUM = position;
						holder.imageView.setImageResource(R.mipmap.yes_blue);
						mRoomAdapter.notifyDataSetChanged();
						// The fourth option's label carries a note, so the field shows a bare 4间
						// instead.
						if (position == 3) {
							roomNumTextView.setText("4间");
						} else {
							roomNumTextView.setText(roomList.get(position));
						}
						mRoomPopupWindow.dismiss();
						// Uses the new ROOM_NUM; for example, a price of "250" with position 1
						// shows "500.0".
						totalPrice = "" + Double.parseDouble(mOrderBookingModel.totalPrice) * (ROOM_NUM + 1);
						totalPriceTextView.setText(getString(R.string.totalPrice, totalPrice));
						nameLayout.removeAllViews();
						// Both lists are emptied before addBookingNameView appends again, which
						// keeps each list index equal to its row index.
						mNameEditList.removeAll(mNameEditList);
						mNameAdapterList.removeAll(mNameAdapterList);
						for (int t = 0; t <= ROOM_NUM; t++) {

							addBookingNameView(t);
						}
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Holds the dialog views found in the popup layouts; titleTextView is only filled in for the
	 * layout that has a title.
	 */
	class DialogViewHolder {
		Button cancelBtn;
		Button confirmBtn;
		TextView contentTextView;
		TextView titleTextView;
	}
}
