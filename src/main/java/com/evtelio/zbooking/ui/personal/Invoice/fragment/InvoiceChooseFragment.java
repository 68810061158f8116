/*
 * Shows a paged list of the user's invoice titles or invoice delivery addresses and lets the user
 * pick, edit, add or swipe-delete entries. The mode comes from judge and myInvoiceJudge, which
 * every method re-checks to pick texts, endpoints, row layouts and the cache slot on User.
 * onCreateView builds the view once and initData wires the adapter, menus and clicks, then shows
 * any cached first page. onRefresh and onLoadMore set pageIndex, refreshData sends a GET through
 * the executor, and the reply reaches onSuccess or onHttpFail. refreshListView then merges it into
 * list, which the adapter reads directly.
 */
package com.evtelio.zbooking.ui.personal.Invoice.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortevan.listview.PullToRefreshSwipeMenuListView;
import com.nortevan.swipemenulistview.SwipeMenu;
import com.nortevan.swipemenulistview.SwipeMenuCreator;
import com.nortevan.swipemenulistview.SwipeMenuItem;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.MyInvoiceRequestModel;
import com.evtelio.zbooking.RequestModel.NetWorkRequest;
import com.evtelio.zbooking.ResponseModel.InvoiceModel;
import com.evtelio.zbooking.ResponseModel.InvoiceResponseModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.parser.JsonParser;
import com.evtelio.zbooking.ui.BaseFragment;
import com.evtelio.zbooking.ui.personal.Invoice.InvoiceAddressActivity;
import com.evtelio.zbooking.ui.personal.Invoice.InvoiceChooseActivity;
import com.evtelio.zbooking.ui.personal.Invoice.InvoiceHeadActivity;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.ObjectUtils;
import com.evtelio.zbooking.utils.ViewUtils;

import java.util.List;

import net.nova123.lib.http.HttpRequestResult;

/**
 * Acts as the pull list's refresh and load-more listener and as the click handler for the add and
 * retry texts; network replies come back through the onSuccess and onHttpFail overrides.
 */
public class InvoiceChooseFragment extends BaseFragment implements PullToRefreshSwipeMenuListView.IXListViewListener {

    private ThreadPoolExecutor mThreadPoolExecutor;
    private View mView;
    /**
     * Used both as the myInvoiceJudge value that selects title mode and as the request code for
     * every list fetch, whether it loads titles or addresses.
     */
    public static final int INVOICE_CHOOSE=111;
    public static final String UPDATE="UPDATE";
    /**
     * Taken once at construction; setCacheData reads and onSuccess writes its two cached response
     * models, one for titles and one for addresses.
     */
    private User mUser = User.getUser();
    /**
     * Used both as the request code for deleting a title and as the myInvoiceJudge value that
     * selects address mode.
     */
    private static final int DELETE_INVOICE_HEAD = 222;
    private static final int DELETE_INVOICE_ADDRESS = 333;
    /**
     * Request codes for marking an entry as default; onSuccess and onHttpFail have no branch for
     * them, so their replies reach only the base class.
     */
    private static final int UPDATE_INVOICE_HEAD = 555;
    private static final int UPDATE_INVOICE_ADDRESS = 666;

    private TextView refreshTextView,addTextView,tagTextView,tag2TextView;
    private LayoutInflater mInflater;
    private Context mContext;
    private PullToRefreshSwipeMenuListView invoiceListView;
    private PopupWindow mPopupWindow;
    private InvoiceAdapter mInvoiceAdapter;
    private InvoiceResponseModel mInvoiceResponseModel;
    /**
     * Backs the adapter. After a first page it is the very resultList object of that response, so
     * appended pages and removed rows also change the model cached on User.
     */
    private List<InvoiceModel> list;
    /**
     * The code compares it with "InvoiceHead", "InvoiceAddress" and "MyInvoiceActivity".
     */
    private String judge;
    private Activity mActivity;
    private int myInvoiceJudge;
    private MyInvoiceRequestModel mRequestModel;
    private NetWorkRequest mNetWorkRequest;
    /**
     * One-based page number sent as pn; onRefresh resets it to 1, onLoadMore raises it and a
     * failed fetch lowers it again.
     */
    private int pageIndex;

