/*
 * Shows the signed-in user's profile header and a paged list of hotel orders, and sends taps to
 * the invoice, preference, profile, service, about and logout screens. When an auth token is set,
 * each resume calls getServerData. That asks the shared ThreadPoolExecutor for page 1 of the
 * orders, any missing preferences and, when needed, the user info; replies come back by request
 * code to onSuccess, onFail or onHttpFail. Order pages flow through setOrderList into mList, which
 * OrderAdapter draws, while page 1 and the profile are cached on the User object from
 * User.getUser() so a later launch can draw them before the network answers. Tapping a row loads
 * its detail into an OrderDetailPopupWindow, which later activity results and a cancel reply
 * update. A connectivity receiver registered in onCreate and removed in onDestroy reloads data
 * once the network returns.
 */
package com.evtelio.zbooking.ui.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelio.zbooking.PopupWindow.OrderDetailPopupWindow;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.OrderListRequestModel;
import com.evtelio.zbooking.ResponseModel.HotelInfoModel;
import com.evtelio.zbooking.ResponseModel.InvoiceModel;
import com.evtelio.zbooking.ResponseModel.OrderDetailResponseModel;
import com.evtelio.zbooking.ResponseModel.OrderInfoModel;
import com.evtelio.zbooking.ResponseModel.OrderListResponseModel;
import com.evtelio.zbooking.ResponseModel.OrderMessageModel;
import com.evtelio.zbooking.ResponseModel.PageModel;
import com.evtelio.zbooking.ResponseModel.PreferenceResponseModel;
import com.evtelio.zbooking.ResponseModel.UserInfoModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.ui.HomeActivity;
import com.evtelio.zbooking.ui.LoginUserActivity;
import com.evtelio.zbooking.ui.WelcomeActivity;
import com.evtelio.zbooking.ui.home.HotelAgainActivity;
import com.evtelio.zbooking.ui.home.HotelDetailView.HotelDetailListView;
import com.evtelio.zbooking.ui.order.CommentActivity;
import com.evtelio.zbooking.ui.personal.Invoice.MyInvoiceActivity;
import com.evtelio.zbooking.ui.personal.about.AboutActivity;
import com.evtelio.zbooking.ui.personal.about.CustomerServiceCenterActivity;
import com.evtelio.zbooking.ui.personal.preference.PreferencePriceActivity;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.PopupWindowUtils;
import com.evtelio.zbooking.utils.SharePreferenceUtils;
import com.evtelio.zbooking.utils.TimeUtils;
import com.evtelio.zbooking.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.nova123.lib.http.HttpConfig;
import net.nova123.lib.ui.pulltorefresh.XListView;
import net.nova123.lib.ui.roundimage.RoundImageView;

/**
 * 我的订单和个人中心
 */
