/*
 * Runs the home search screen: it picks default check-in and check-out dates, asks the application
 * for a location fix to fill in the address, and builds a SearchMessageModel that the search
 * button hands to the map results screen. On each resume it does one of two things. If the shared
 * HTTP config holds an auth token, it fetches the user's info. Otherwise it logs in again from
 * stored credentials, and a successful login fans out into push binding, a version check and
 * fetches of user info, preference, orders and hot cities. Every network call is tagged with a
 * request code, and its reply comes back through onSuccess, onFail or onHttpFail, which branch on
 * that code and store results on the shared User.
 */
package com.evtelio.zbooking.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.NetWorkRequest;
import com.evtelio.zbooking.RequestModel.OrderListRequestModel;
import com.evtelio.zbooking.RequestModel.PageRequestModel;
import com.evtelio.zbooking.RequestModel.PushBindRequestModel;
import com.evtelio.zbooking.RequestModel.VersionUpdateResponseModel;
import com.evtelio.zbooking.ResponseModel.CityHotResponseModel;
import com.evtelio.zbooking.ResponseModel.CityResponseModel;
import com.evtelio.zbooking.ResponseModel.OrderListResponseModel;
import com.evtelio.zbooking.ResponseModel.PreferenceResponseModel;
import com.evtelio.zbooking.ResponseModel.SearchMessageModel;
import com.evtelio.zbooking.ResponseModel.UserInfoModel;
import com.evtelio.zbooking.application.MyApplication;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.http.UpdateDownLoad;
import com.evtelio.zbooking.parser.JsonParser;
import com.evtelio.zbooking.push.Utils;
import com.evtelio.zbooking.ui.Date.PickDateActivity;
import com.evtelio.zbooking.ui.home.SearchResultToMap;
import com.evtelio.zbooking.ui.personal.PersonalCenterActivity;
import com.evtelio.zbooking.ui.personal.preference.PreferencePriceActivity;
import com.evtelio.zbooking.ui.searchCity.ChooseCityActivity;
import com.evtelio.zbooking.user.NetUser;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.ObjectUtils;
import com.evtelio.zbooking.utils.PopupWindowUtils;
import com.evtelio.zbooking.utils.SharePreferenceUtils;
import com.evtelio.zbooking.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;

import net.nova123.lib.http.HttpConfig;
import net.nova123.lib.http.HttpRequestResult;

public class HomeActivity extends BaseActivity {