    public InvoiceChooseFragment(){

    }

    /**
     * All state comes in through this constructor. mInflater, judge, the mode and the executor
     * stay unset when the no-arg constructor is used (a fragment the system recreates, which the
     * activity replaces at once), so onCreateView inflates with the inflater it is given.
     */
    @SuppressLint("ValidFragment")
    public InvoiceChooseFragment(Context context, ThreadPoolExecutor executor,String judge,int myInvoiceJudge){
        mContext=context;
        this.judge=judge;
        this.myInvoiceJudge=myInvoiceJudge;
        mThreadPoolExecutor=executor;
        mInflater= LayoutInflater.from(context);
    }


    /***
     * 初始化页面
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached in mView, so inflation, view lookups and listener setup run once per
        // fragment instance, even when onCreateView is called again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_invoice_choose, null);
            invoiceListView = (PullToRefreshSwipeMenuListView) mView.findViewById(R.id.listview_invoice);
            refreshTextView=(TextView)mView.findViewById(R.id.tv_refresh);
            addTextView=(TextView)mView.findViewById(R.id.text_add);
            tagTextView=(TextView)mView.findViewById(R.id.text_tag);
            tag2TextView=(TextView)mView.findViewById(R.id.tv_tag2);
            initData();
            initOnClick();
        } else {
            // A View can have only one parent, so the cached view is detached before being
            // returned again; any other children of that old parent stay.
            if (mView.getParent() != null) {
                ViewGroup parent = (ViewGroup) mView.getParent();
                parent.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for setResult and finish when an entry is chosen, and for the application context
        // that the swipe menu items use.
        mActivity=activity;
    }
    /***
     * 设置TextView
     *
     */

