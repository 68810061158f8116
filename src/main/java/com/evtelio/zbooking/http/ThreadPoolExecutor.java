/*
 * Runs the app's server calls off the caller's thread. Each request method wraps one
 * RequestManager call in a Runnable, queues it on a fixed pool of THREAD_NUMBER threads, and
 * returns as soon as the task is queued. Inside the task, the raw HttpRequestResult goes to
 * MessageChecker.onCheck along with the request code and callback. Only when that check returns
 * true is the response parsed through JsonParser or fastjson and passed to callBack.onSucceed,
 * still on the pool thread. The single shared instance comes from getINSTANCE, and netWorkRequest
 * is the one path that skips RequestManager and drives the cookie-enabled HttpExecutor directly.
 */
package com.evtelio.zbooking.http;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.evtelio.zbooking.RequestModel.CommentRequestModel;
import com.evtelio.zbooking.RequestModel.HotelDetailRequestModel;
import com.evtelio.zbooking.RequestModel.MoneyExplainRequestModel;
import com.evtelio.zbooking.RequestModel.NetWorkRequest;
import com.evtelio.zbooking.RequestModel.OrderConfirmRequestModel;
import com.evtelio.zbooking.RequestModel.OrderListRequestModel;
import com.evtelio.zbooking.RequestModel.PersonalMessageRequestModel;
import com.evtelio.zbooking.RequestModel.PushBindRequestModel;
import com.evtelio.zbooking.RequestModel.RegisterRequestModel;
import com.evtelio.zbooking.RequestModel.SearchHotelRequestModel;
import com.evtelio.zbooking.RequestModel.UserExperienceRequestModel;
import com.evtelio.zbooking.RequestModel.VersionUpdateResponseModel;
import com.evtelio.zbooking.ResponseModel.CityModel;
import com.evtelio.zbooking.ResponseModel.CityResponseModel;
import com.evtelio.zbooking.ResponseModel.CityTimeModel;
import com.evtelio.zbooking.ResponseModel.HotelDetailModel;
import com.evtelio.zbooking.ResponseModel.HotelProfileModel;
import com.evtelio.zbooking.ResponseModel.InvoiceModel;
import com.evtelio.zbooking.ResponseModel.InvoiceResponseModel;
import com.evtelio.zbooking.ResponseModel.LoginJudgeResponseModel;
import com.evtelio.zbooking.ResponseModel.OrderDetailResponseModel;
import com.evtelio.zbooking.ResponseModel.OrderListResponseModel;
import com.evtelio.zbooking.ResponseModel.OrderResponseModel;
import com.evtelio.zbooking.ResponseModel.PreferenceModel;
import com.evtelio.zbooking.ResponseModel.PreferenceResponseModel;
import com.evtelio.zbooking.ResponseModel.RecommendResponseModel;
import com.evtelio.zbooking.ResponseModel.RegisterResponseModel;
import com.evtelio.zbooking.ResponseModel.UserInfoModel;
import com.evtelio.zbooking.ResponseModel.UserInfoResponseModel;
import com.evtelio.zbooking.application.MyApplication;
import com.evtelio.zbooking.check.MessageChecker;
import com.evtelio.zbooking.parser.JsonParser;
import com.evtelio.zbooking.user.NetUser;
import com.evtelio.zbooking.utils.SharePreferenceUtils;
import com.evtelio.zbooking.utils.TimeUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.nova123.lib.http.HttpConfig;
import net.nova123.lib.http.HttpExecutor;
import net.nova123.lib.http.HttpRequestResult;

/**
 * Callers reach the class only through getINSTANCE because the constructor is private. The request
 * code each caller passes is echoed back unchanged in onSucceed, so one callback can tell several
 * requests apart.
 */