public class PersonalCenterActivity extends BaseActivity
	implements XListView.IXListViewListener {
    private static final int GET_ALL_CITYS = 230;
    public static final String TAG = "PersonalCenterActivity";
    private TextView invoiceTextView;
    private TextView preferenceTextView;
    private RelativeLayout titleLayout;
    private LinearLayout personalLayout;
    private TextView nameTextView;
    private TextView feedbackTextView;
    private ImageButton backImg;
    private RoundImageView roundImageView;
    private TextView aboutTextView;
    private TextView logoutTextView;
    private TextView titleTextView;
    private HotelDetailListView mListView;
    private PopupWindow logoutPopupWindow;
    private View logoutView;
    public static final int GET_ADDRESS = 333;
    private UserInfoModel userInfoModel;
    /**
     * Set by the scroll callback in initData: true while the reported scroll height is at most
     * 300. While it is true, back taps jump the list to its first row instead of leaving the
     * screen.
     */
    private boolean isTop;
    private Context mContext;
    /**请求个人信息*/
    private static final int GET_USER_INFO = 111;
    /**请求订单列表*/
    private static final int GET_ORDER_LIST = 555;
    /**订单详情*/
    private static final int GET_ORDER_DETAIL = 666;
    /**取消订单*/
    private static final int ORDER_CANCEL = 888;
    private static final int PREFERENCE = 11111;
    private static final int CALL = 999;
    public static final int GET_DATE = 222;
    /**
     * NEED_INVOICE is both the request code and the result code that onActivityResult checks
     * before it hands the invoice to the detail popup.
     */
    public static final int NEED_INVOICE = 1111;
    /**
     * A LOGIN reply makes onSuccess reload the user info and page 1 of the orders.
     */
    private static final int LOGIN = 111111;
    /**
     * Set to 1 before each page-1 load in getServerData and onSuccess; onLoadMore computes later
     * pages from mPage, not from this field.
     */
    private int pageIndex = 1;

    /**
     * Cache shared across screens: holds profile fields, preferences and the page-1 order
     * response, which initData and getServerData read and logout clears.
     */
    private User mUser = User.getUser();
    private String photoAddress;
    /**
     * Holds the auth token. An empty token makes getServerData show the no-network layout, and
     * logout sets it to null.
     */
    private HttpConfig mConfig = HttpConfig.getDefaultConfig();
    private ImageLoader imageLoader;
    /**
     * Rows drawn by OrderAdapter: on page 1 the not-yet-travelled orders followed by the history
     * orders, then each later page's history orders appended.
     */
    private List<OrderMessageModel> mList;
    private OrderAdapter mOrderAdapter;
    private OrderListResponseModel mOrderListResponseModel;
    private OrderListRequestModel mOrderListModel;
    /**
     * Set by myReceiver once a broadcast finds no active network; from then on each broadcast that
     * has a network calls getServerData.
     */
    private boolean inNotNetwork;
    /**
     * Window height, used by setOrderList to size the padding footer.
     */
    private int screenHeight;
    /**
     * Filler footer that pads a short list down to the screen bottom. It is created once and
     * re-added on each setOrderList call.
     */
    private View footSpace;
    /**
     * Paging of the latest order reply; it decides whether pull-load stays on and which page
     * onLoadMore asks for.
     */
    private PageModel mPage;
    private View orderCancelView;
    private PopupWindow orderCancelPopupWindow;
    private PopupWindow orderDetailPopupWindow;
    private View orderDetailView;
    /**
     * Id of the row tapped last; order-detail retries and the refetch after a cancel both use it.
     */
    private String orderId;
    /**
     * Counts re-sent list or detail requests; each kind gives up once this reaches 3.
     */
    private int retryCount = 0;
    private ThreadPoolExecutor mThreadPoolExecutor;
    /**
     * Popup for the order opened last. onActivityResult and the cancel reply work on it, so an
     * order detail must have been shown first.
     */
    private OrderDetailPopupWindow mOrderDetailPopupWindow;
    private LinearLayout noNetWorkLayout;
    private LinearLayout loadingLayout;
    private LinearLayout openLayout;
    private Button openBtn;
    private Button noNetWorkBtn;
    private LinearLayout allLayout;
    private View orderViewFrameLayout;
    private List list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
        mContext = this;
        // initView must run before initOnClick and initData, which use the views it finds;
        // initData may draw the cached order list at once.
        initView();
        initOnClick();
        initData();
        // The receiver is removed again in onDestroy through removeBroad.
        setBroadcast();
    }


    /**
     * 获取服务器的数据
     */
    private void getServerData() {
        // Without an auth token no request is sent and the no-network layout is shown.
        if (!TextUtils.isEmpty(mConfig.getAuth_token())) {
            pageIndex = 1;
            refreshData(pageIndex);

            // Preferences are fetched only while none are cached on mUser; the PREFERENCE reply
            // stores them there.
            if (mUser.getPreferenceResponseModel() == null)
               mThreadPoolExecutor.getPreference(PREFERENCE, this);

            // When the screen was started with data_1 equal to GET_ORDER_LIST, the profile is
            // always fetched fresh; otherwise it is fetched only while no username is cached.
            if (getIntent().getIntExtra("data_1", 0) == GET_ORDER_LIST) {
                mThreadPoolExecutor.getUserInfo(GET_USER_INFO, this);
            }else {
                if ((mUser == null || TextUtils.isEmpty(mUser.getUsername())))
                    mThreadPoolExecutor.getUserInfo(GET_USER_INFO, this);
                else {
                    // The cached fields are copied into userInfoModel so PersonalMessageActivity
                    // gets a filled model without waiting for a request.
                    if (userInfoModel == null)
                        userInfoModel = new UserInfoModel();
                    userInfoModel.firstName = mUser.getFirstName();
                    userInfoModel.lastName = mUser.getLastName();
                    userInfoModel.phone = mUser.getPhone();
                    // phoneVerify is kept as text here and parsed back with Integer.parseInt when
                    // a GET_USER_INFO reply arrives.
                    userInfoModel.phoneVerify = mUser.getPhoneVerify() + "";
                    nameTextView.setText(mUser.getUsername());
                    // The avatar is drawn only when the image loader is initialised and a URL is
                    // cached; headImg is copied into the model only in that case.
                    if (imageLoader.isInited() && !TextUtils.isEmpty(mUser.getHeadImg())) {
                        imageLoader.displayImage(mUser.getHeadImg(), roundImageView,
                        new DisplayImageOptions
                                .Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .considerExifParams(true)
                                .bitmapConfig(Bitmap.Config.ARGB_8888)
                                .build());
                        userInfoModel.headImg = mUser.getHeadImg();
                    }
                }
            }
        }else
            showNoNetWorkLayout();
    }

    protected void onResume() {
        super.onResume();
        // Because the reload happens here, returning from any child screen refreshes page 1 of the
        // orders.
        getServerData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (orderCancelPopupWindow != null)
            orderCancelPopupWindow.dismiss();
    }

    /**
     * 初始化点击事件
     */
    private void initOnClick() {
        // Every listener is this activity, and onClick tells the views apart by identity.
        invoiceTextView.setOnClickListener(this);
        preferenceTextView.setOnClickListener(this);
        personalLayout.setOnClickListener(this);
        feedbackTextView.setOnClickListener(this);
        backImg.setOnClickListener(this);
        roundImageView.setOnClickListener(this);
        aboutTextView.setOnClickListener(this);
        logoutTextView.setOnClickListener(this);
        openBtn.setOnClickListener(this);
        noNetWorkBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	    // Views are compared by reference, so each branch matches fields set in initView;
	    // personalLayout and roundImageView share one branch.
	    if (v == invoiceTextView) {
            Intent intent = new Intent(mContext, MyInvoiceActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.show_translatex_right, R.anim.null_hide);
        }
        else if (v == preferenceTextView) {
            Intent intent = new Intent(mContext,PreferencePriceActivity.class);
            // The cached avatar URL goes to the preference screen as data_2.
            intent.putExtra("data_2",mUser.getHeadImg());
            startActivity(intent);
            overridePendingTransition(R.anim.show_translatey_bottom, R.anim.null_hide);
        } else if(v == personalLayout || v == roundImageView){
            Intent intent = new Intent(mContext, PersonalMessageActivity.class);
            // userInfoModel stays null until getServerData fills it from the cache or a
            // GET_USER_INFO reply arrives.
            intent.putExtra("data_1", userInfoModel);
            startActivity(intent);
            overridePendingTransition(R.anim.show_translatey_bottom, R.anim.null_hide);
        }else if(v == feedbackTextView){
            Intent intent = new Intent(mContext, CustomerServiceCenterActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.show_translatex_right, R.anim.null_hide);
        }else if(v == backImg){
            // Same rule as onBackPressed. Near the top, the tap scrolls to the first row.
            // Otherwise the screen closes, and it first opens HomeActivity when launched with
            // data_1 equal to GET_ORDER_LIST.
            if (isTop)
                mListView.setSelection(0);
            else {
                if (getIntent().getIntExtra("data_1", 0) == GET_ORDER_LIST) {
                    Intent intent = new Intent(this, HomeActivity.class);
                    startActivity(intent);
                }
                finish();
                overridePendingTransition(R.anim.show_anim, R.anim.hide_anim2);
            }
        }else if(v == aboutTextView){
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.show_translatex_right, R.anim.null_hide);
        }else if(v == logoutTextView){
            // PopupWindowUtils receives the old popup and a freshly built content view, and
            // returns the popup that the cancel and confirm buttons later dismiss.
            logoutPopupWindow = PopupWindowUtils.showPopupWindow(this, logoutPopupWindow, createLogoutView(getString(R.string.exit_app)));

        }else if(openBtn == v) {
            // The button on the empty-list layout just closes this screen with the same animation
            // as back.
            finish();
            overridePendingTransition(R.anim.show_anim, R.anim.hide_anim2);
        } else if (noNetWorkBtn == v) {
            // Retry from the no-network layout shows the spinner and asks for page 1; refreshData
            // also resets retryCount.
            showLoadingLayout();
            refreshData(1);
        }
    }

    @Override
    protected void onSuccess(int requestCode, Object obj) {
        // Each reply first hides any waiting dialog, such as the one shown when a row is tapped.
        dismissWaiting();
        if (requestCode == LOGIN) {
            mThreadPoolExecutor.getUserInfo(GET_USER_INFO, this);
            pageIndex = 1;
            refreshData(pageIndex);
        }else if (requestCode == GET_USER_INFO) {
            userInfoModel = (UserInfoModel) obj;
            // The display name is the last name, a space, then the first name. With one part empty
            // only the other is shown, and with both empty the old text stays.
            if (!TextUtils.isEmpty(userInfoModel.firstName) && !TextUtils.isEmpty(userInfoModel.lastName))
                nameTextView.setText(userInfoModel.lastName + " " + userInfoModel.firstName);
            else if (!TextUtils.isEmpty(userInfoModel.firstName) && TextUtils.isEmpty(userInfoModel.lastName))
                nameTextView.setText(userInfoModel.firstName);
            else if (!TextUtils.isEmpty(userInfoModel.lastName) && TextUtils.isEmpty(userInfoModel.firstName))
                nameTextView.setText(userInfoModel.lastName);

            // Names longer than 15 characters are cut to their first 9 plus an ellipsis, so a
            // 16-character name becomes 12 characters.
            if (nameTextView.getText().toString().length() > 15){
                nameTextView.setText(nameTextView.getText().toString().substring(0,9) + "...");
            }
            photoAddress = userInfoModel.headImg;
            if (imageLoader.isInited() && !TextUtils.isEmpty(photoAddress)) {
                imageLoader.displayImage(photoAddress, roundImageView,
                        new DisplayImageOptions
                                .Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .considerExifParams(true)
                                .bitmapConfig(Bitmap.Config.ARGB_8888)
                                .build());
            }

            // The reply is copied into mUser so the next getServerData can skip the request and
            // draw from these values.
            mUser.setHeadImg(photoAddress);
            mUser.setAccount(userInfoModel.email);
            mUser.setUsername(nameTextView.getText().toString());
            mUser.setPhone(userInfoModel.phone);
            // phoneVerify must be a decimal integer string here, or Integer.parseInt throws
            // NumberFormatException.
            mUser.setPhoneVerify(Integer.parseInt(userInfoModel.phoneVerify));
            mUser.setFirstName(userInfoModel.firstName);
            mUser.setLastName(userInfoModel.lastName);
            mUser.setIsSetFavor(userInfoModel.isSetFavor);
        } else if (requestCode == GET_ORDER_LIST) {
            // The load-more footer is stopped before the new page is merged.
            mListView.stopLoadMore();
            mOrderListResponseModel = (OrderListResponseModel) obj;
            setOrderList(mOrderListResponseModel);
            // Only page 1 is cached, and initData draws it on the next launch before any reply
            // arrives.
            if (mOrderListResponseModel.paging != null &&
                    mOrderListResponseModel.paging.pageNo == 1)
                 mUser.setOrderListResponseModel(mOrderListResponseModel);
        }else if (requestCode == GET_ORDER_DETAIL) {
            // A new popup is built for every detail reply, and the field then points at the newest
            // one.
            mOrderDetailPopupWindow = new OrderDetailPopupWindow(this, (OrderDetailResponseModel) obj);
            mOrderDetailPopupWindow.showPop();
        }else if (requestCode == ORDER_CANCEL) {
            // The cancelled order is read again in place of the popup showing it, and so is the list.
            mOrderDetailPopupWindow.dismiss();
            mThreadPoolExecutor.orderDetail(GET_ORDER_DETAIL, orderId, this);
            refreshData(1);
        }else if (requestCode == PREFERENCE) {
            mUser.setPreferenceResponseModel((PreferenceResponseModel) obj);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches call into mOrderDetailPopupWindow, which exists only after a
        // GET_ORDER_DETAIL reply. The invoice arrives as the serializable extra data_2.
        if (requestCode == NEED_INVOICE) {
            if (resultCode == NEED_INVOICE) {
                InvoiceModel mInvoiceModel = (InvoiceModel)data.getSerializableExtra("data_2");
                mOrderDetailPopupWindow.setInvoiceView(mInvoiceModel);
            }
        } else if (requestCode == CommentActivity.COMMENT_SUCCESS && resultCode == CommentActivity.COMMENT_SUCCESS) {
            // The popup's comment area is refreshed only when CommentActivity was started with
            // COMMENT_SUCCESS and also returned it.
            mOrderDetailPopupWindow.setCommentView();
        }
    }

    private void setOrderList(OrderListResponseModel mOrderListResponseModel) {
        // Page 1 rebuilds mList from scratch. Any other page, or a reply without paging, only
        // appends that reply's history orders.
        mPage = mOrderListResponseModel.paging;
        if (mPage != null && mPage.pageNo == 1) {
            if (mOrderListResponseModel.notravelList != null &&
                    mOrderListResponseModel.notravelList.size() != 0) {
                // judge marks each order on the page-1 response itself as not yet travelled (1) or
                // history (0).
                for (int i = 0; i < mOrderListResponseModel.notravelList.size(); i++) {
                    mOrderListResponseModel.notravelList.get(i).orderInfo.judge = 1;
                }
            }
            if (mOrderListResponseModel.historyList != null &&
                    mOrderListResponseModel.historyList.size() != 0) {
                for (int i = 0; i < mOrderListResponseModel.historyList.size(); i++) {
                    mOrderListResponseModel.historyList.get(i).orderInfo.judge = 0;
                }
            }
            if (mOrderListResponseModel.notravelList != null &&
                    mOrderListResponseModel.notravelList.size() != 0) {
                // mList is a copy of the response's notravelList, so the addAll below and later
                // pages leave the response (cached on the user for page 1) as it came.
                mList = new ArrayList<OrderMessageModel>(mOrderListResponseModel.notravelList);
                if (mOrderListResponseModel.historyList != null &&
                        mOrderListResponseModel.historyList.size() != 0) {
                    mList.addAll(mOrderListResponseModel.historyList);
                }
            }
            else mList = mOrderListResponseModel.historyList == null ? null : new ArrayList<OrderMessageModel>(mOrderListResponseModel.historyList);
        } else {
            if (mOrderListResponseModel.historyList != null &&
                    mOrderListResponseModel.historyList.size() != 0){
                // mList may be null when page 1 held no orders, so it is created before appending.
                if (mList == null)
                    mList = new ArrayList<OrderMessageModel>();
                mList.addAll(mOrderListResponseModel.historyList);
            }
        }
        // An empty result hides the list and shows the empty layout; otherwise the whole overlay
        // is made invisible.
        if (mList == null || mList.size() == 0) {
            mListView.setVisibility(View.GONE);
            showOpenLayout();
        } else {
            mListView.setVisibility(View.VISIBLE);
            allLayout.setVisibility(View.INVISIBLE);

            // footSpace is created once and removed before its height is worked out again, so at
            // most one copy stays attached.
            if (footSpace == null) {
                footSpace = new View(mContext);
                footSpace.setBackgroundColor(getResources().getColor(R.color.black_f6));
            }
            mListView.removeFooterView(footSpace);

            // Each row counts as 185 dp plus 60 dp of fixed space, converted with
            // ViewUtils.dipTopx. With 2 orders the argument is 2*185+45+15 = 430, and what is left
            // of the screen below the status bar becomes the footer height.
            int footHeight = screenHeight - (ViewUtils.dipTopx(mContext, mList.size() * 185 + 45 + 15)) - WelcomeActivity.STATUSBAR_HEIGHT;
            // When the rows already fill the screen, the height is zero or negative and no footer
            // is added.
            if (footHeight > 0) {
                AbsListView.LayoutParams footParam = new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, footHeight);
                footSpace.setLayoutParams(footParam);
                mListView.addFooterView(footSpace);
            }


        }
        // Pull-load stays on until the reply's pageNo equals totalPage. Without paging it stays
        // on, and onLoadMore then turns it off.
        if (mPage != null && mPage.pageNo == mPage.totalPage)
            mListView.setPullLoadEnable(false);
        else mListView.setPullLoadEnable(true);
        // ListView hands back a HeaderViewListAdapter when header or footer views wrap its
        // adapter. If that wraps mOrderAdapter, only a redraw is requested; otherwise
        // mOrderAdapter is attached.
        if (HeaderViewListAdapter.class
                .isInstance(mListView.getAdapter())) {
            if (((HeaderViewListAdapter) mListView
                    .getAdapter()).getWrappedAdapter() == mOrderAdapter) {
                mOrderAdapter.notifyDataSetChanged();
            }
        } else {
            mListView.setAdapter(mOrderAdapter);
        }
    }

    /**
     * 创建退出登录的popupwindow
     * @param msg
     * @return
     */
    private View createLogoutView(String msg) {
        // A new content view is inflated on each logout tap and stored in logoutView.
        logoutView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_common, null);
        DialogViewHolder mDialogViewHolder = new DialogViewHolder();
        mDialogViewHolder.contentTextView = (TextView)logoutView.findViewById(R.id.textView_pop);
        mDialogViewHolder.cancelBtn = (Button)logoutView.findViewById(R.id.btn_cancel);
        mDialogViewHolder.confirmBtn = (Button)logoutView.findViewById(R.id.btn_sure);
        mDialogViewHolder.contentTextView.setText(msg);
        mDialogViewHolder.confirmBtn.setText(R.string.sure_exit);
        mDialogViewHolder.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutPopupWindow.dismiss();
            }
        });
        mDialogViewHolder.confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming clears the token, the cached preferences and order page, and the
                // saved user info, then closes back activities, opens LoginUserActivity and
                // finishes this screen.
                mConfig.setAuth_token(null);
                mUser.setPreferenceResponseModel(null);
                mUser.setOrderListResponseModel(null);
                SharePreferenceUtils.saveUserInfo(mContext, null);
                logoutPopupWindow.dismiss();

                closeBackActivitysTo(LoginUserActivity.class);
                Intent intent = new Intent(PersonalCenterActivity.this, LoginUserActivity.class);
                startActivity(intent);
                finish();
            }
        });
        return logoutView;
    }
    /**
     * Holds the three views of the logout popup while their text and listeners are set; it is not
     * kept after createLogoutView returns.
     */
    class DialogViewHolder {
        TextView contentTextView;
        Button cancelBtn, confirmBtn;
    }

    /**
     * Pull-to-refresh is turned off in initData and this callback does nothing; page-1 reloads
     * come from onResume and the network receiver.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // On the last page, or with no paging info, a toast is shown and pull-load is turned off.
        // Otherwise the next page is requested.
        if (mPage == null || mPage.pageNo == mPage.totalPage) {
            showToast("没有更多记录了！", false);
            mListView.stopLoadMore();
            mListView.setPullLoadEnable(false);
        }else {
            // Example: at pageNo 2 of totalPage 5 the request is for page 3, and setOrderList
            // appends its reply to mList.
            int page = mPage.pageNo + 1;
            refreshData(page);
        }
    }

    /**
     * Every order-list load reuses one request model with a page size of 10, and the retry count
     * starts again at 0 for each fresh load.
     */
    private void refreshData(int page) {
        if (mOrderListModel == null)
            mOrderListModel = new OrderListRequestModel();
        mOrderListModel.pn = page;
        mOrderListModel.ps = 10;
        mThreadPoolExecutor.orderList(GET_ORDER_LIST, mOrderListModel, this);
        retryCount = 0;
    }

    @Override
    protected void onFail(int requestCode, int result, Object obj) {
        // An order-list failure is re-sent up to 3 times, each retry asking for page 1 with size
        // 10. The spinner shows only while no page 1 is cached on mUser.
        if (requestCode == GET_ORDER_LIST) {
            if (retryCount < 3) {
                // retryCount is shared with the order-detail retries and reset only by refreshData.
                dismissWaiting();
                if (mOrderListModel == null)
                    mOrderListModel = new OrderListRequestModel();
                mOrderListModel.pn = 1;
                mOrderListModel.ps = 10;
                mThreadPoolExecutor.orderList(GET_ORDER_LIST, mOrderListModel, this);
                retryCount++;
                if (mUser.getOrderListResponseModel() == null)
                    showLoadingLayout();
            } else {
                // Once retries run out, the no-network layout and the base class's failure
                // handling appear only when no cached page 1 exists; otherwise the cached list
                // stays on screen.
                if (mUser.getOrderListResponseModel() == null) {
                    showNoNetWorkLayout();
                    super.onFail(requestCode, result, obj);
                }
            }
        } else if (requestCode == GET_ORDER_DETAIL) {
            // Detail requests are re-sent for the stored orderId up to 3 times before BaseActivity
            // handles the failure.
            if (retryCount < 3) {
                dismissWaiting();
                mThreadPoolExecutor.orderDetail(GET_ORDER_DETAIL, orderId, this);
                retryCount++;
            }else {
                super.onFail(requestCode, result, obj);
            }
        } else super.onFail(requestCode, result, obj);

    }

    @Override
    protected void onHttpFail(int requestCode, int result, String msg) {
        // Follows the same retry limits and fallbacks as onFail, shares retryCount with it, and
        // calls super.onHttpFail when the retries run out.
        if (requestCode == GET_ORDER_LIST) {
            if (retryCount < 3) {
                dismissWaiting();
                if (mOrderListModel == null)
                    mOrderListModel = new OrderListRequestModel();
                mOrderListModel.pn = 1;
                mOrderListModel.ps = 10;
                mThreadPoolExecutor.orderList(GET_ORDER_LIST, mOrderListModel, this);
                retryCount++;
                if (mUser.getOrderListResponseModel() == null)
                    showLoadingLayout();
            } else {
                if (mUser.getOrderListResponseModel() == null) {
                    showNoNetWorkLayout();
                    super.onHttpFail(requestCode, result, msg);
                }
            }
        } else if (requestCode == GET_ORDER_DETAIL) {
            if (retryCount < 3) {
                dismissWaiting();
                mThreadPoolExecutor.orderDetail(GET_ORDER_DETAIL, orderId, this);
                retryCount++;
            }else {
                super.onHttpFail(requestCode, result, msg);
            }
        } else super.onHttpFail(requestCode, result, msg);
    }

    /**
     * Reads mList directly, so every change to mList needs notifyDataSetChanged or setAdapter
     * afterwards, as setOrderList does. A null mList counts as zero rows.
     */
    class OrderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }
        @Override
        public Object getItem(int position) {
            return mList == null ? null : mList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return mList == null ? 0 : position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // Row views are recycled through the ViewHolder stored as their tag, so each field
            // must be set again on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listview_personalcenter2, null);
                mViewHolder = new ViewHolder();
                mViewHolder.timeTextView = (TextView)convertView.findViewById(R.id.tv_time);
                mViewHolder.dayNumTextView = (TextView)convertView.findViewById(R.id.tv_dayNum);
                mViewHolder.orderStatusTextView = (TextView)convertView.findViewById(R.id.tv_status);
                mViewHolder.hotelNameTextView = (TextView)convertView.findViewById(R.id.text_hotelName);
                mViewHolder.logoRoundImageView = (RoundImageView)convertView.findViewById(R.id.img_logo);
                mViewHolder.addressTextView = (TextView)convertView.findViewById(R.id.text_address);
                mViewHolder.totalPriceTextView = (TextView)convertView.findViewById(R.id.tv_total_price);
                mViewHolder.againBtn = (Button)convertView.findViewById(R.id.btn_again);
                mViewHolder.allLayout = (LinearLayout)convertView.findViewById(R.id.linear_all);
                convertView.setTag(mViewHolder);
            }else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            final OrderMessageModel model = mList.get(position);
            final OrderInfoModel mOrderInfoModel = model.orderInfo;
            final HotelInfoModel mHotelInfoModel = model.hotelInfo;

            if (imageLoader == null)
                imageLoader = ImageLoader.getInstance();
            // Without an initialised loader or a picture URL, the default hotel image is set
            // directly, so a recycled row does not keep another hotel's picture.
            if (imageLoader.isInited() && !TextUtils.isEmpty(mHotelInfoModel.pic)) {
                imageLoader.displayImage(mHotelInfoModel.pic,
                        mViewHolder.logoRoundImageView,
                        new DisplayImageOptions
                                .Builder()
                                .showImageOnLoading(getResources().getDrawable(R.mipmap.def_hotel3))
                                .showImageOnFail(getResources().getDrawable(R.mipmap.def_hotel3))
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .considerExifParams(true)
                                .bitmapConfig(Bitmap.Config.ARGB_8888)
                                .build());
            }else {
                mViewHolder.logoRoundImageView.setImageResource(R.mipmap.def_hotel3);
            }

            mViewHolder.hotelNameTextView.setText(mHotelInfoModel.name);
            // City, area and address are joined with no separator.
            mViewHolder.addressTextView.setText(mHotelInfoModel.cityName + mHotelInfoModel.areaName + mHotelInfoModel.address);
            // payAmount fills the format argument of the totalPrice string resource.
            mViewHolder.totalPriceTextView.setText(getString(R.string.totalPrice, mOrderInfoModel.payAmount));

            mViewHolder.dayNumTextView.setText(" 共" + mOrderInfoModel.days + "晚");
            // A stay that starts today shows 今日 and the end date; otherwise the start and end
            // dates are joined by a dash.
            if (TimeUtils.isSameDay(TimeUtils.formatTimeStrHMD(mOrderInfoModel.startTime).getTime(), System.currentTimeMillis())) {
                mViewHolder.timeTextView.setText("今日 - " + TimeUtils.getDateByFormat2(mContext,mOrderInfoModel.endTime));
            } else {
                mViewHolder.timeTextView.setText(TimeUtils.getDateByFormat2(mContext,mOrderInfoModel.startTime) + "-" + TimeUtils.getDateByFormat2(mContext,mOrderInfoModel.endTime));
            }
            // The rebook button is hidden first and shown again only for status 4 or 8, so
            // recycled rows do not keep it.
            mViewHolder.againBtn.setVisibility(View.GONE);
            // Status codes 3 to 8 each set their own label and colour.
            if (mOrderInfoModel.orderStatus == 3){
                mViewHolder.orderStatusTextView.setText("取消中");
                mViewHolder.orderStatusTextView.setTextColor(getResources().getColor(R.color.orange_ff8));
            }else if (mOrderInfoModel.orderStatus == 4){
                mViewHolder.orderStatusTextView.setText("已取消");
                mViewHolder.orderStatusTextView.setTextColor(getResources().getColor(R.color.black_9f));
                mViewHolder.againBtn.setText("再次预订");
                mViewHolder.againBtn.setVisibility(View.VISIBLE);
            }else if (mOrderInfoModel.orderStatus == 5){
                mViewHolder.orderStatusTextView.setText("确认中");
                mViewHolder.orderStatusTextView.setTextColor(getResources().getColor(R.color.blue));
            }else if (mOrderInfoModel.orderStatus == 6){
                mViewHolder.orderStatusTextView.setText("已确认");
                mViewHolder.orderStatusTextView.setTextColor(getResources().getColor(R.color.blue));
            }else if (mOrderInfoModel.orderStatus == 7){
                mViewHolder.orderStatusTextView.setText("入住中");
                mViewHolder.orderStatusTextView.setTextColor(getResources().getColor(R.color.blue));
            }else if (mOrderInfoModel.orderStatus == 8){
                mViewHolder.orderStatusTextView.setText("已完成");
                mViewHolder.orderStatusTextView.setTextColor(getResources().getColor(R.color.black_9f));
                mViewHolder.againBtn.setText("再次预订");
                mViewHolder.againBtn.setVisibility(View.VISIBLE);
            }



            // The listener is set again on each bind so it captures this row's order. The id is
            // stored in orderId for retries before the detail is requested.
            mViewHolder.allLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWaitingDialog();
                    orderId = mOrderInfoModel.id;
                    mThreadPoolExecutor.orderDetail(GET_ORDER_DETAIL, orderId, PersonalCenterActivity.this);
                }
            });
            // The whole row model goes to HotelAgainActivity as the OrderMessageModel extra.
            mViewHolder.againBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(getApplication(), HotelAgainActivity.class);
                    intent.putExtra("OrderMessageModel",model);
                    startActivity(intent);
                }
            });

            return convertView;
        }
        /**
         * Only the fields assigned in getView are filled; the others stay null.
         */
        class ViewHolder {
            public View view1;
            public TextView timeTextView;
            public View view2;
            public TextView invoiceTextView;
            public TextView orderStatusTextView;
            public TextView statusTextView;
            public TextView dayNumTextView;
            public RoundImageView logoRoundImageView;
            public TextView hotelNameTextView;
            public TextView addressTextView;
            public TextView totalPriceTextView;
            public Button againBtn;
            public LinearLayout allLayout;
        }
    }



    /**
     * Replaces the default back handling with the rule used by the back button in onClick.
     */
    public void onBackPressed() {
        if (isTop)
            mListView.setSelection(0);
        else {
            if (getIntent().getIntExtra("data_1", 0) == GET_ORDER_LIST) {
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
            }
            finish();
            overridePendingTransition(R.anim.show_anim, R.anim.hide_anim2);
        }
    }

    /**注册广播**/
    private void setBroadcast() {
        // Listens for ConnectivityManager.CONNECTIVITY_ACTION; the matching unregister is
        // removeBroad, called from onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myReceiver, intentFilter);
    }
    /*** 删除reveiver**/
    private void removeBroad() {
        unregisterReceiver(myReceiver);
    }


    /**
     * 广播监听网络
     */
    public BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
            // A null active network marks the loss. Once set, inNotNetwork stays true, so each
            // later broadcast that has a network reloads the data.
            if (netInfo == null){
                inNotNetwork = true;
            }else {
                if (inNotNetwork){
                    getServerData();
                }
            }
        }
    };

    //获取当前时刻
    private String getTime() {
        // Gives the current time as hours and minutes, such as 09:05, for the list's refresh-time
        // label.
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
    }

    private void initData() {
        // The window height is kept for the footer padding that setOrderList computes.
        screenHeight = CommonUtils.getWindowHeigh(mContext);
        // Pull-refresh stays off for good; pull-load starts off until setOrderList sees more
        // pages.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setRefreshTime(getTime());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        if (imageLoader == null)
            imageLoader = ImageLoader.getInstance();

        // The list reports a height change while it scrolls, and the title bar and order frame
        // fade between opaque and clear with it.
        mListView.setmOrderListInterface(new HotelDetailListView.OrderListInterface() {
            @Override
            public void setHotHeight(int changeHeight) {
                // Example: changeHeight 60 gives 255 - 15300/300 = 204, so the title shows. A
                // value of 150 gives 255 - 127 = 128, so the logout text shows instead. Heights up
                // to 65 keep alpha at 200 or more.
                if (changeHeight <= 300) {
                    // 滑动距离越大，标题栏越透明
                    int alpha = 255 - (changeHeight * 255 / 300);
                    Log.e(TAG,"alpha=="+alpha+"...=="+changeHeight);
                    titleLayout.setBackgroundColor(Color.argb(alpha, 255, 255, 255));

                    orderViewFrameLayout.setBackgroundColor(Color.argb(alpha, 246, 246, 246));


                    if (alpha >= 200) {
                        titleTextView.setVisibility(View.VISIBLE);
                        logoutTextView.setVisibility(View.GONE);
                        backImg.setImageResource(R.drawable.back_blue2_btn);
                    }else {
                        backImg.setImageResource(R.drawable.back_xx2_btn);
                        titleTextView.setVisibility(View.GONE);
                        logoutTextView.setVisibility(View.VISIBLE);
                    }
                    isTop = true;
                } else {
                    // Past 300, both backgrounds become fully transparent (colour 0) and isTop
                    // turns false.
                    orderViewFrameLayout.setBackgroundColor(0);
                    titleLayout.setBackgroundColor(0);
                    backImg.setImageResource(R.drawable.back_xx2_btn);
                    titleTextView.setVisibility(View.GONE);
                    logoutTextView.setVisibility(View.VISIBLE);
                    isTop = false;
                }
            }
        });

        // A cached page 1 is drawn at once. Otherwise the loading layout is shown through a
        // Handler post, which runs on a later pass of this thread's looper.
        if (mUser.getOrderListResponseModel() != null) {
            setOrderList(mUser.getOrderListResponseModel());
        } else{
           new Handler().post(new Runnable() {
                @Override
                public void run() {
                    showLoadingLayout();
                }
            });

        }
    }

    /**
     * Each of the three overlay helpers makes allLayout visible and shows exactly one of the
     * empty, loading and no-network layouts.
     */
    private void showOpenLayout() {
        allLayout.setVisibility(View.VISIBLE);
        openLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        noNetWorkLayout.setVisibility(View.GONE);
    }

    private void showLoadingLayout() {
        allLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        openLayout.setVisibility(View.GONE);
        noNetWorkLayout.setVisibility(View.GONE);
    }

    private void showNoNetWorkLayout() {
        allLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        openLayout.setVisibility(View.GONE);
        noNetWorkLayout.setVisibility(View.VISIBLE);
    }

    private void initView() {
        // Finds every view the other methods use, so it runs before any other init step.
        mListView = (HotelDetailListView) findViewById(R.id.listView_order);
        invoiceTextView = (TextView)findViewById(R.id.text_invoice);
        preferenceTextView = (TextView)findViewById(R.id.text_preference);
        personalLayout = (LinearLayout)findViewById(R.id.linear_personal);
        nameTextView = (TextView)findViewById(R.id.text_name);
        feedbackTextView = (TextView)findViewById(R.id.text_feedback);
        backImg = (ImageButton)findViewById(R.id.btn_back);
        roundImageView = (RoundImageView)findViewById(R.id.roundImageView);
        aboutTextView = (TextView)findViewById(R.id.text_about);
        logoutTextView = (TextView)findViewById(R.id.text_logout);
        titleLayout = (RelativeLayout)findViewById(R.id.relative_title);
        titleTextView = (TextView)findViewById(R.id.text_title);
        orderViewFrameLayout = findViewById(R.id.fl_orderView);
        allLayout = (LinearLayout)findViewById(R.id.view1);

        openLayout = (LinearLayout)findViewById(R.id.linear_open);
        noNetWorkLayout = (LinearLayout)findViewById(R.id.linear_no_network);
        loadingLayout = (LinearLayout)findViewById(R.id.linear_loading);
        openBtn = (Button)findViewById(R.id.btn_open);
        noNetWorkBtn = (Button)findViewById(R.id.btn_update);

        // One adapter instance lives for the whole activity; setOrderList attaches it and notifies
        // it.
        mOrderAdapter = new OrderAdapter();
        list = new ArrayList<String>();
    }


    protected void onDestroy() {
        super.onDestroy();
        // Pairs with setBroadcast in onCreate.
        removeBroad();
    }

    /**
     * Sums the measured height of every row plus the dividers between them and sets the total as
     * the list's height. It also replaces the activity's mOrderAdapter with the list's adapter.
     */
    public class Utility {

        // 动态设置listview的高度
        public void setListViewHeightBasedOnChildren(ListView listView) {
            mOrderAdapter = (OrderAdapter) listView.getAdapter();
            if (mOrderAdapter != null) {
                int totalHeight = 0;
                for (int i = 0; i < mOrderAdapter.getCount(); i++) {
                    // Each row is inflated fresh and measured with specs of 0, which is
                    // MeasureSpec.UNSPECIFIED, so each row takes its natural size.
                    View listItem = mOrderAdapter.getView(i, null, listView);
                    // 计算子项View 的宽高
                    listItem.measure(0, 0);
                    // 统计所有子项的总高度
                    totalHeight += listItem.getMeasuredHeight();
                }
                // Example: 3 rows of 200 px with a 2 px divider give 600 + 2*2 = 604 px.
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                // listView.getDividerHeight()获取子项间分隔符占用的高度
                params.height = totalHeight
                        + (listView.getDividerHeight() * (mOrderAdapter
                        .getCount() - 1));
                listView.setLayoutParams(params);
            }
        }
    }
}