    public void setTextView(){
        // Title mode holds when judge is "InvoiceHead" or myInvoiceJudge is INVOICE_CHOOSE, and
        // address mode when judge is "InvoiceAddress" or myInvoiceJudge is DELETE_INVOICE_HEAD.
        // The title test runs first, so judge "InvoiceAddress" with INVOICE_CHOOSE still shows
        // title texts.
        if ("InvoiceHead".equals(judge)||myInvoiceJudge==INVOICE_CHOOSE){
            addTextView.setText(R.string.invoice_add_head);
            tagTextView.setText(R.string.invoice_head);
        }else if ("InvoiceAddress".equals(judge)||myInvoiceJudge==DELETE_INVOICE_HEAD){
            addTextView.setText(R.string.invoice_add_send_address);
            tagTextView.setText(R.string.invoice_send_address);
        }
    }
    /***
     * 处理点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Opens an empty editor for a new entry; editing passes the model as "data" and UPDATE as
        // "data_1" instead.
        if (addTextView == v) {
            if ("InvoiceHead".equals(judge)||myInvoiceJudge==INVOICE_CHOOSE){
                Intent intent=new Intent(mContext, InvoiceHeadActivity.class);
                startActivity(intent);
            }else if ("InvoiceAddress".equals(judge)||myInvoiceJudge==DELETE_INVOICE_HEAD){
                Intent intent=new Intent(mContext, InvoiceAddressActivity.class);
                startActivity(intent);
            }
        }else if (refreshTextView == v){
            // The retry text reloads from the first page.
            onRefresh();
        }
    }

    /***
     * 网络请求成功
     *
     * @param requestCode
     * @param obj
     */
    @Override
    protected void onSuccess(int requestCode, Object obj) {
        super.onSuccess(requestCode, obj);
        // A list page arrived: the retry text is hidden, the list and hint are shown, and both
        // pull animations stop before the reply is parsed.
        if (requestCode==INVOICE_CHOOSE){
            refreshTextView.setVisibility(View.GONE);
            tag2TextView.setVisibility(View.VISIBLE);
            invoiceListView.setVisibility(View.VISIBLE);
            invoiceListView.stopLoadMore();
            invoiceListView.stopRefresh();
            // When parsing yields null, refreshListView changes nothing, but the page check below
            // still passes and null is stored in the cache slot.
            mInvoiceResponseModel=JsonParser.parseModel(((HttpRequestResult) obj).getResponse(),InvoiceResponseModel.class);
            refreshListView();
            // Only a first page is cached: later pages are appended to its list, which the cache
            // then holds whole.
            if (mInvoiceResponseModel!=null&&mInvoiceResponseModel.currentPage!=1){
                return;
            }
            // && binds tighter than ||, so this means "InvoiceHead", or "MyInvoiceActivity"
            // together with INVOICE_CHOOSE. Unlike setTextView, myInvoiceJudge counts here only in
            // "MyInvoiceActivity" mode.
            if ("InvoiceHead".equals(judge)||"MyInvoiceActivity".equals(judge)&&myInvoiceJudge==INVOICE_CHOOSE){
                mUser.setHeadInvoiceResponseModel(mInvoiceResponseModel);
            }else if ("InvoiceAddress".equals(judge)||"MyInvoiceActivity".equals(judge)&&myInvoiceJudge==DELETE_INVOICE_HEAD){
                mUser.setAddressInvoiceResponseModel(mInvoiceResponseModel);
            }

        }else if (requestCode==DELETE_INVOICE_HEAD||requestCode==DELETE_INVOICE_ADDRESS){
            // The row was already removed from list when the delete was tapped, so a success only
            // redraws.
            mInvoiceAdapter.notifyDataSetChanged();
        }
    }
    /***
     * 网络请求失败
     *
     * @param resultCode
     * @param errorCode
     * @param msg
     */
    @Override
    protected void onHttpFail(int resultCode, int errorCode, String msg) {
        super.onHttpFail(resultCode, errorCode, msg);
        // Only list fetches are handled; a failed delete or default update is not handled here, so
        // its row stays as it was left locally.
        if (resultCode==INVOICE_CHOOSE){
            // The failed page is asked for again by the next load-more.
            invoiceListView.stopLoadMore();
            invoiceListView.stopRefresh();
            // For example, a load-more that moved pageIndex from 2 to 3 and failed sets it back to
            // 2. A failed first page stays at 1.
            if (pageIndex>1){
                pageIndex--;
            }
            // Falls back to the cached first page. That cache holds page 1, so refreshListView
            // replaces list with the cached list, which already contains any pages appended
            // earlier.
            setCacheData();
            // The blank screen with the retry text appears only when neither the network nor the
            // cache gave any rows.
            if (list==null||list.size()==0){
                refreshTextView.setVisibility(View.VISIBLE);
                tag2TextView.setVisibility(View.INVISIBLE);
                invoiceListView.setVisibility(View.GONE);
            }
        }
    }
    /***
     * 刷新界面
     *
     */

    private void refreshListView() {
        // A null model leaves list, the hint and the load-more state untouched.
        if (mInvoiceResponseModel!=null){
            if (mInvoiceResponseModel.currentPage==1){
                // Page 1 replaces list with the reply's list. A later page is appended only when a
                // list already exists, so it is dropped if no first page was loaded.
                list=mInvoiceResponseModel.resultList;
            }else {
                if (list!=null)
                    list.addAll(mInvoiceResponseModel.resultList);
            }
            // Load-more is turned off only on exact equality: currentPage 3 of totalPage 3 turns
            // it off, while 2 of 3 keeps it on.
            if (mInvoiceResponseModel.currentPage==mInvoiceResponseModel.totalPage){
                invoiceListView.setPullLoadEnable(false);
            }else {
                invoiceListView.setPullLoadEnable(true);
            }
            // An empty result shows the "no titles" or "no addresses" text; otherwise the hint
            // tells the user rows can be swiped to delete.
            if (list.size()==0){
                setTag2TextView();
            }else {
                tag2TextView.setText(R.string.left_delete);
            }
            tag2TextView.setVisibility(View.VISIBLE);
            refreshTextView.setVisibility(View.GONE);
            mInvoiceAdapter.notifyDataSetChanged();
        }
    }
    /***
     *  设置TextView的内容
     */
    private void setTag2TextView() {
        // Uses the same mode order as setTextView; when neither mode matches, the hint text is
        // left as it was.
        if ("InvoiceHead".equals(judge)||myInvoiceJudge==INVOICE_CHOOSE){
            tag2TextView.setText(R.string.no_invoice_head);
        }else if ("InvoiceAddress".equals(judge)||myInvoiceJudge==DELETE_INVOICE_HEAD){
            tag2TextView.setText(R.string.no_invoice_address);
        }
    }