public class ThreadPoolExecutor {
	private static final String TAG = "ThreadPoolExecutor";
	/**
	 * Holds the lazily built single instance; it stays null until the first getINSTANCE call and
	 * nothing here resets it.
	 */
	private static ThreadPoolExecutor mThreadPoolExecutor;
	/**
	 * Millisecond time of the last email code send. Starting at 0 makes the elapsed time in
	 * sendEmailCode the whole epoch, so the first request on a new instance passes the cooldown
	 * check.
	 */
	private long emailTime = 0;
	/**
	 * Same role as emailTime but for SMS codes. The two cooldowns run independently, and every
	 * phone number shares this one timestamp.
	 */
	private long phoneTime = 0;
	// final的域在fork线程前就要赋值
	private final Executor mExecutor;
	/**
	 * 里面直接与服务器交互
	 */
	private final RequestManager mManager;
	/**
	 * Decides from each HttpRequestResult whether the success path runs; it also receives the
	 * request code and callback for every request.
	 */
	private final MessageChecker mChecker;
	/**
	 * Used only by netWorkRequest; every named request method goes through mManager instead.
	 */
	private HttpExecutor httpExecutor;

	/**
	 * Builds all collaborators once. Because the instance is shared, the pool and the
	 * cookie-enabled executor are reused by every later request, and nothing here shuts the pool
	 * down.
	 */
	private ThreadPoolExecutor() {
		// The pool holds THREAD_NUMBER (5) threads, so a sixth request queued while five are still
		// running waits until one of them finishes.
		mExecutor = Executors.newFixedThreadPool(THREAD_NUMBER);
		mManager = new RequestManager();
		mChecker = new MessageChecker();
		// 让它自动处理cookie
		HttpConfig config = HttpConfig.getDefaultConfig();
		// One HttpExecutor serves every netWorkRequest call, so cookies it keeps from one response
		// are available to the next request made through it.
		config.setEnableCookies(true);
		httpExecutor = new HttpExecutor(config);
	}

	/**
	 * Returns the one instance, building it on the first call; the error-level log line marks each
	 * time a new instance is created.
	 */
	public static ThreadPoolExecutor getINSTANCE() {
		if (null == mThreadPoolExecutor) {

			Log.e("...", "生成新的http对象...");
			mThreadPoolExecutor = new ThreadPoolExecutor();
		}
		return mThreadPoolExecutor;
	}