	private Button searchBtn;
	private ImageButton rightImg;
	private LinearLayout preferenceLayout;
	private TextView startDateTextView, endDateTextView;
	private TextView addressTextView, locationImg;
	private ProgressBar locationPb;
	private ImageButton preferenceImgBtn;
	private Date startDate, endDate;
	private Context mContext;
	private RelativeLayout addressLayout;
	private CheckBox preferenceCheckBox;
	private TextView preferenceTextView;
	/**
	 * Registered with the application on each location() call; its callback writes into
	 * mSearchMessageModel and the address view.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Used both as the request code for PickDateActivity and as the result code onActivityResult
	 * expects back; GET_ADDRESS works the same way for ChooseCityActivity.
	 */
	public static final int GET_DATE = 222;
	private static final int GET_ORDER_LIST = 555;
	private static final int HOT_CITY = 666;
	public static final int GET_ADDRESS = 333;
	/**
	 * Sent to PreferencePriceActivity under the data_1 extra when that screen is opened from here.
	 */
	public static final int HOMEACTIVITY = 666;
	private static final int GET_ALL_CITYS = 230;
	private static final int GET_USER_INFO = 111;
	private static final int PREFERENCE = 888; //偏好设置接口
	private static final int CHECK_VERSION = 11111;
	private static final int LOGIN = 111111;
	private static final int PUSH_BIND = 22222;
	private ThreadPoolExecutor mThreadPoolExecutor;
	/**
	 * Collects location and city data from the location callback or the city picker; the search
	 * button adds dates and preference values before passing it on.
	 */
	private SearchMessageModel mSearchMessageModel = new SearchMessageModel();
	private User mUser = User.getUser();
	private long mExitTime;
	/**
	 * Shared default HTTP config; an empty auth token in it is what makes onResume log in instead
	 * of only fetching user info.
	 */
	private HttpConfig mConfig = HttpConfig.getDefaultConfig();
	private NetWorkRequest mNetWorkRequest;
	private PageRequestModel mPageRequestModel;
	/**
	 * Credentials read by login(); the retries in onFail and onHttpFail reuse them.
	 */
	private NetUser netUser;
	/**
	 * Counts login retries after the first attempt; both failure handlers share it, allowing at
	 * most three retries.
	 */
	private int loginRetryCount = 0;
	private final UpdateDownLoad downLoad = new UpdateDownLoad();
	private PopupWindow mPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
		mContext = this;
		//百度推送, 绑定
		PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));
		// Views must be looked up before the click wiring and the date setup that use them.
		initView();
		initOnClick();
		initData();
		location();
		initEvent();
	}

	private void initEvent() {
		// This listener is attached after initData has already checked the box, so that first
		// check never sets fromPreference; the model keeps its own default until the user toggles
		// the box or searches, which reads the box.
		preferenceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					mSearchMessageModel.fromPreference = true;
				} else {
					mSearchMessageModel.fromPreference = false;
				}
				
			}
		});
	}

	//实时获取热门城市
	private void getHotCity() {
		// The request and paging objects live in fields and are reused, so each call overwrites
		// url, method and parameters before sending.
		if(mNetWorkRequest == null) {
			mNetWorkRequest = new NetWorkRequest();
		}
		if(mPageRequestModel == null) {
			mPageRequestModel = new PageRequestModel();
		}
		// Asks for the first page of twelve cities; the reply is parsed in onSuccess under
		// HOT_CITY.
		mPageRequestModel.pn = "1";
		mPageRequestModel.ps = "12";
		mNetWorkRequest.url = "zbooking/address/hotcities";
		mNetWorkRequest.method = ThreadPoolExecutor.GET;
		mNetWorkRequest.parmasStr = ObjectUtils.objectToUrlParam(mPageRequestModel);
		mThreadPoolExecutor.netWorkRequest(HOT_CITY, this, mNetWorkRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so user info, and with it the preference hint, is
		// refreshed after visiting other screens.
		getServerData();
	}

	private void login() {
		// Nothing is sent when no credentials are stored.
		netUser = SharePreferenceUtils.getUserInfo(mContext);
		if (netUser != null) {
			NetUser user = new NetUser();
			user.username = netUser.username;
			user.password = netUser.password;
			// The login request goes out with the old token removed; the retries depend on this
			// having been done once.
			mConfig.setAuth_token(null);
			mThreadPoolExecutor.login(LOGIN, user, this);
			// Reset after the request is issued; each failure that triggers a retry increments it.
			loginRetryCount = 0;
		}
	}

	private void initData() {
		// The calendar starts at now plus one day and keeps the current time of day.
		final Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 1);
		// When getAMorPM returns "0" the stay runs from today to tomorrow; otherwise it shifts one
		// day later, e.g. start tomorrow and end the day after.
		if (TimeUtils.getAMorPM().equals("0")) {
			startDate = new Date();
			endDate = new Date(calendar.getTimeInMillis());
		} else {
			//今日已过中午
			startDate = new Date(calendar.getTimeInMillis());
			calendar.add(Calendar.DATE, 1);
			endDate = new Date(calendar.getTimeInMillis());
		}
		setDateTextView();
		preferenceCheckBox.setChecked(true);
	}

	private void initOnClick() {
		rightImg.setOnClickListener(this);
		startDateTextView.setOnClickListener(this);
		endDateTextView.setOnClickListener(this);
		locationImg.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		preferenceLayout.setOnClickListener(this);
		preferenceImgBtn.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
	}

	private void initView() {
		rightImg = (ImageButton) findViewById(R.id.img_right);
		startDateTextView = (TextView) findViewById(R.id.text_startDate);
		endDateTextView = (TextView) findViewById(R.id.text_endDate);
		locationImg = (TextView) findViewById(R.id.img_location);
		addressTextView = (TextView) findViewById(R.id.text_address);
		searchBtn = (Button) findViewById(R.id.btn_search);
		preferenceImgBtn = (ImageButton) findViewById(R.id.imgBtn_preference);
		preferenceLayout = (LinearLayout) findViewById(R.id.linear_preference);
		preferenceTextView = (TextView) findViewById(R.id.tv_preference);
		preferenceCheckBox = (CheckBox) findViewById(R.id.cb_preference);
		locationPb = (ProgressBar) findViewById(R.id.pb_location);
		addressLayout = (RelativeLayout) findViewById(R.id.rl_address);
	}

	/**
	 * Each view shows the formatted date followed by a space and the weekday string.
	 */
	private void setDateTextView() {
		String startTime = TimeUtils.getTimeStrByFormat(this, startDate);
		String endTime = TimeUtils.getTimeStrByFormat(this, endDate);
		String startWeek = TimeUtils.getWeekStr(this, startDate);
		String endWeek = TimeUtils.getWeekStr(this, endDate);
		startDateTextView.setText(startTime + " " + startWeek);
		endDateTextView.setText(endTime + " " + endWeek);
	}

	/**
	 * Dispatches by comparing the clicked view with the fields set in initView; views that match
	 * none of them do nothing.
	 */
	public void onClick(View v) {
		if (v == rightImg) {
			Intent intent = new Intent(this, PersonalCenterActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.show_anim, R.anim.null_hide);
		} else if (v == startDateTextView || v == endDateTextView) {
			Intent intent = new Intent(this, PickDateActivity.class);
			// The picker receives the current range as epoch milliseconds and sends the new range
			// back under the same keys.
			intent.putExtra("data_1", startDate.getTime());
			intent.putExtra("data_2", endDate.getTime());
			startActivityForResult(intent, GET_DATE);
		} else if (v == locationImg) {
			// Shows the placeholder and the spinner until MyLocationListenner replaces them;
			// verification refuses the placeholder if no address arrives.
			addressTextView.setText(R.string.my_location);
			locationPb.setVisibility(View.VISIBLE);
			location();
		} else if (v == addressLayout) {
			//搜索城市地址
			Intent intent = new Intent(this, ChooseCityActivity.class);
			startActivityForResult(intent, GET_ADDRESS);
		} else if (v == searchBtn) {
			if (verification()) {
				mSearchMessageModel.startDate = startDate;
				mSearchMessageModel.endDate = endDate;
				PreferenceResponseModel model = mUser.getPreferenceResponseModel();
				if(model != null) {
					if(model.favorBed != null) {
						// favBedType must be a decimal integer string, since Integer.parseInt
						// throws NumberFormatException otherwise.
						mSearchMessageModel.preferenceBedType = Integer.parseInt(model.favorBed.favBedType);
					}
					if(model.favorPrice != null) {
						mSearchMessageModel.preferenceFavorPrice = model.favorPrice.avgPrice;
					}
				}
				mSearchMessageModel.fromPreference = preferenceCheckBox.isChecked();
				if(preferenceCheckBox.isChecked()) {
					// The hint is visible only when the server reported isSetFavor "0". The search
					// then goes ahead without preferences; the box stays checked, so a later search
					// uses them once they are set.
					if(preferenceTextView.getVisibility() == View.VISIBLE) {
						showToast("我的偏好未设置", false);
						mSearchMessageModel.fromPreference = false;
					}
				}
				Intent homeIntent = new Intent(this, SearchResultToMap.class);
				homeIntent.putExtra("data", mSearchMessageModel);
				startActivity(homeIntent);
			}
		} else if (preferenceLayout == v || preferenceImgBtn == v) {
			//偏好设置
			Intent intent = new Intent(HomeActivity.this, PreferencePriceActivity.class);
			intent.putExtra("data_1", HOMEACTIVITY);
			startActivity(intent);
			overridePendingTransition(R.anim.show_translatey_bottom, R.anim.null_hide);
		}
	}

	/**
	 * 获取推送绑定信息实体类
	 */
	private PushBindRequestModel getPushBindRequestModel(){
		// Fills the bind request from the Baidu push ids held on the shared User plus this app's
		// package name.
		PushBindRequestModel model = new PushBindRequestModel();
		model.baiduAppId = mUser.getAppId();
		model.baiduChannelId = mUser.getChannelId();
		model.baiduUserId = mUser.getBaiduUserId();
		model.deviceType = 3;
		model.packageName = mContext.getPackageName();
		return model;
	}

	private void initCheckVersion() {
		// The reply arrives in onSuccess under CHECK_VERSION, carrying the server's upgrade
		// decision.
		mThreadPoolExecutor.checkVersion(CHECK_VERSION, CommonUtils.getVersionCode(this), this);
		loginRetryCount = 0;
	}


	/**
	 * 创建版本更新视图
	 */
	private View createVersionUpdateView(final VersionUpdateResponseModel.ClientUpgrade model) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_update, null);
		TextView contextTextView = (TextView) view.findViewById(R.id.text_content);
		TextView versionNameTextView = (TextView) view.findViewById(R.id.text_versionName);
		Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
		Button updateBtn = (Button) view.findViewById(R.id.btn_update);
		if (model != null && model.upgrades != null) {
			// Upgrade notes are separated by "|" in the reply and each becomes its own line, e.g.
			// "a|b" shows as a, then b.
			contextTextView.setText(model.upgrades.replace("|", "\n"));
		}
		versionNameTextView.setText(getString(R.string.update_version, model.versionName));
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mPopupWindow is read at click time, after showPopupWindow3 has returned and the
				// window has been stored in the field.
				mPopupWindow.dismiss();
			}
		});
		updateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts the download through UpdateDownLoad, then closes the dialog.
				downLoad.updateVersion(model, HomeActivity.this);
				mPopupWindow.dismiss();
			}
		});
		return view;
	}

	@Override
	protected void onSuccess(int requestCode, Object obj) {
		// The waiting indicator is dismissed for every reply, whatever its code.
		dismissWaiting();
		if (requestCode == LOGIN) {
			//登录成功绑定推送信息
			mThreadPoolExecutor.pushBind(PUSH_BIND, getPushBindRequestModel(), this);
            //版本更新
            initCheckVersion();
			mThreadPoolExecutor.getUserInfo(GET_USER_INFO, this);
			mThreadPoolExecutor.getPreference(PREFERENCE, this);
			getOrderList();
			getHotCity();
		} else if (requestCode == CHECK_VERSION) {
			VersionUpdateResponseModel.ClientUpgrade model = ((VersionUpdateResponseModel) obj).clientUpgrade;
			// The dialog appears only when the server flags the version; otherwise nothing is
			// shown.
			if (model.isVersion) {
				mPopupWindow = PopupWindowUtils.showPopupWindow3(this, mPopupWindow, createVersionUpdateView(model));
			}
		} else if (requestCode == GET_ALL_CITYS) {
			//获得所有城市信息
			if (obj != null) {
				mUser.setCityResponseModel((CityResponseModel) obj);
			}

		} else if (requestCode == GET_USER_INFO) {
			//获取用户个人信息
			UserInfoModel userInfoModel = (UserInfoModel) obj;
			String userName = "";
			if (userInfoModel != null) {
				// Last name comes first with no separator, e.g. lastName "A" and firstName "B"
				// give "AB"; with one part empty the other is used, and with both empty the name
				// stays empty.
				if (TextUtils.isEmpty(userInfoModel.firstName) == false && TextUtils.isEmpty(userInfoModel.lastName) == false) {
					userName = userInfoModel.lastName + userInfoModel.firstName;
				} else if (TextUtils.isEmpty(userInfoModel.firstName) == false && TextUtils.isEmpty(userInfoModel.lastName) == true) {
					userName = userInfoModel.firstName;
				} else if (TextUtils.isEmpty(userInfoModel.lastName) == false && TextUtils.isEmpty(userInfoModel.firstName) == true) {
					userName = userInfoModel.lastName;
				}
			} else {
				// A reply without the account leaves the user as it was.
				return;
			}

            mUser.setHeadImg(userInfoModel.headImg);
			mUser.setAccount(userInfoModel.email);
			mUser.setUsername(userName);
			mUser.setPhone(userInfoModel.phone);
            // phoneVerify must parse as an integer, or Integer.parseInt throws.
            mUser.setPhoneVerify(Integer.parseInt(userInfoModel.phoneVerify));
            mUser.setFirstName(userInfoModel.firstName);
            mUser.setLastName(userInfoModel.lastName);
			//判断偏好是否设置
			//0表示未设置
			mUser.setIsSetFavor(userInfoModel.isSetFavor);
			// The hint's visibility is what the search button checks later to decide whether
			// preferences can be used.
			if("0".equals(mUser.getIsSetFavor())) {
				preferenceTextView.setVisibility(View.VISIBLE);
			} else {
				preferenceTextView.setVisibility(View.GONE);
			}
		} else if (requestCode == GET_ORDER_LIST) {
			mUser.setOrderListResponseModel((OrderListResponseModel) obj);
		} else if(requestCode == HOT_CITY) {
			// Unlike the other replies, this one arrives as a raw HttpRequestResult and is parsed
			// here, then kept both on User and in shared preferences.
			CityHotResponseModel mCityHotResponseModel = JsonParser.parseModel(((HttpRequestResult) obj).getResponse(), CityHotResponseModel.class);
			mUser.setCityHotResponseModel(mCityHotResponseModel);
			SharePreferenceUtils.saveHotCity(mContext, mCityHotResponseModel);
		} else if(requestCode == PREFERENCE) {
			mUser.setPreferenceResponseModel((PreferenceResponseModel) obj);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The range is replaced only when the picker answers with GET_DATE and both values are
		// non-zero, since getLongExtra returns 0 for a missing extra.
		if (requestCode == GET_DATE) {
			if (resultCode == GET_DATE) {
				long longStartDate = data.getLongExtra("data_1", 0);
				long longEndDate = data.getLongExtra("data_2", 0);
				if (longStartDate != 0 && longEndDate != 0) {
					startDate = new Date(longStartDate);
					endDate = new Date(longEndDate);
					setDateTextView();
				}
			}
		} else if (requestCode == GET_ADDRESS) {
			if (resultCode == GET_ADDRESS) {
				// The whole search model is replaced here, so the location fields and the
				// fromPreference value set by the checkbox listener are dropped in favour of what
				// the city picker returned, until the search reads the box again.
				mSearchMessageModel = (SearchMessageModel) data.getSerializableExtra("data_1");
				addressTextView.setText(mSearchMessageModel.address);
			}
		}
	}

	//登陆接口3次尝试登陆
	@Override
	protected void onFail(int requestCode, int result, Object obj) {
		// Trace: the first attempt fails with the count at 0, so a retry goes out and the count
		// becomes 1; this repeats until it reaches 3, and the fourth failure falls through to the
		// base handler.
		if (requestCode == LOGIN && loginRetryCount < 3) {
			//第一次登陆已经清除了auth-token，因此此处无需重复清除
			if (netUser != null) {
				NetUser user = new NetUser();
				user.username = netUser.username;
				user.password = netUser.password;
				mThreadPoolExecutor.login(LOGIN, user, this);
				loginRetryCount++;
			}
		} else {
			super.onFail(requestCode, result, obj);
		}
	}

	//登陆接口3次尝试登陆
	@Override
	protected void onHttpFail(int requestCode, int result, String msg) {
		// Shares the counter with onFail, so the two kinds of failure together allow three
		// retries.
		if (requestCode == LOGIN && loginRetryCount < 3) {
			//第一次登陆已经清除了auth-token，因此此处无需重复清除
			if (netUser != null) {
				NetUser user = new NetUser();
				user.username = netUser.username;
				user.password = netUser.password;
				mThreadPoolExecutor.login(LOGIN, user, this);
				loginRetryCount++;
			}
		} else {
			super.onHttpFail(requestCode, result, msg);
		}
	}

	private void getOrderList() {
		OrderListRequestModel mOrderListModel = new OrderListRequestModel();
		// Fetches the first page of ten orders; the reply is stored on User under GET_ORDER_LIST.
		mOrderListModel.pn = 1;
		mOrderListModel.ps = 10;
		mThreadPoolExecutor.orderList(GET_ORDER_LIST, mOrderListModel, this);
	}

	private void getServerData() {
		// Each branch leads back to onSuccess; the login branch then requests user info as part of
		// its fan-out.
		if (TextUtils.isEmpty(mConfig.getAuth_token()) == false) {
			mThreadPoolExecutor.getUserInfo(GET_USER_INFO, this);
		} else {
			login();
		}
	}

	/**
	 * 申请定位
	 */
	private void location() {
		// The application owns the location client; this call only hands it the listener to report
		// back to.
		MyApplication application = (MyApplication) getApplication();
		application.getAsyncLocation(myListener);
	}

	/**
	 * 百度定位监听回调
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result leaves the spinner showing and the address unchanged.
			if (location == null) {
				return;
			}
			// The spinner is hidden for any non-null result, including a failed fix.
			locationPb.setVisibility(View.GONE);
			if (location != null && location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
				Log.e("...", "..." + "==" + location.getDistrict() + "..." + "==" + location.getFloor() + "..." + "==" + location.getStreet() + "..." + "=="
						+ location.getStreetNumber() + location.getAddrStr());
				String address = "";
				// District, street and street number are joined without separators, e.g. "X
				// District", "Y Road" and "5" give "X DistrictY Road5".
				if(TextUtils.isEmpty(location.getDistrict()) == false) {
					address += location.getDistrict();
				}
				if(TextUtils.isEmpty(location.getStreet()) == false) {
					address += location.getStreet();
				}
				if(TextUtils.isEmpty(location.getStreetNumber()) == false) {
					address += location.getStreetNumber();
				}
				// With no parts at all the placeholder is kept, which verification later rejects.
				if(TextUtils.isEmpty(address)) {
					addressTextView.setText(R.string.my_location);
				} else {
					addressTextView.setText(address);
				}
				// The search model takes whatever the view now shows, so the placeholder can
				// become its address.
				mSearchMessageModel.address = addressTextView.getText().toString();
				mSearchMessageModel.longitude = location.getLongitude();
				mSearchMessageModel.latitude = location.getLatitude();
				mSearchMessageModel.city = location.getCity();
				// Flags the model as coming from this location fix.
				mSearchMessageModel.isMeLocation = true;
			} else {
				showToast("定位失败", false);
			}
		}

	}

	/**
	 * 点击搜索按钮校验输入是否合法
	 */
	private boolean verification() {
		// Returns true only when the address view holds real text: an empty view fails with a
		// toast, and the my_location placeholder is cleared and a prompt is shown.
		boolean isSend = false;
		if (TextUtils.isEmpty(addressTextView.getText().toString())) {
			showToast(R.string.isEmpty_address, false);
		} else if (getString(R.string.my_location).equals(addressTextView.getText().toString())) {
			addressTextView.setText("");
			showToast("输入" + getString(R.string.hint_address), false);
		} else {
			isSend = true;
		}
		return isSend;
	}

	/**
	 * 点击两次退出程序
	 */
	@Override
	public void onBackPressed() {
		// mExitTime starts at 0, so the first press always shows the toast; a second press within
		// 1200 ms passes to the default handling, which closes the screen.
		if (System.currentTimeMillis() - mExitTime > 1200) {
			showToast(R.string.exit, false);
			mExitTime = System.currentTimeMillis();
		} else {
			super.onBackPressed();
		}
	}
}