    /***
     * 刷新界面
     *
     */

    @Override
    public void onRefresh() {
        // A refresh always asks for page 1, and its reply replaces list instead of extending it.
        pageIndex=1;
        refreshData();
    }
    /***
     * 加载更多
     *
     */
    @Override
    public void onLoadMore() {
        // Reads the last loaded response, so it needs a page to have arrived first. On the last
        // page it sends nothing and shows a toast.
        if (mInvoiceResponseModel.currentPage==mInvoiceResponseModel.totalPage){
            invoiceListView.setPullLoadEnable(false);
            showToast("已经没有数据了...",false);
        }else {
            // pageIndex moves ahead before the request is sent; onHttpFail moves it back if the
            // request fails.
            pageIndex++;
            refreshData();
        }
    }
    private void refreshData() {
        showWaitingDialog();
        // The request model and request are built once and reused; only pn and the URL change
        // between calls.
        if (mRequestModel==null)
            mRequestModel=new MyInvoiceRequestModel();
        if (mNetWorkRequest==null)
            mNetWorkRequest=new NetWorkRequest();
        mRequestModel.pn= pageIndex;
        mNetWorkRequest.parmasStr= ObjectUtils.objectToUrlParam(mRequestModel);
        mNetWorkRequest.method= ThreadPoolExecutor.GET;
        // When neither mode matches, url keeps whatever value it held before.
        if ("InvoiceHead".equals(judge)||myInvoiceJudge==INVOICE_CHOOSE){
            mNetWorkRequest.url= "zbooking/userinvoice/showTitleList";
        }else if ("InvoiceAddress".equals(judge)||myInvoiceJudge==DELETE_INVOICE_HEAD){
            mNetWorkRequest.url="zbooking/userinvoice/showAddressList";
        }
        // Titles and addresses both reply under INVOICE_CHOOSE, so onSuccess handles them in the
        // same branch.
        mThreadPoolExecutor.netWorkRequest(INVOICE_CHOOSE,this,mNetWorkRequest);
        // Load-more is turned back on for each request; refreshListView turns it off again once
        // the last page arrives.
        invoiceListView.setPullLoadEnable(true);

    }

    /***
     * 初始化数据
     *
     */