	/**
	 * Sends the NetUser through RequestManager.login and hands the unparsed response string to
	 * onSucceed, leaving any parsing to the caller.
	 */
	public void login(final int requestCode, final NetUser user,
			final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				HttpRequestResult result = mManager.login(user);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					callBack.onSucceed(requestCode, result.getResponse());
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 检测邮箱是否已注册
	 * 
	 * @param requestCode
	 * @param email
	 * @param callBack
	 */
	public void checkEmail(final int requestCode, final String email,
			final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				HttpRequestResult result = mManager.checkEmail(email);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					// The callback gets the int that JsonParser.getCheckResult extracts from the
					// body, not a string or a model.
					int checkResult = JsonParser.getCheckResult(result
							.getResponse());
					callBack.onSucceed(requestCode, checkResult);
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 发送邮箱验证码
	 * 
	 * @param requestCode
	 * @param email
	 * @param callBack
	 */
	public void sendEmailCode(final int requestCode, final String email,
			final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// Elapsed time is counted in whole seconds by integer division. A send 60.9 s ago
				// gives 60, which still counts as inside the window, so a new code goes out only
				// after at least 61 full seconds.
				long cur = System.currentTimeMillis();
				// emailTime is one field for the whole instance, so a request for a different
				// address inside the window is also held back.
				if ((cur - emailTime) / 1000 > 60) {
					// The timestamp moves before the request is made, so a send that then fails
					// onCheck still starts a new wait.
					emailTime = cur;
					HttpRequestResult result = mManager.sendEmailCode(email);
					if (mChecker.onCheck(requestCode, callBack, result)) {
						// A fresh send reports "60" so the caller can start its countdown from the
						// full window.
						callBack.onSucceed(requestCode, "60");
					}
				} else {

					// Inside the window no request is made, and the caller gets the seconds left
					// instead. For example, 15.5 s after the last send, 15500 / 1000 = 15 and the
					// callback receives "45"; at 60.9 s it receives "0".
					String time = "" + (60 - (cur - emailTime) / 1000);
					callBack.onSucceed(requestCode, time);
				}

			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 注册接口
	 * 
	 * @param requestCode
	 * @param model
	 * @param callBack
	 */
	public void register(final int requestCode,
			final RegisterRequestModel model, final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				HttpRequestResult result = mManager.register(model);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					// Parsed into RegisterResponseModel, so the caller gets the server's
					// registration data rather than the fixed "success" string used by methods
					// that ignore the body.
					RegisterResponseModel checkResult = JsonParser
							.getRegisterResponse(result.getResponse());
					callBack.onSucceed(requestCode, checkResult);
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 检测邮箱验证码
	 * 
	 * @param requestCode
	 * @param model
	 * @param callBack
	 */
	public void checkEmailCode(final int requestCode,
			final RegisterRequestModel model, final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// The body is not read; reaching onSucceed only means onCheck accepted the result,
				// and the callback receives "success".
				HttpRequestResult result = mManager.checkEmailCode(model);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					callBack.onSucceed(requestCode, "success");
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * Sends the RegisterRequestModel to RequestManager.forgetPassword and, like checkEmailCode,
	 * reports only "success" once onCheck passes.
	 */
	public void forgerPassword(final int requestCode,
			final RegisterRequestModel model, final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				HttpRequestResult result = mManager.forgetPassword(model);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					callBack.onSucceed(requestCode, "success");
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 根据分类查询偏好
	 * 
	 * @param requestCode
	 * @param type
	 * @param callBack
	 */
	public void getPreference(final int requestCode, final int type,
			final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// This overload forwards the int type to RequestManager.getPreference. The
				// one-argument overload below calls it with no arguments, and both parse into
				// PreferenceResponseModel.
				HttpRequestResult result = mManager.getPreference(type);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					PreferenceResponseModel model = JsonParser
							.getPreferenceResponse(result.getResponse());
					callBack.onSucceed(requestCode, model);
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 初始化获取偏好
	 * 
	 * @param requestCode
	 * @param callBack
	 */
	public void getPreference(final int requestCode,
			final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				HttpRequestResult result = mManager.getPreference();
				if (mChecker.onCheck(requestCode, callBack, result)) {
					PreferenceResponseModel model = JsonParser
							.getPreferenceResponse(result.getResponse());
					callBack.onSucceed(requestCode, model);
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 保存偏好 （价格）
	 * 
	 * @param requestCode
	 * @param avgPrice
	 * @param callBack
	 */
	public void setPreferencePrice(final int requestCode,
			final String avgPrice, final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// The price travels as a string; the hotel-type and service setters below pass
				// PreferenceModel lists instead, and all of them report "success".
				HttpRequestResult result = mManager.setPreferencePrice(avgPrice);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					callBack.onSucceed(requestCode, "success");
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 保存偏好 （酒店类型）
	 * 
	 * @param requestCode
	 * @param list
	 * @param callBack
	 */
	public void setPreferenceHotel(final int requestCode,
			final List<PreferenceModel> list, final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				HttpRequestResult result = mManager.setPreferenceHotel(list);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					callBack.onSucceed(requestCode, "success");
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 保存偏好 （特殊服务）
	 * 
	 * @param requestCode
	 * @param list
	 * @param callBack
	 */
	public void setPreferenceService(final int requestCode,
			final List<PreferenceModel> list, final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				HttpRequestResult result = mManager.setPreferenceService(list);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					callBack.onSucceed(requestCode, "success");
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 调用批量修改指定类型偏好
	 * 
	 * @param requestCode
	 * @param preference
	 * @param callBack
	 */
	public void setPreference(final int requestCode, final String preference,
			final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// Sends the whole preference as one prebuilt string. Building that string in the
				// form the server expects is the caller's job.
				HttpRequestResult result = mManager.setPreference(preference);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					callBack.onSucceed(requestCode, "success");
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 修改个人信息
	 * 
	 * @param requestCode
	 * @param model
	 * @param callBack
	 */
	public void updatePersonalMessage(final int requestCode,
			final PersonalMessageRequestModel model,
			final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// Only the acceptance of the update is reported; the server's reply body is not
				// parsed.
				HttpRequestResult result = mManager.updatePersonalMessage(model);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					callBack.onSucceed(requestCode, "success");
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 获取发票列表
	 * 
	 * @param requestCode
	 * @param callBack
	 */
	public void getInvoiceList(final int requestCode,
			final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				HttpRequestResult result = mManager.getInvoiceList();
				if (mChecker.onCheck(requestCode, callBack, result)) {
					// Parsed with the generic JsonParser.parseModel; sendType below reuses the
					// same InvoiceResponseModel type for its reply.
					InvoiceResponseModel model = JsonParser.parseModel(
							result.getResponse(), InvoiceResponseModel.class);
					callBack.onSucceed(requestCode, model);
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 删除发票
	 * 
	 * @param requestCode
	 * @param id
	 * @param callBack
	 */
	public void deleteInvoice(final int requestCode, final String id,
			final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				HttpRequestResult result = mManager.deleteInvoice(id);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					callBack.onSucceed(requestCode, "success");
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 查询寄送类型
	 * 
	 * @param requestCode
	 * @param callBack
	 */
	public void sendType(final int requestCode, final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				HttpRequestResult result = mManager.sendType();
				if (mChecker.onCheck(requestCode, callBack, result)) {
					// The delivery-type reply is parsed as an InvoiceResponseModel too, so callers
					// read it through that model's fields.
					InvoiceResponseModel model = JsonParser.parseModel(
							result.getResponse(), InvoiceResponseModel.class);
					callBack.onSucceed(requestCode, model);
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 修改发票
	 * 
	 * @param requestCode
	 * @param model
	 * @param callBack
	 */
	public void updateInvoice(final int requestCode,
			final InvoiceModel model, final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				HttpRequestResult result = mManager.updateInvoice(model);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					callBack.onSucceed(requestCode, "success");
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 查询省/市
	 * 
	 * @param requestCode
	 * @param type
	 * @param id
	 * @param callBack
	 */
	public void getCityList(final int requestCode, final int type,
			final String id, final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// type and id go straight to RequestManager.getCity. The body is parsed as a JSON
				// array into a list of CityModel rather than a single model.
				HttpRequestResult result = mManager.getCity(type, id);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					List<CityModel> list = JsonParser.parseList(
							result.getResponse(), CityModel.class);
					callBack.onSucceed(requestCode, list);
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 添加发票
	 * 
	 * @param requestCode
	 * @param model
	 * @param callBack
	 */
	public void addInvoice(final int requestCode, final InvoiceModel model,
			final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				HttpRequestResult result = mManager.addInvoice(model);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					// This success path hands back an empty string rather than "success", so
					// callers must not test for that word here.
					callBack.onSucceed(requestCode, "");
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 登陆判断
	 * 
	 * @param requestCode
	 * @param callBack
	 */
	public void loginjudge(final int requestCode,
			final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				HttpRequestResult result = mManager.loginJudge();
				if (mChecker.onCheck(requestCode, callBack, result)) {
					LoginJudgeResponseModel model = JsonParser.parseModel(
							result.getResponse(),
							LoginJudgeResponseModel.class);
					callBack.onSucceed(requestCode, model);
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param requestCode
	 * @param callBack
	 */
	public void getUserInfo(final int requestCode,
			final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				HttpRequestResult result = mManager.getUserInfo();
				if (mChecker.onCheck(requestCode, callBack, result)) {
					UserInfoResponseModel userInfoResponseModel = JsonParser
							.parseModel(result.getResponse(),
									UserInfoResponseModel.class);

					UserInfoModel model;
					// A null parse result falls back to a new empty UserInfoModel. Otherwise the
					// wrapper's userAccount field is passed through as it is, so the caller
					// receives whatever that field holds.
					if (userInfoResponseModel != null) {
						model = userInfoResponseModel.userAccount;
					} else
						model = new UserInfoModel();

					callBack.onSucceed(requestCode, model);
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 意见反馈
	 * 
	 * @param requestCode
	 * @param content
	 * @param terminalType
	 * @param callBack
	 */
	public void feedback(final int requestCode, final String content,
			final String terminalType, final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// Forwards content and terminalType unchanged; as with addInvoice, success is
				// reported with an empty string.
				HttpRequestResult result = mManager.feedback(content, terminalType);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					callBack.onSucceed(requestCode, "");
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 首页热门城市
	 * 
	 * @param requestCode
	 * @param callBack
	 */
	public void getHotCity(final int requestCode,
			final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				HttpRequestResult result = mManager.getHotCity();
				if (mChecker.onCheck(requestCode, callBack, result)) {
					// The raw body is cached through SharePreferenceUtils together with today's
					// date from TimeUtils.getTimeByFormatYMD. This happens before parsing, so the
					// stored copy is written whenever onCheck passes.
					CityTimeModel mCityTimeModel = new CityTimeModel();
					mCityTimeModel.setTime(TimeUtils
							.getTimeByFormatYMD(new Date()));
					mCityTimeModel.setCityString(result.getResponse());
					SharePreferenceUtils.saveCity(MyApplication.mContext,
							mCityTimeModel);
					// The same body is then parsed into CityResponseModel for the callback; the
					// cached copy keeps the unparsed text.
					CityResponseModel list = JsonParser.parseModel(
							result.getResponse(), CityResponseModel.class);
					callBack.onSucceed(requestCode, list);
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 查询酒店列表
	 * 
	 * @param requestCode
	 * @param callBack
	 * @param param
	 */
	public void searchHotel(final int requestCode,
			final ServiceCallBack callBack,
			final SearchHotelRequestModel param) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				HttpRequestResult result = mManager.searchHotel(param);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					// The hotel list comes back as a JSON array parsed element by element into
					// HotelProfileModel.
					List<HotelProfileModel> list = JsonParser.parseList(
							result.getResponse(), HotelProfileModel.class);
					callBack.onSucceed(requestCode, list);
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 获取酒店详情
	 * 
	 * @param requestCode
	 * @param callBack
	 * @param param
	 */
	public void getHotelDetail(final int requestCode,
			final ServiceCallBack callBack,
			final HotelDetailRequestModel param) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				HttpRequestResult result = mManager.getHotelDetail(param);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					HotelDetailModel hotelDetailModel = JsonParser.parseModel(
							result.getResponse(), HotelDetailModel.class);
					callBack.onSucceed(requestCode, hotelDetailModel);
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 获取历史联系人
	 * 
	 * @param requestCode
	 * @param callBack
	 */
	public void getHistoryPerson(final int requestCode,
			final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				HttpRequestResult result = mManager.getHistoryPerson();
				if (mChecker.onCheck(requestCode, callBack, result)) {
					// fastjson is called directly here to turn a JSON array of strings into a
					// List<String>, bypassing JsonParser.
					List<String> list = JSON.parseArray(result.getResponse(),
							String.class);
					callBack.onSucceed(requestCode, list);
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 检测电话是否是用户
	 * 
	 * @param requestCode
	 * @param phone
	 * @param code
	 * @param callBack
	 */
	public void checkPhone(final int requestCode, final String phone,
			final String code, final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// phone and code are sent together, and only the fixed "success" string is
				// reported back.
				HttpRequestResult result = mManager.checkPhone(phone, code);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					callBack.onSucceed(requestCode, "success");
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 发送短信验证码
	 * 
	 * @param requestCode
	 * @param phone
	 * @param callBack
	 */
	public void sendPhoneCode(final int requestCode, final String phone,
			final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// Same cooldown logic as sendEmailCode but kept in phoneTime. For example, 30 s
				// after the last SMS, 30000 / 1000 = 30, so no SMS is sent and the caller gets
				// "30".
				long cur = System.currentTimeMillis();
				if ((cur - phoneTime) / 1000 > 60) {
					// As with email, the timestamp is updated before the request, so a failed send
					// still blocks the next 60 seconds.
					phoneTime = cur;
					HttpRequestResult result = mManager.sendPhoneCode(phone);
					if (mChecker.onCheck(requestCode, callBack, result)) {
						callBack.onSucceed(requestCode, "60");
					}
				} else {

					String time = "" + (60 - (cur - phoneTime) / 1000);
					callBack.onSucceed(requestCode, time);
				}

			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 提交
	 * 
	 * @param requestCode
	 * @param model
	 * @param callBack
	 */
	public void orderSure(final int requestCode,
			final OrderConfirmRequestModel model,
			final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				HttpRequestResult result = mManager.orderSure(model);
				if (mChecker.onCheck(requestCode, callBack, result)) {

					// This local model shadows the request parameter, which mManager.orderSure has
					// already used; from here on, model means the parsed OrderResponseModel.
					OrderResponseModel model = JsonParser.parseModel(
							result.getResponse(), OrderResponseModel.class);
					callBack.onSucceed(requestCode, model);
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 提交
	 * 
	 * @param requestCode
	 * @param model
	 * @param callBack
	 */
	public void moneyExplain(final int requestCode,
			final MoneyExplainRequestModel model, final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// The MoneyExplainRequestModel is sent as is, and only acceptance is reported.
				HttpRequestResult result = mManager.moneyExplain(model);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					callBack.onSucceed(requestCode, "success");
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * @param requestCode
	 * @param model
	 * @param callBack
	 */
	public void orderList(final int requestCode,
			final OrderListRequestModel model, final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				HttpRequestResult result = mManager.orderList(model);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					// The local model again shadows the OrderListRequestModel parameter after
					// RequestManager.orderList has consumed it.
					OrderListResponseModel model = JsonParser.parseModel(
							result.getResponse(), OrderListResponseModel.class);
					callBack.onSucceed(requestCode, model);
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 获取订单详情
	 * 
	 * @param requestCode
	 * @param id
	 * @param callBack
	 */
	public void orderDetail(final int requestCode, final String id,
			final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				HttpRequestResult result = mManager.orderDetail(id);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					// The order id is sent as a string, and the full reply is parsed into
					// OrderDetailResponseModel.
					OrderDetailResponseModel model = JsonParser.parseModel(
							result.getResponse(),
							OrderDetailResponseModel.class);
					callBack.onSucceed(requestCode, model);
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * @param requestCode
	 * @param id
	 * @param callBack
	 */
	public void orderCancel(final int requestCode, final String id,
			final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// Cancels by order id; the reply body is not read.
				HttpRequestResult result = mManager.orderCancel(id);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					callBack.onSucceed(requestCode, "success");
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * @param requestCode
	 * @param id
	 * @param needinvoice
	 * @param callBack
	 */
	public void needInvoice(final int requestCode, final String id,
			final String needinvoice, final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// needinvoice is sent as a string alongside the order id, and the caller gets only
				// "success".
				HttpRequestResult result = mManager.needInvoice(id, needinvoice);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					callBack.onSucceed(requestCode, "success");
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * @param requestCode
	 * @param model
	 * @param callBack
	 */
	public void comment(final int requestCode,
			final CommentRequestModel model, final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// Posts the CommentRequestModel; acceptance is reported with "success".
				HttpRequestResult result = mManager.comment(model);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					callBack.onSucceed(requestCode, "success");
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * @param requestCode
	 * @param cityName
	 * @param callBack
	 */
	public void recommendCity(final int requestCode, final String cityName,
			final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// The city name is forwarded unchanged, and the reply is parsed into
				// RecommendResponseModel.
				HttpRequestResult result = mManager.recommendCity(cityName);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					RecommendResponseModel model = JsonParser.parseModel(
							result.getResponse(),
							RecommendResponseModel.class);
					callBack.onSucceed(requestCode, model);
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * @param requestCode
	 * @param code
	 * @param callBack
	 */
	public void checkVersion(final int requestCode, final int code,
			final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// The int code goes to RequestManager.checkVersion, and the reply is parsed into
				// VersionUpdateResponseModel.
				HttpRequestResult result = mManager.checkVersion(code);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					VersionUpdateResponseModel model = JsonParser.parseModel(
							result.getResponse(),
							VersionUpdateResponseModel.class);
					callBack.onSucceed(requestCode, model);
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * @param requestCode
	 * @param model
	 * @param callBack
	 */
	public void orderSureAgain(final int requestCode,
			final OrderConfirmRequestModel model,
			final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// Follows orderSure step by step but calls RequestManager.orderSureAgain; the
				// parsed OrderResponseModel again shadows the parameter.
				HttpRequestResult result = mManager.orderSureAgain(model);
				if (mChecker.onCheck(requestCode, callBack, result)) {

					OrderResponseModel model = JsonParser.parseModel(
							result.getResponse(), OrderResponseModel.class);
					callBack.onSucceed(requestCode, model);
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * Push绑定
	 * 
	 * @param requestCode
	 * @param model
	 * @param callBack
	 */
	public void pushBind(final int requestCode,
			final PushBindRequestModel model, final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// The PushBindRequestModel is sent as is, and only acceptance is reported.
				HttpRequestResult result = mManager.pushBind(model);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					callBack.onSucceed(requestCode, "success");
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 用户体验
	 * 
	 * @param requestCode
	 * @param model
	 * @param callBack
	 */
	public void userExperience(final int requestCode,
			final List<UserExperienceRequestModel> model,
			final ServiceCallBack callBack) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				// The whole list of UserExperienceRequestModel entries goes to RequestManager in
				// one call.
				HttpRequestResult result = mManager.userExperience(model);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					callBack.onSucceed(requestCode, "success");
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * 通用网络请求，非POST的一律按GET处理
	 * 
	 * @param requestCode
	 * @param callBack
	 * @param netWorkRequest
	 */
	public void netWorkRequest(final int requestCode,
			final ServiceCallBack callBack, final NetWorkRequest netWorkRequest) {
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				HttpRequestResult result;
				// The stored url is passed through RequestUrl.addHostAddress first, and every
				// branch below sends to the resulting address.
				String url = RequestUrl.addHostAddress(netWorkRequest.url);
				// Only a method equal to POST takes this branch; GET or any other value falls
				// through to the GET branches.
				if (POST == netWorkRequest.method) {
					// JSON_TYPE posts parmasStr as the body. FORM_TYPE and any other type post
					// parmasMap instead.
					if (JSON_TYPE == netWorkRequest.type) {
						result = httpExecutor.executeHttpPost(url,
								netWorkRequest.parmasStr);
					} else {
						result = httpExecutor.executeHttpPost(url,
								netWorkRequest.parmasMap);
					}
				} else if (!TextUtils.isEmpty(netWorkRequest.parmasStr)) {
					result = httpExecutor.executeHttpGet(url
							+ netWorkRequest.parmasStr);
				} else
					result = httpExecutor.executeHttpGet(url);
				if (mChecker.onCheck(requestCode, callBack, result)) {
					// Unlike the named methods, this hands back the whole HttpRequestResult rather
					// than its response string, leaving parsing to the caller.
					callBack.onSucceed(requestCode, result);
				}
			}
		};
		mExecutor.execute(runner);
	}

	/**
	 * Values compared against NetWorkRequest.method. Only POST is tested, so GET behaves the same
	 * as any other non-POST value.
	 */
	public static final int POST = 1;
	public static final int GET = 2;
	/**
	 * Values for NetWorkRequest.type. Only JSON_TYPE is compared, so every other value, FORM_TYPE
	 * included, posts the parameter map.
	 */
	public static final int JSON_TYPE = 3;
	public static final int FORM_TYPE = 5;
	/**
	 * Size of the fixed pool created in the constructor; all request methods share these threads.
	 */
	public static final int THREAD_NUMBER = 5;
	public static final int SUCCESS = 200;
}
