/*
 * Shows one category of the user's invoices (not yet collected, awaiting invoicing, or being
 * invoiced, chosen by judge) as a paged list with pull-to-refresh. onCreateView builds the view
 * once and asks the list to refresh. onRefresh and onLoadMore set pageIndex and call refreshData,
 * which sends a GET through the shared executor. onSuccess then replaces or extends list and
 * drives the adapter, the empty text and load-more. Row taps either fetch an invoice detail, whose
 * reply opens the detail screen, or open the invoice manager screen.
 */
package com.evtelio.zbooking.ui.personal.Invoice.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.MyInvoiceRequestModel;
import com.evtelio.zbooking.RequestModel.NetWorkRequest;
import com.evtelio.zbooking.ResponseModel.MyInvoiceOrderMessageModel;
import com.evtelio.zbooking.ResponseModel.MyInvoiceResponseModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.parser.JsonParser;
import com.evtelio.zbooking.ui.BaseFragment;
import com.evtelio.zbooking.ui.personal.Invoice.InvoiceDetailActivity;
import com.evtelio.zbooking.ui.personal.Invoice.InvoiceManagerActivity;
import com.evtelio.zbooking.utils.ObjectUtils;
import com.evtelio.zbooking.utils.ViewUtils;

import java.util.List;

import net.nova123.lib.http.HttpRequestResult;
import net.nova123.lib.ui.pulltorefresh.XListView;

/**
 * 我的发票列表，按未领取、待开票、开票中分类显示
 */
public class InvoiceFragment extends BaseFragment implements XListView.IXListViewListener {

    /**
     * Request code for list pages; onSuccess and onHttpFail branch on it.
     */
    private static final int MYINVOICE = 111;

    /**
     * Request code for one invoice's detail, sent from a row tap and handled in onSuccess.
     */
    private static final int MYINVOICE_DETAIL = 222;

    private ThreadPoolExecutor mThreadPoolExecutor;

    /**
     * Last parsed page; onLoadMore compares its currentPage and totalPage to decide whether
     * another page exists.
     */
    private MyInvoiceResponseModel mResponseModel;

    private InvoiceOrderAdapter mInvoiceOrderAdapter;

    /**
     * Page number sent as pn; onRefresh resets it to 1 and onLoadMore increments it.
     */
    private int pageIndex = 1;

    private MyInvoiceRequestModel mRequestModel;

    private NetWorkRequest mNetWorkRequest;

    private Context mContext;

    /**
     * Items shown by the adapter, which reads this field directly: page 1 replaces it and later
     * pages append to it.
     */
    private List<MyInvoiceOrderMessageModel> list;

    //未领取发票
    public static final int NO_GET = 3;

    //点击未开发票，待开票
    public static final int NO_SEND = 1;

    //点击未开发票，开票中
    public static final int SENDING = 2;

    //判断点击了哪个，未领取,待开票,开票中
    private int judge = 0;

    /**
     * Cached root view, kept so later onCreateView calls reuse it instead of inflating again.
     */
    private View mView;
    //当网络异常时，显示重新加载布局
    private LinearLayout noNetWorkLayout;
    //重新加载布局中的按钮
    private Button noNetWorkBtn;
    /**
     * Empty-state text whose message depends on judge, set in setNoInvoiceTextView.
     */
    private TextView noInvoiceTextView;

    private ImageLoader imageLoader;

    /**
     * Used by the adapter to inflate rows.
     */
    private LayoutInflater mInflater;
    //发票的listView
    private XListView mListView;

    /**
     * Used when the system recreates the fragment; context, executor and judge are then filled in
     * by onCreateView.
     */
    public InvoiceFragment() {

    }

    /**
     * Only this constructor sets the context, executor and judge; judge is kept in the arguments
     * too, from which onCreateView takes it, with the rest, for a fragment the system recreates
     * with the no-arg constructor.
     */
    @SuppressLint("ValidFragment")
    public InvoiceFragment(Context mContext, ThreadPoolExecutor mThreadPoolExecutor, int judge) {
        this.mContext = mContext;
        this.mThreadPoolExecutor = mThreadPoolExecutor;
        this.judge = judge;
        // Set here too, although onCreateView replaces it.
        mInflater = LayoutInflater.from(mContext);
        // The arguments bundle must be set before the fragment is attached.
        setArguments(new Bundle());
        getArguments().putInt("judge", judge);
    }

