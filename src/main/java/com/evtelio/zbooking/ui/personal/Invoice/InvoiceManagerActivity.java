/*
 * Lets the user choose an invoice title, a mailing address and a delivery method, then either
 * returns the choice to the caller or submits it to the server, depending on the mode in the
 * "data" extra. On create, the views are bound, the mode is read and one InvoiceNeedRequestModel
 * is prepared. Three GET requests then load delivery methods, titles and addresses, and onSuccess
 * uses their responses, sorted by request code, to fill in defaults. Choices from
 * InvoiceChooseActivity come back through onActivityResult, and delivery picks go through
 * SendAdapter; all of them write ids into that same request model. Confirming returns the model to
 * an order-confirm caller, or posts it and continues per mode in onSuccess.
 */
package com.evtelio.zbooking.ui.personal.Invoice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtelio.zbooking.PopupWindow.OrderDetailPopupWindow;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.InvoiceNeedRequestModel;
import com.evtelio.zbooking.RequestModel.MyInvoiceRequestModel;
import com.evtelio.zbooking.RequestModel.NetWorkRequest;
import com.evtelio.zbooking.ResponseModel.InvoiceModel;
import com.evtelio.zbooking.ResponseModel.InvoiceResponseModel;
import com.evtelio.zbooking.ResponseModel.MyInvoiceOrderMessageModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.parser.JsonParser;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.ObjectUtils;
import com.evtelio.zbooking.utils.PopupWindowUtils;

import java.util.List;

import net.nova123.lib.http.HttpRequestResult;

/**
 * 发票管理
 */
public class InvoiceManagerActivity extends BaseActivity {