    private void initData() {
        setTextView();
        // The adapter and swipe menu are created only on the first call; a later call just
        // redraws, while the listeners below are set again each time.
        if (mInvoiceAdapter==null){
            mInvoiceAdapter=new InvoiceAdapter();
            invoiceListView.setAdapter(mInvoiceAdapter);
            invoiceListView.setPullLoadEnable(false);
            invoiceListView.setPullRefreshEnable(true);
            invoiceListView.setXListViewListener(this);
            // Each row gets one red 80dp "删除" item, which becomes menu index 0 in the click
            // handler.
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity.getApplicationContext());
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                            0x3F, 0x25)));
                    deleteItem.setWidth(CommonUtils.dp2px(mContext, 80));
                    deleteItem.setTitle("删除");
                    deleteItem.setTitleColor(getActivity().getResources().getColor(R.color.white));
                    deleteItem.setTitleSize(15);
                    menu.addMenuItem(deleteItem);
                }
            };
            invoiceListView.setMenuCreator(creator);
            // This no-op listener is replaced by the one set near the end of initData.
            invoiceListView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                }
            });

        }else {
            mInvoiceAdapter.notifyDataSetChanged();
        }

        invoiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The click position is one ahead of the list index, so a click at position 1
                // selects list.get(0).
                if ("MyInvoiceActivity".equals(judge)){
                    if (myInvoiceJudge==INVOICE_CHOOSE){
                        Intent intent=new Intent(mContext,InvoiceHeadActivity.class);
                        intent.putExtra("data",list.get(position-1));
                        intent.putExtra("data_1", UPDATE);
                        startActivity(intent);
                    }else if (myInvoiceJudge==DELETE_INVOICE_HEAD){
                        Intent intent=new Intent(mContext,InvoiceAddressActivity.class);
                        intent.putExtra("data",list.get(position-1));
                        intent.putExtra("data_1", UPDATE);
                        startActivity(intent);
                    }
                }else if ("InvoiceHead".equals(judge)){
                    // Marks the chosen title as default by posting its id with isDefault set to 1.
                    // The fragment returns it to the activity without waiting for the reply.
                    NetWorkRequest mNetWorkRequest=new NetWorkRequest();
                    mNetWorkRequest.method=ThreadPoolExecutor.POST;
                    mNetWorkRequest.url="zbooking/userinvoice/modifyTitle";
                    InvoiceModel updateModel=new InvoiceModel();
                    updateModel.isDefault=1;
                    updateModel.id=list.get(position-1).id;
                    mNetWorkRequest.parmasStr=ObjectUtils.objectToJson(updateModel);
                    mThreadPoolExecutor.netWorkRequest(UPDATE_INVOICE_HEAD,InvoiceChooseFragment.this,mNetWorkRequest);
                    Intent intent=new Intent();
                    intent.putExtra("data",list.get(position-1));
                    // Returns the chosen model as "data" under the HEAD result code and closes the
                    // screen; the address branch does the same with ADDRESS.
                    mActivity.setResult(InvoiceChooseActivity.HEAD, intent);
                    mActivity.finish();
                }else if ("InvoiceAddress".equals(judge)){
                    NetWorkRequest mNetWorkRequest=new NetWorkRequest();
                    mNetWorkRequest.url="zbooking/userinvoice/modifyAddress";
                    mNetWorkRequest.method=ThreadPoolExecutor.POST;
                    InvoiceModel updateModel=new InvoiceModel();
                    updateModel.isDefault=1;
                    updateModel.id=list.get(position-1).id;
                    mNetWorkRequest.parmasStr=ObjectUtils.objectToJson(updateModel);
                    mThreadPoolExecutor.netWorkRequest(UPDATE_INVOICE_ADDRESS,InvoiceChooseFragment.this,mNetWorkRequest);
                    Intent intent=new Intent();
                    intent.putExtra("data",list.get(position-1));
                    mActivity.setResult(InvoiceChooseActivity.ADDRESS, intent);
                    mActivity.finish();
                }
            }
        });
        // The swipe position is used as the list index directly, without the one-row offset used
        // on item click.
        invoiceListView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The model is read before the row is removed so that its id is still available
                // for the request.
                InvoiceModel mInvoiceModel=list.get(position);
                switch (index) {
                    case 0:
                        // The mode test here checks myInvoiceJudge first, then judge; the
                        // DELETE_INVOICE_HEAD and DELETE_INVOICE_ADDRESS codes tell the replies
                        // apart.
                        if (myInvoiceJudge==INVOICE_CHOOSE||"InvoiceHead".equals(judge)){
                            NetWorkRequest mNetWorkRequest=new NetWorkRequest();
                            mNetWorkRequest.url="zbooking/userinvoice/delTitle";
                            mNetWorkRequest.method=ThreadPoolExecutor.GET;
                            mNetWorkRequest.parmasStr=ObjectUtils.objectToUrlParam("id",mInvoiceModel.id);
                            mThreadPoolExecutor.netWorkRequest(DELETE_INVOICE_HEAD,InvoiceChooseFragment.this,mNetWorkRequest);
                        }else if (myInvoiceJudge==DELETE_INVOICE_HEAD||"InvoiceAddress".equals(judge)){
                            NetWorkRequest mNetWorkRequest=new NetWorkRequest();
                            mNetWorkRequest.url="zbooking/userinvoice/delAddress";
                            mNetWorkRequest.method=ThreadPoolExecutor.GET;
                            mNetWorkRequest.parmasStr=ObjectUtils.objectToUrlParam("id",mInvoiceModel.id);
                            mThreadPoolExecutor.netWorkRequest(DELETE_INVOICE_ADDRESS,InvoiceChooseFragment.this,mNetWorkRequest);
                        }
                        // The row is removed at once, without waiting for the server. Because list
                        // is the cached page's list, the User cache loses the row too.
                        list.remove(position);
                        mInvoiceAdapter.notifyDataSetChanged();
                        if (list.size()==0){
                            setTag2TextView();
                        }
                        break;
                    // Only one menu item is created, so index 1 never carries an action.
                    case 1:
                        break;
                }
            }
        });
        // No request is sent from here; until onRefresh runs, the list shows only what the User
        // cache holds for this mode.
        setCacheData();
    }
    /**
     * Picks the cache slot with the same mode rule that onSuccess uses when storing a page, then
     * renders it through refreshListView.
     */
    private void setCacheData() {
        if ("InvoiceHead".equals(judge)||"MyInvoiceActivity".equals(judge)&&myInvoiceJudge==INVOICE_CHOOSE){
           if (mUser.getHeadInvoiceResponseModel()!=null){
               mInvoiceResponseModel=mUser.getHeadInvoiceResponseModel();
               refreshListView();
           }
        }else if ("InvoiceAddress".equals(judge)||"MyInvoiceActivity".equals(judge)&&myInvoiceJudge==DELETE_INVOICE_HEAD){
            if (mUser.getAddressInvoiceResponseModel()!=null){
                mInvoiceResponseModel=mUser.getAddressInvoiceResponseModel();
                refreshListView();
            }
        }
    }

    /***
     * 设置监听事件
     *
     */


    private void initOnClick(){
        // Both texts share this fragment as click listener, and onClick tells them apart by
        // identity.
        addTextView.setOnClickListener(this);
        refreshTextView.setOnClickListener(this);
    }

    /***
     * BaseAdapter
     *
     */

    class InvoiceAdapter extends BaseAdapter {

        public int getCount()
        {
            // A null list gives zero rows, so the list can be drawn before any data arrives.
            return list!=null ? list.size() : 0;
        }

        public Object getItem(int position)
        {
            return list!=null?list.get(position):null;
        }

        public long getItemId(int position)
        {
            // The row position serves as the item id.
            return list!=null ? position : 0;
        }

        /**
         * Caches the row's views. Title rows fill only nameTextView and goImgBtn, while address
         * rows also fill the tick button, phone and address.
         */
        class ViewHolder{
            private TextView nameTextView,phoneTextView,addressTextView;
            private ImageView goImgBtn;
            private ImageButton yesImgBtn;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder mViewHolder=null;
            // The row layout is picked on inflation by the same mode rule as setTextView; recycled
            // rows reuse the holder stored in their tag.
            if (convertView==null){
                mViewHolder=new ViewHolder();
                if ("InvoiceHead".equals(judge)||myInvoiceJudge==INVOICE_CHOOSE){
                    convertView=LayoutInflater.from(mContext).inflate(R.layout.item_listview_invoice_head,null);
                    mViewHolder.nameTextView=(TextView)convertView.findViewById(R.id.text_name);
                    mViewHolder.goImgBtn=(ImageView)convertView.findViewById(R.id.imgBtn_go);
                }else if ("InvoiceAddress".equals(judge)||myInvoiceJudge==DELETE_INVOICE_HEAD){
                    convertView=LayoutInflater.from(mContext).inflate(R.layout.item_listview_invoice_address,null);
                    mViewHolder.nameTextView=(TextView)convertView.findViewById(R.id.text_name);
                    mViewHolder.goImgBtn=(ImageView)convertView.findViewById(R.id.imgBtn_go);
                    mViewHolder.yesImgBtn=(ImageButton)convertView.findViewById(R.id.imgbtn_yes);
                    mViewHolder.phoneTextView=(TextView)convertView.findViewById(R.id.tv_phone);
                    mViewHolder.addressTextView=(TextView)convertView.findViewById(R.id.tv_address);
                }
                convertView.setTag(mViewHolder);
            }else {
                mViewHolder=(ViewHolder)convertView.getTag();
            }
            final InvoiceModel model=list.get(position);
            // Binding checks judge alone, while inflation also checks myInvoiceJudge;
            // "MyInvoiceActivity" mode uses the last branch.
            if ("InvoiceHead".equals(judge)){
                mViewHolder.nameTextView.setText(model.title);
                mViewHolder.goImgBtn.setFocusable(false);
                mViewHolder.goImgBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(mContext,InvoiceHeadActivity.class);
                        intent.putExtra("data",model);
                        intent.putExtra("data_1", UPDATE);
                        startActivity(intent);
                    }
                });
                // The default title gets a blue tick at its left and the others get a plain one.
                // setCompoundDrawables draws with the bounds it is given, so each drawable's
                // bounds are set to its minimum size first.
                if (model.isDefault==1){
                    Drawable drawable=getResources().getDrawable(R.mipmap.yes_blue);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mViewHolder.nameTextView.setCompoundDrawables(drawable,null,null,null);
                }else {
                    Drawable drawable=getResources().getDrawable(R.mipmap.yes_normal3);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mViewHolder.nameTextView.setCompoundDrawables(drawable,null,null,null);
                }
            }else if ("InvoiceAddress".equals(judge)){
                mViewHolder.nameTextView.setText(model.receiver);
                mViewHolder.phoneTextView.setText(model.phone);
                mViewHolder.addressTextView.setText(model.address);
                // In address mode the arrow opens the editor for the row in UPDATE mode, reading
                // list at click time.
                mViewHolder.goImgBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(mContext,InvoiceAddressActivity.class);
                        intent.putExtra("data",list.get(position));
                        intent.putExtra("data_1", UPDATE);
                        startActivity(intent);
                    }
                });
                mViewHolder.yesImgBtn.setFocusable(false);
                // Only the default address shows the tick; INVISIBLE keeps its space so that rows
                // stay aligned.
                if (model.isDefault==1){
                    mViewHolder.yesImgBtn.setVisibility(View.VISIBLE);
                }else {
                    mViewHolder.yesImgBtn.setVisibility(View.INVISIBLE);
                }
            }else if ("MyInvoiceActivity".equals(judge)){
                // In "MyInvoiceActivity" mode the arrow only shows a right-pointing image; the row
                // click listener does the navigation.
                mViewHolder.goImgBtn.setImageResource(R.mipmap.right);
                if (myInvoiceJudge==INVOICE_CHOOSE){
                    mViewHolder.nameTextView.setText(model.title);
                    // Clears any left icon so that title rows show no default tick in this mode.
                    mViewHolder.nameTextView.setCompoundDrawables(null,null,null,null);
                }else if (myInvoiceJudge==DELETE_INVOICE_HEAD){
                    // Address rows get a 55dp square arrow pinned to the right edge and centred
                    // vertically, and the default tick is removed from the layout.
                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewUtils.dipTopx(mContext,55),ViewUtils.dipTopx(mContext,55));
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
                    mViewHolder.goImgBtn.setLayoutParams(params);
                    mViewHolder.yesImgBtn.setVisibility(View.GONE);
                    mViewHolder.nameTextView.setText(model.receiver);
                    mViewHolder.phoneTextView.setText(model.phone);
                    mViewHolder.addressTextView.setText(model.address);
                }
            }
            return convertView;
        }
    }
}