    /**
     * On the first call it builds the list view and reads its state from the activity, the
     * executor singleton and the arguments. Later calls detach the cached view from its old
     * parent, because a view with a parent cannot be added to another one.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mContext = getActivity();
            mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
            judge = getArguments().getInt("judge");
            mInflater = inflater;
            // Inflated with a null root, so the layout's root layout params are not applied.
            mView = inflater.inflate(R.layout.item_myinvoice_xlistview, null);
            mListView = (XListView) mView.findViewById(R.id.xListView);
            noInvoiceTextView = (TextView) mView.findViewById(R.id.tv_no_invoice);
            noNetWorkLayout = (LinearLayout) mView.findViewById(R.id.linear_no_network);
            noNetWorkBtn = (Button) mView.findViewById(R.id.btn_update);
            //绑定刷新支持
            mListView.setPullRefreshEnable(true);
            //绑定加载更多
            mListView.setPullLoadEnable(false);
            //是否开启自动加载更多
            mListView.setAutoLoadEnable(true);
            //设置刷新的监听事件
            mListView.setXListViewListener(this);
            mListView.setRefreshTime(ViewUtils.getTime());
            mListView.autoRefresh();
        } else {
            if (mView.getParent() != null) {
                ViewGroup parent = (ViewGroup) mView.getParent();
                parent.removeView(mView);
            }
        }
        initData();
        initOnClick();
        return mView;
    }

    /**
     * Reloads page 1 on every resume for the NO_GET and NO_SEND lists, so returning from a screen
     * opened from a row shows fresh data; the SENDING list reloads only by pull or the retry
     * button.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (judge == NO_GET) {
            onRefresh();
        }
        if (judge == NO_SEND) {
            onRefresh();
        }
    }

    private void initOnClick() {
        noNetWorkBtn.setOnClickListener(this);
    }

    private void initData() {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
    }

    /**
     * Both stop calls run because either a pull or a load-more could have started the request.
     */
    @Override
    protected void onSuccess(int requestCode, Object obj) {
        super.onSuccess(requestCode, obj);
        if (requestCode == MYINVOICE) {
            mListView.stopLoadMore();
            mListView.stopRefresh();
            mResponseModel = JsonParser.parseModel(((HttpRequestResult) obj).getResponse(), MyInvoiceResponseModel.class);
            if (mResponseModel != null) {
                // Page 1 replaces the list, later pages append: a 10-item page 1 followed by a
                // 10-item page 2 leaves 20 items.
                if (mResponseModel.currentPage == 1) {
                    list = mResponseModel.resultList;
                } else {
                    list.addAll(mResponseModel.resultList);
                }

                if (list == null || list.size() == 0) {
                    setNoInvoiceTextView();
                } else {
                    // The list view wraps its adapter in a HeaderViewListAdapter, so the wrapped
                    // adapter is compared. If it matches, a notify is enough; otherwise a new
                    // adapter is created and set.
                    if (mListView.getAdapter() != null && ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter() == mInvoiceOrderAdapter) {
                        mInvoiceOrderAdapter.notifyDataSetChanged();
                    } else {
                        mInvoiceOrderAdapter = new InvoiceOrderAdapter();
                        mListView.setAdapter(mInvoiceOrderAdapter);
                    }
                    mListView.setVisibility(View.VISIBLE);
                    noNetWorkLayout.setVisibility(View.GONE);
                    noInvoiceTextView.setVisibility(View.GONE);

                }

                // Load-more stays on only while pages remain: currentPage 2 of totalPage 3 enables
                // it, and 3 of 3 disables it.
                if (mResponseModel.currentPage == mResponseModel.totalPage) {
                    //没有更多，不能加载更多
                    mListView.setPullLoadEnable(false);
                } else {
                    mListView.setPullLoadEnable(true);
                }

            } else {
                //如果没有开票数据，显示该页面
                setNoInvoiceTextView();
            }
        } else if (requestCode == MYINVOICE_DETAIL) {
            // The parsed detail travels to the detail screen as the "data" extra.
            MyInvoiceOrderMessageModel model = JsonParser.parseModel(((HttpRequestResult) obj).getResponse(), MyInvoiceOrderMessageModel.class);
            Intent intent = new Intent(mContext, InvoiceDetailActivity.class);
            intent.putExtra("data", model);
            startActivity(intent);
        }

    }

    /**
     * The fragment itself is the retry button's listener, registered in initOnClick.
     */
    @Override
    public void onClick(View v) {
        if (noNetWorkBtn == v) {
            //如果是重新加载按钮，直接再请求一次网络。
            onRefresh();
        }
    }