    /**
     * NEED_INVOICE has three uses: the result code sent back in order-confirm mode, the request
     * code for the address chooser, and the network request code for the claim POST.
     */
    public static final int NEED_INVOICE = 222;
    private static final int HEAD = 333;
    private static final int ADDRESS = 555;
    /**
     * SEND_TYPE serves both the delivery-method request and the title chooser, which is opened and
     * answered with this code. Network callbacks and activity results arrive through separate
     * methods, so the two uses do not collide.
     */
    private static final int SEND_TYPE = 111;
    private static final int MYINVOICE_DETAIL = 22222;
    private TextView titleTextView;
    private TextView sureTextView;
    private ImageButton backImgBtn;
    private LinearLayout invoiceLinear, headLinear, addressLinear, sendLinear;
    private CheckBox needCheckBox;
    private ListView sendListView;
    /**
     * These three values are compared with the "data" extra to pick the mode.
     */
    public static final String OrderConfirmActivity = "OrderConfirmActivity";
    public static final String OrderDetailActivity = "OrderDetailActivity";
    public static final String MyInvoiceActivity = "MyInvoiceActivity";
    /**
     * The mode read in initData. If no mode matches, the confirm button does nothing and the
     * screen title is left unchanged.
     */
    private String judge;
    private PopupWindow backPopupWindow, sendPopupWindow;
    private TextView headTextView, addressTextView, sendTextView;
    private Context mContext;
    private View sendView;
    private List<InvoiceModel> sendList;
    private SendAdapter mSendAdapter;
    private NetWorkRequest mNetWorkRequest;
    private InvoiceNeedRequestModel mInvoiceNeedRequestModel;
    private ThreadPoolExecutor mThreadPoolExecutor;
    public static final String InvoiceHead = "InvoiceHead";
    public static final String InvoiceAddress = "InvoiceAddress";
    /**
     * Index into sendList of the delivery method that carries the check mark, starting at 0. It is
     * shared by onSuccess and SendAdapter.
     */
    private int select = 0;
    /**
     * City of the chosen address. In order-detail mode it is sent back as distributionArea once
     * the claim succeeds.
     */
    private String cityName;
    /**
     * The shared User that stores the title and address responses.
     */
    private User mUser = User.getUser();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_manager);
        // The executor and mContext have to be set before initData runs, because initData inflates
        // the popup list and sends requests. initView has to come first, because every later step
        // uses its views.
        mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
        mContext = this;
        initView();
        initEvent();
        initData();
        initOnClick();
    }

    @Override
    public void onClick(View v) {
        if (headLinear == v) {
            // The title chooser is started with SEND_TYPE. onActivityResult expects this same code
            // back as both request code and result code.
            Intent intent = new Intent(this, InvoiceChooseActivity.class);
            intent.putExtra("data", InvoiceHead);
            startActivityForResult(intent, SEND_TYPE);
        } else if (addressLinear == v) {
            Intent intent = new Intent(this, InvoiceChooseActivity.class);
            intent.putExtra("data", InvoiceAddress);
            startActivityForResult(intent, NEED_INVOICE);
        } else if (backImgBtn == v) {
            // The returned window is kept in backPopupWindow, and the buttons in createBackView
            // read that field when they are tapped.
            backPopupWindow = PopupWindowUtils.showPopupWindow(this, backPopupWindow, createBackView("您是否确定放弃当前编辑"));
        } else if (sendLinear == v) {
            sendPopupWindow = PopupWindowUtils.showPopupWindow(this, sendPopupWindow, createSendPopView());
        } else if (sureTextView == v) {
            if (InvoiceManagerActivity.OrderConfirmActivity.equals(judge)) {
                Intent intent = new Intent();
                // If the box is unchecked, the intent carries no "data_1", which is how the caller
                // learns that no invoice is wanted. The result code is NEED_INVOICE either way.
                if (needCheckBox.isChecked()) {
                    intent.putExtra("data_1", mInvoiceNeedRequestModel);
                }
                setResult(NEED_INVOICE, intent);
                finish();
            } else if (OrderDetailActivity.equals(judge) || MyInvoiceActivity.equals(judge)) {
                // Reuses the request object built in initData. The request model is serialized to
                // JSON and posted, and the reply arrives in onSuccess under NEED_INVOICE.
                mNetWorkRequest.method = ThreadPoolExecutor.POST;
                mNetWorkRequest.url = "zbooking/userinvoice/claimInvoice";
                mNetWorkRequest.parmasStr = ObjectUtils.objectToJson(mInvoiceNeedRequestModel);
                mNetWorkRequest.type = 3;
                mThreadPoolExecutor.netWorkRequest(NEED_INVOICE, this, mNetWorkRequest);
            }
        }
    }

    @Override
    protected void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        if (requestCode == SEND_TYPE) {
            sendList = JsonParser.parseList(((HttpRequestResult) result).getResponse(), InvoiceModel.class);
            if (sendList != null && sendList.size() != 0) {
                // 在非第一次查看
                if (!TextUtils.isEmpty(sendTextView.getText().toString())) {
                    // The entry whose name equals the shown text becomes selected, and deliveryID
                    // follows it. If several names match, the last one wins; if none matches,
                    // select and deliveryID keep their previous values.
                    for (int i = 0; i < sendList.size(); i++) {
                        if (sendTextView.getText().toString().equals(sendList.get(i).name)) {
                            select = i;
                            mInvoiceNeedRequestModel.deliveryID = sendList.get(i).id;
                        }
                    }
                } else {
                    // 在第一次查看 默认第一个, or the one a request handed back names
                    select = positionOf(sendList, mInvoiceNeedRequestModel.deliveryID, select);
                    // Example: if deliveryID was handed back and matches entry 2, select becomes
                    // 2. Otherwise select keeps its current value, which is 0 at first.
                    sendTextView.setText(sendList.get(select).name);
                    mInvoiceNeedRequestModel.deliveryID = sendList.get(select).id;
                }
                // With only one delivery method the row stops responding to taps, so the popup
                // cannot open.
                if (sendList.size() == 1) {
                    sendLinear.setClickable(false);
                } else {
                    sendLinear.setClickable(true);
                }
            }
            // createSendPopView only creates mSendAdapter once sendList has entries. On the first
            // response this call may therefore set no adapter, and the list built when the popup
            // opens gets its own.
            sendListView.setAdapter(mSendAdapter);
        } else if (requestCode == NEED_INVOICE) {
            // In order-detail mode a successful claim returns the shown delivery method, the
            // address text and the city under "data_2", using OrderDetailPopupWindow's result
            // code.
            if (OrderDetailActivity.equals(judge)) {
                InvoiceModel mInvoiceModel = new InvoiceModel();
                mInvoiceModel.mailType = sendTextView.getText().toString();
                mInvoiceModel.address = addressTextView.getText().toString();
                mInvoiceModel.distributionArea = cityName;
                Intent intent = new Intent();
                intent.putExtra("data_2", mInvoiceModel);
                setResult(OrderDetailPopupWindow.NEED_INVOICE, intent);
                finish();
            } else if (MyInvoiceActivity.equals(judge)) {
                // In my-invoice mode the invoice detail for the same order number is fetched next.
                // That reply is handled under MYINVOICE_DETAIL.
                showWaitingDialog();
                NetWorkRequest mNetWorkRequest = new NetWorkRequest();
                mNetWorkRequest.method = ThreadPoolExecutor.GET;
                mNetWorkRequest.parmasStr = ObjectUtils.objectToUrlParam("orderNo", getIntent().getStringExtra("data_1"));
                mNetWorkRequest.url = "zbooking/userinvoice/invoiceDetail";
                mThreadPoolExecutor.netWorkRequest(MYINVOICE_DETAIL, this, mNetWorkRequest);

            }
        } else if (requestCode == HEAD) {
            InvoiceResponseModel mInvoiceResponseModel = JsonParser.parseModel(((HttpRequestResult) result).getResponse(), InvoiceResponseModel.class);
            // The whole response is kept on the shared User. The title a request handed back names
            // stays chosen, else the first entry becomes the default title; an empty list leaves
            // titleID unset.
            mUser.setHeadInvoiceResponseModel(mInvoiceResponseModel);
            if (mInvoiceResponseModel.resultList != null && mInvoiceResponseModel.resultList.size() != 0) {
                int chosen = positionOf(mInvoiceResponseModel.resultList, mInvoiceNeedRequestModel.titleID, 0);
                headTextView.setText(mInvoiceResponseModel.resultList.get(chosen).title);
                mInvoiceNeedRequestModel.titleID = mInvoiceResponseModel.resultList.get(chosen).id;
            }
        } else if (requestCode == ADDRESS) {
            InvoiceResponseModel mInvoiceResponseModel = JsonParser.parseModel(((HttpRequestResult) result).getResponse(), InvoiceResponseModel.class);
            // The address default follows the same rule as the title: the one handed back, else the
            // first entry, or nothing when the list is empty. cityName is taken from the same entry,
            // as a manual pick does.
            mUser.setAddressInvoiceResponseModel(mInvoiceResponseModel);
            if (mInvoiceResponseModel.resultList != null && mInvoiceResponseModel.resultList.size() != 0) {
                int chosen = positionOf(mInvoiceResponseModel.resultList, mInvoiceNeedRequestModel.userAddressID, 0);
                addressTextView.setText(mInvoiceResponseModel.resultList.get(chosen).address);
                mInvoiceNeedRequestModel.userAddressID = mInvoiceResponseModel.resultList.get(chosen).id;
                cityName = mInvoiceResponseModel.resultList.get(chosen).distributionArea;
            }
        } else if (requestCode == MYINVOICE_DETAIL) {
            MyInvoiceOrderMessageModel myInvoiceOrderMessageModel = JsonParser.parseModel(((HttpRequestResult) result).getResponse(), MyInvoiceOrderMessageModel.class);
            // Opens the detail screen with the parsed model and closes this one.
            Intent intent = new Intent(mContext, InvoiceDetailActivity.class);
            intent.putExtra("data", myInvoiceOrderMessageModel);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is used only when its request code and result code are the same. The title
        // chooser answers with SEND_TYPE and the address chooser with NEED_INVOICE.
        if (requestCode == SEND_TYPE && resultCode == SEND_TYPE) {
           InvoiceModel mInvoiceModel = (InvoiceModel) data.getSerializableExtra("data");
            headTextView.setText(mInvoiceModel.title);
            mInvoiceNeedRequestModel.titleID = mInvoiceModel.id;
        } else if (requestCode == NEED_INVOICE && resultCode == NEED_INVOICE) {
            InvoiceModel mInvoiceModel = (InvoiceModel) data.getSerializableExtra("data");
            addressTextView.setText(mInvoiceModel.address);
            // The picked address's city replaces the default's.
            cityName = mInvoiceModel.distributionArea;
            mInvoiceNeedRequestModel.userAddressID = mInvoiceModel.id;
        }
    }

    /**
     * Both requests ask for page 1 with ten items, so defaults can only come from the first ten
     * titles and addresses. The two replies may arrive in either order, and each one writes only
     * its own fields.
     */
    private void getHeadAndAddressData() {
        MyInvoiceRequestModel mRequestModel = new MyInvoiceRequestModel();
        NetWorkRequest headRequest = new NetWorkRequest();
        NetWorkRequest addressRequest = new NetWorkRequest();
        mRequestModel.pn = 1;//需要请求的页数
        mRequestModel.ps = 10;//每页的数据量
        headRequest.parmasStr = ObjectUtils.objectToUrlParam(mRequestModel);
        headRequest.method = ThreadPoolExecutor.GET;
        headRequest.url = "zbooking/userinvoice/showTitleList";
        addressRequest.parmasStr = ObjectUtils.objectToUrlParam(mRequestModel);
        addressRequest.method = ThreadPoolExecutor.GET;
        addressRequest.url = "zbooking/userinvoice/showAddressList";
        mThreadPoolExecutor.netWorkRequest(HEAD, this, headRequest);
        mThreadPoolExecutor.netWorkRequest(ADDRESS, this, addressRequest);
    }

    private View createBackView(String content) {
        // Builds the discard-confirmation content. Cancel only closes the popup; leave closes it
        // and finishes the activity without returning a result.
        View backView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_common, null);
        DialogViewHolder mDialogViewHolder = new DialogViewHolder();
        mDialogViewHolder.contentTextView = (TextView) backView.findViewById(R.id.textView_pop);
        mDialogViewHolder.cancelBtn = (Button) backView.findViewById(R.id.btn_cancel);
        mDialogViewHolder.confirmBtn = (Button) backView.findViewById(R.id.btn_sure);
        mDialogViewHolder.contentTextView.setText(content);
        mDialogViewHolder.cancelBtn.setVisibility(View.VISIBLE);
        mDialogViewHolder.cancelBtn.setText(R.string.cancel);
        mDialogViewHolder.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPopupWindow.dismiss();
            }
        });
        mDialogViewHolder.confirmBtn.setText(R.string.leave);
        mDialogViewHolder.confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPopupWindow.dismiss();
                finish();
            }
        });

        return backView;
    }

    /**
     * 需要发票的点击事件
     */
    private void initEvent() {
        // This listener is attached before initData sets the box, so that first setChecked call
        // shows or hides the section whenever it changes the state.
        needCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    invoiceLinear.setVisibility(View.VISIBLE);
                } else {
                    invoiceLinear.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initOnClick() {
        backImgBtn.setOnClickListener(this);
        sureTextView.setOnClickListener(this);
        headLinear.setOnClickListener(this);
        addressLinear.setOnClickListener(this);
        sendLinear.setOnClickListener(this);
    }

    private void initData() {
        // The caller passes one of the three mode constants under "data".
        judge = getIntent().getStringExtra("data");
        if (OrderConfirmActivity.equals(judge)) {
            titleTextView.setText(R.string.invoice_title_chose);
            sureTextView.setText(R.string.sure);
            // In order-confirm mode "data_1" may hold a request model from an earlier confirm. If
            // it is present, the box starts checked and that model is edited in place.
            mInvoiceNeedRequestModel = (InvoiceNeedRequestModel) getIntent().getSerializableExtra("data_1");
            if (mInvoiceNeedRequestModel != null) {
                needCheckBox.setChecked(true);
            } else {
                needCheckBox.setChecked(false);
            }

        } else if (OrderDetailActivity.equals(judge) || MyInvoiceActivity.equals(judge)) {
            titleTextView.setText(R.string.invoice_title_get);
            sureTextView.setText(R.string.submit);
            // In the other modes an invoice is always requested, so the section is always shown
            // and the box is hidden.
            invoiceLinear.setVisibility(View.VISIBLE);
            needCheckBox.setVisibility(View.GONE);
        }
        sureTextView.setTextColor(CommonUtils.setText_Selector(this, R.drawable.text_blue_btn));
        sureTextView.setTextSize(16);
        sureTextView.setBackgroundResource(R.drawable.transparent_bg_qianblue_btn);
        mNetWorkRequest = new NetWorkRequest();
        // The request model is created here for every mode, but for a request handed back in
        // order-confirm mode, with type and content fixed to "1". The order number comes from the
        // "data_1" string extra.
        if (mInvoiceNeedRequestModel == null) {
            mInvoiceNeedRequestModel = new InvoiceNeedRequestModel();
        }
        mInvoiceNeedRequestModel.invoiceType = "1";
        mInvoiceNeedRequestModel.invoiceContent = "1";
        mInvoiceNeedRequestModel.orderNo = getIntent().getStringExtra("data_1");
        // Builds the popup list early. Since sendList is still empty at this point, the call also
        // starts the SEND_TYPE request.
        createSendPopView();
        getHeadAndAddressData();
    }

    private void initView() {
        backImgBtn = (ImageButton) findViewById(R.id.btn_back);
        titleTextView = (TextView) findViewById(R.id.textView_title);
        ViewStub viewStub = (ViewStub) findViewById(R.id.vs_right);
        // The confirm text view at R.id.textView is looked up only after the stub has been
        // inflated and its layout added to the hierarchy.
        viewStub.inflate();
        sureTextView = (TextView) findViewById(R.id.textView);
        needCheckBox = (CheckBox) findViewById(R.id.check_need);
        invoiceLinear = (LinearLayout) findViewById(R.id.linear_invoice);
        headLinear = (LinearLayout) findViewById(R.id.linear_head);
        addressLinear = (LinearLayout) findViewById(R.id.linear_address);
        headTextView = (TextView) findViewById(R.id.text_head);
        addressTextView = (TextView) findViewById(R.id.text_address);
        sendTextView = (TextView) findViewById(R.id.text_sendType);
        sendLinear = (LinearLayout) findViewById(R.id.linear_send);
    }

    /**
     * Position of the entry whose id is the given one (the last, if several), or fallback when
     * none is.
     */
    private static int positionOf(List<InvoiceModel> list, String id, int fallback) {
        // Example: with ids ["a","b","a"], id "a" and fallback 0, the result is 2. With id "z", or
        // a null id, nothing equals it and the result is the fallback 0.
        int position = fallback;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id.equals(id)) {
                position = i;
            }
        }
        return position;
    }

    private View createSendPopView() {
        // Each call inflates a new view and rebinds sendListView, so the most recently built list
        // is the one that onSuccess fills.
        sendView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_listview, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sendListView = (ListView) sendView.findViewById(R.id.listview_send);
        sendListView.setLayoutParams(params);
        // An empty list triggers a fetch, and the adapter is attached when the reply arrives.
        // Otherwise the one adapter is reused and refreshed against the new list.
        if (sendList == null || sendList.size() == 0) {
            RequestSendType();
        } else {
            if (mSendAdapter == null) {
                mSendAdapter = new SendAdapter();
            }
            sendListView.setAdapter(mSendAdapter);
            mSendAdapter.notifyDataSetChanged();
        }
        return sendView;
    }

    private void RequestSendType() {
        NetWorkRequest sendTypeRequest = new NetWorkRequest();
        sendTypeRequest.method = ThreadPoolExecutor.GET;
        sendTypeRequest.url = "zbooking/userinvoice/deliveryMethod";
        // No parameters are sent. The reply is parsed under SEND_TYPE.
        mThreadPoolExecutor.netWorkRequest(SEND_TYPE, this, sendTypeRequest);
    }

    @Override
    public void onBackPressed() {
        // The back key opens the same discard confirmation instead of closing the screen.
        backPopupWindow = PopupWindowUtils.showPopupWindow(this, backPopupWindow, createBackView("您是否确定放弃当前编辑"));
    }

    class DialogViewHolder {
        TextView titleTextView;
        TextView contentTextView;
        Button cancelBtn;
        Button confirmBtn;
    }

    class SendAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Shows zero rows until the delivery methods have loaded.
            return sendList == null ? 0 : sendList.size();
        }

        @Override
        public Object getItem(int position) {
            return sendList == null ? null : sendList.get(position);

        }

        @Override
        public long getItemId(int position) {
            // A row's id is simply its position.
            return sendList == null ? 0 : position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder = null;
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
            // Only the row at select shows the check mark; every other row gets a transparent
            // image, so recycled views lose any old mark.
            final InvoiceModel model = sendList.get(position);
            mViewHolder.textView.setText(model.name);
            if (select == position) {
                mViewHolder.imageView.setImageResource(R.mipmap.yes_blue);
            } else {
                mViewHolder.imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            final ViewHolder holder = mViewHolder;
            mViewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {

                 @Override
                 public void onClick(View v) {

                     // A tap moves select to this row, redraws the list, records the method's id
                     // and name, and closes the popup. sendPopupWindow has been set by onClick
                     // before any row can be tapped.
                     select = position;
                     holder.imageView.setImageResource(R.mipmap.yes_blue);
                     mSendAdapter.notifyDataSetChanged();
                     mInvoiceNeedRequestModel.deliveryID = model.id;
                     sendTextView.setText(model.name);
                     sendPopupWindow.dismiss();
                 }
             }
            );
            return convertView;
        }

        private class ViewHolder {
            public RelativeLayout relativeLayout;
            public TextView textView;
            public ImageView imageView;

        }
    }


}