    /**
     * 失败
     */
    @Override
    protected void onHttpFail(int request, int result, String msg) {
        // Only failures of list requests switch to the no-network layout; a failed detail request
        // leaves the screen unchanged.
        super.onHttpFail(request, result, msg);
        if (request == MYINVOICE) {
            noInvoiceTextView.setVisibility(View.GONE);
            noNetWorkLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * 下拉
     */
    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the next success replace the list rather than append to it.
        showWaitingDialog();
        pageIndex = 1;
        refreshData();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // At the last page it turns load-more off and shows a toast instead of sending a request.
        if (mResponseModel.currentPage == mResponseModel.totalPage) {
            mListView.setPullLoadEnable(false);
            showToast("已经没有数据了...", false);
        } else {
            pageIndex++;
            refreshData();
        }
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Created once and reused, so each request overwrites the same objects.
        if (mRequestModel == null) {
            mRequestModel = new MyInvoiceRequestModel();
        }
        if (mNetWorkRequest == null) {
            mNetWorkRequest = new NetWorkRequest();
        }
        mRequestModel.pn = pageIndex;

        // The status filter is "1" for NO_SEND and "2" for SENDING; NO_GET sets no status here and
        // uses its own endpoint instead.
        if (judge == NO_SEND) {
            mRequestModel.status = "1";
        } else if (judge == SENDING) {
            mRequestModel.status = "2";
        }
        // Serialized only after pn and status are set, so the query carries this call's values.
        mNetWorkRequest.parmasStr = ObjectUtils.objectToUrlParam(mRequestModel);
        mNetWorkRequest.method = ThreadPoolExecutor.GET;
        if (judge == NO_GET) {
            mNetWorkRequest.url = "zbooking/userinvoice/notObtainedOwnedList";
        } else {
            mNetWorkRequest.url = "zbooking/userinvoice/ownedList";
        }
        // The reply comes back through onSuccess or onHttpFail with code MYINVOICE.
        mThreadPoolExecutor.netWorkRequest(MYINVOICE, this, mNetWorkRequest);
    }


    /**
     * Row adapter over the fragment's list field. Because it holds no copy, notifyDataSetChanged
     * after the list changes is enough to redraw.
     */
    class InvoiceOrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list != null ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return list != null ? position : 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder mViewHolder;
            // A new row is inflated and its views looked up once, then stored as the tag; recycled
            // rows reuse that holder.
            if (view == null) {
                mViewHolder = new ViewHolder();
                view = mInflater.inflate(R.layout.item_listview_invoice_send, null);
                mViewHolder.logoImg = (ImageView) view.findViewById(R.id.img_logo);
                mViewHolder.goImg = (ImageView) view.findViewById(R.id.img_go);
                mViewHolder.nameTextView = (TextView) view.findViewById(R.id.tv_name);
                mViewHolder.roomTextView = (TextView) view.findViewById(R.id.tv_room);
                mViewHolder.timeTextView = (TextView) view.findViewById(R.id.tv_time);
                mViewHolder.relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) view.getTag();
            }
            // Declared final so the click listeners below can capture the row's order.
            final MyInvoiceOrderMessageModel model = list.get(position);
            mViewHolder.nameTextView.setText(model.name);
            mViewHolder.roomTextView.setText(getString(R.string.invoice_room, model.roomTypeName, model.roomNights));
            mViewHolder.timeTextView.setText(getString(R.string.invoice_time, model.startTime, model.endTime, model.days));
            // The hotel image is requested only when the loader is initialized and the row has an
            // image URL; on a failed load the default hotel image is shown.
            if (imageLoader.isInited() && !TextUtils.isEmpty(model.hotelPic)) {
                imageLoader.displayImage(model.hotelPic, mViewHolder.logoImg, new DisplayImageOptions.Builder().showImageOnFail(getResources().getDrawable(R.mipmap.def_hotel)).cacheInMemory(true).cacheOnDisk(true)
                        .considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build());
            }

            // The listener is set on every bind, replacing the one a recycled row had. For NO_SEND
            // and SENDING, a tap fetches the detail by order number, and onSuccess then opens the
            // detail screen.
            if (judge == NO_SEND || judge == SENDING) {
                mViewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showWaitingDialog();
                        NetWorkRequest mNetWorkRequest = new NetWorkRequest();
                        mNetWorkRequest.method = ThreadPoolExecutor.GET;
                        mNetWorkRequest.parmasStr = ObjectUtils.objectToUrlParam("orderNo", model.orderNo);
                        mNetWorkRequest.url = "zbooking/userinvoice/invoiceDetail";
                        mThreadPoolExecutor.netWorkRequest(MYINVOICE_DETAIL, InvoiceFragment.this, mNetWorkRequest);
                    }
                });
            } else if (judge == NO_GET) {
                // For NO_GET, a tap opens the manager screen directly, passing a fixed source name
                // as "data" and the order number as "data_1".
                mViewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), InvoiceManagerActivity.class);
                        intent.putExtra("data", "MyInvoiceActivity");
                        intent.putExtra("data_1", model.orderNo);
                        getActivity().startActivity(intent);
                    }
                });
            }
            return view;
        }

        class ViewHolder {
            public ImageView logoImg;

            public ImageView goImg;

            public TextView nameTextView;

            public TextView roomTextView;

            public TextView timeTextView;

            public RelativeLayout relativeLayout;
        }
    }

    /**
     * 如果没有开票数据，显示该页面
     */
    private void setNoInvoiceTextView() {
        // Picks the empty message for the current category, then shows that text alone by hiding
        // both the list and the no-network layout.
        if (judge == NO_GET) {
            noInvoiceTextView.setText(R.string.no_no_get_invoice);
        } else if (judge == NO_SEND) {
            noInvoiceTextView.setText(R.string.no_no_send_invoice);
        } else if (judge == SENDING) {
            noInvoiceTextView.setText(R.string.no_sending_invoice);
        }
        noInvoiceTextView.setVisibility(View.VISIBLE);
        noNetWorkLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
    }
}
