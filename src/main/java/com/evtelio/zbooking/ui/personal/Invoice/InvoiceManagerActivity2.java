/*
 * Shows the user's saved invoices in a list and, depending on the "data" intent extra, either
 * manages them or lets the user pick one for an order. Each onResume runs initData, which reads
 * the mode into judge and starts getInvoiceList requests. Replies come back through onSuccess,
 * keyed by request code, which swaps in the new list and refreshes InvoiceAdapter. Row actions set
 * a new default through updateInvoice, open an invoice for editing, or ask to confirm and then
 * send deleteInvoice. The finish button either returns the chosen invoice id to the caller or, in
 * personal-centre mode, calls needInvoice for the order and returns the chosen model after a
 * confirmation dialog; selectIsDefault, the index of the chosen row, is shared by the adapter and
 * every one of these result paths.
 */
package com.evtelio.zbooking.ui.personal.Invoice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtelio.zbooking.PopupWindow.OrderDetailPopupWindow;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.InvoiceModel;
import com.evtelio.zbooking.ResponseModel.InvoiceResponseModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.PopupWindowUtils;

import java.util.ArrayList;
import java.util.List;

public class InvoiceManagerActivity2 extends BaseActivity {

    /**
     * 查询发票列表
     */
    private static final int GET_INVOICE = 111;
    /**
     * 删除发票
     */
    private static final int DELETE_INVOICE = 222;
    /**
     * Request code passed with updateInvoice; onSuccess has no branch for it, because the row's
     * default flag is already changed locally when the request is sent.
     */
    private static final int UPDATE_INVOICE = 333;

    /**
     * Request code for needInvoice; onSuccess matches it to show the confirmation dialog built by
     * createOrderCancelView.
     */
    private static final int NEED_INVOICE=555;

    private Button addBtn;
    private TextView noInvoiceTextView;
    private ThreadPoolExecutor mThreadPoolExecutor;
    private Context mContext;
    private View mView;
    private TextView popTextView;
    private Button cancelBtn;
    private Button sureBtn;
    /**
     * Id of the invoice whose delete button was tapped last; it is read only when the delete is
     * confirmed in the popup from createPopView.
     */
    private String deleteID;

    /**
     * Replaced wholesale by each GET_INVOICE reply and may become null then, so the adapter and
     * every caller check for null or empty before indexing.
     */
    private List<InvoiceModel> list;

    private ListView mListView;

    private InvoiceAdapter mInvoiceAdapter;

    private ImageButton backBtn;
    private TextView titleTextView;
    private CheckBox needCheckBox;
    private TextView bottomTextView;
    private RelativeLayout contentLayout;

    /**
     * Values of the "data" extra that select order-confirmation mode and personal-centre mode; any
     * other value, or no extra, gives plain management mode.
     */
    public static final String OrderConfirmActivity="OrderConfirmActivity";
    public static final String PersonCenterActivity="PersonCenterActivity";

    private PopupWindow mPopupWindow;

    /**
     * Index in list of the chosen invoice. getView sets it for each row bound with isDefault 1, so
     * it ends up as the last such row drawn; if none is drawn it stays 0, the first row.
     */
    private int selectIsDefault = 0;

    private TextView finishTextView;

    /**
     * True when the "data_1" extra is non-empty or the need checkbox is checked; when true,
     * initData fetches the list and checks the box.
     */
    private boolean isNeed = false;

    /**
     * Mode string read from the "data" extra in initData; it may become null, which is safe
     * because equals is always called on the constants.
     */
    private String judge = "";

    private PopupWindow contentPopupWindow;
    private View contentView;

    /**
     * Set from "data_1" only in personal-centre mode, where that extra carries the order id sent
     * with needInvoice.
     */
    private String orderId;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_invoice_manager2);
        mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
        mContext = this;
        // initView must run first: it looks up the views that initOnClick wires and creates the
        // list and adapter. init then sets isNeed before onResume calls initData, which reads it.
        initView();
        initOnClick();
        init();
    }

    private void init(){
        if(!TextUtils.isEmpty(getIntent().getStringExtra("data_1"))){
            isNeed = true;
        }else{
            isNeed = false;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from InvoiceMessageActivity after adding or editing
        // an invoice reloads the list.
        initData();
    }

    @Override
    public void onClick(View v) {
        if(v == addBtn){
            Intent intent = new Intent(mContext,InvoiceMessageActivity.class);
            startActivity(intent);
        }else if(v == finishTextView){
            if(OrderConfirmActivity.equals(judge)) {
                Intent intent = new Intent();
                // The id is returned only when the need box is checked and the list is non-empty;
                // otherwise the caller gets the result code with an empty intent.
                if (needCheckBox.isChecked()) {
                    if (list != null && list.size() != 0)
                        intent.putExtra("data_1", list.get(selectIsDefault).id);
                }
                setResult(InvoiceManagerActivity.NEED_INVOICE, intent);
                finish();
            }else if(PersonCenterActivity.equals(judge)){
                // Nothing is sent while the list is empty; otherwise the chosen invoice is
                // attached to orderId and the reply arrives as NEED_INVOICE.
                if (list != null && list.size() != 0){
                    showWaitingDialog(1);
                    mThreadPoolExecutor.needInvoice(NEED_INVOICE,orderId,list.get(selectIsDefault).id,this);
                }
            }
        }else if(v == backBtn){
            finish();
            this.overridePendingTransition(R.anim.null_hide, R.anim.hide_translatex_right);
        }

    }

    @Override
    protected void onSuccess(int requestCode, Object obj) {
        // Runs before the branches, so every reply closes the waiting dialog opened with its
        // request.
        dismissWaiting();
        if (requestCode == GET_INVOICE) {
            InvoiceResponseModel invoiceResponseModel =(InvoiceResponseModel)obj;
            list = invoiceResponseModel.userInvoiceList;
            if(list == null || list.size()==0){
                // The empty-list message is hidden in both selection modes and shown only in
                // management mode.
                if(OrderConfirmActivity.equals(judge) || PersonCenterActivity.equals(judge)) {
                    noInvoiceTextView.setVisibility(View.GONE);
                }else{
                    noInvoiceTextView.setVisibility(View.VISIBLE);
                }
                mInvoiceAdapter.notifyDataSetChanged();
            }else {
                noInvoiceTextView.setVisibility(View.GONE);
                mInvoiceAdapter.notifyDataSetChanged();
            }
        }else if(requestCode == DELETE_INVOICE){
            // After a delete the popup closes and the list is fetched again, so the rows shown
            // come from the server's list rather than from removing the row locally.
            showToast(R.string.delete_success,false);
            mPopupWindow.dismiss();
            showWaitingDialog(1);
            mThreadPoolExecutor.getInvoiceList(GET_INVOICE,this);
        } else if (requestCode == NEED_INVOICE) {
            // The dialog's only visible button returns the chosen invoice to the caller and
            // finishes this screen.
            contentPopupWindow = PopupWindowUtils.showPopupWindow3(this, contentPopupWindow, createOrderCancelView(getString(R.string.invoice_tag2)));
        }
    }


    /**
     * Inflates the dialog view on first use and caches it in contentView with its holder as the
     * tag, so later calls only reset the text and listener. The btn_cancel button is relabelled as
     * the confirm action: it closes the dialog, puts the chosen InvoiceModel in "data_2" when the
     * list is non-empty, sets the OrderDetailPopupWindow.NEED_INVOICE result and finishes. The
     * other button is hidden.
     */
    private View createOrderCancelView(String content) {
        DialogViewHolder mDialogViewHolder;
        if (contentView == null) {
            mDialogViewHolder = new DialogViewHolder();
            contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_common, null);
            mDialogViewHolder.contentTextView = (TextView) contentView.findViewById(R.id.text_content);
            mDialogViewHolder.cancelBtn = (Button) contentView.findViewById(R.id.btn_cancel);
            mDialogViewHolder.confirmBtn = (Button) contentView.findViewById(R.id.btn_confirm);
            contentView.setTag(mDialogViewHolder);
        } else {
            mDialogViewHolder = (DialogViewHolder) contentView.getTag();
        }
        mDialogViewHolder.contentTextView.setText(content);
        mDialogViewHolder.cancelBtn.setText(R.string.sure);
        mDialogViewHolder.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentPopupWindow.dismiss();
                Intent intent = new Intent();
                if (list != null && list.size() != 0) {
                    intent.putExtra("data_2", list.get(selectIsDefault));
                }
                setResult(OrderDetailPopupWindow.NEED_INVOICE, intent);
                finish();
            }
        });
        mDialogViewHolder.confirmBtn.setVisibility(View.GONE);
        return contentView;
    }

    private void initData() {
        // Setting the adapter again on each resume keeps the list view bound to it whatever state
        // the screen was left in.
        mListView.setAdapter(mInvoiceAdapter);
        judge = getIntent().getStringExtra("data");
        // Order-confirmation mode sends no request here; the list is loaded only when isNeed is
        // true or when the box is checked later.
        if (OrderConfirmActivity.equals(judge)) {
            bottomTextView.setVisibility(View.VISIBLE);
            needCheckBox.setVisibility(View.VISIBLE);
            finishTextView.setVisibility(View.VISIBLE);
            // The content area follows the box's current state, which is the state before the
            // isNeed step below changes it.
            if (needCheckBox.isChecked()) {
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.GONE);
            }
            titleTextView.setText(R.string.invoice_title_chose);
        } else {
            showWaitingDialog(1);
            mThreadPoolExecutor.getInvoiceList(GET_INVOICE, this);
            titleTextView.setText(R.string.invoice_manager);
            if(PersonCenterActivity.equals(judge)){
                finishTextView.setVisibility(View.VISIBLE);
                finishTextView.setText(getString(R.string.submit));
                bottomTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(R.string.invoice_title_chose);
                // In this mode "data_1" is both the order id and, being non-empty, the reason init
                // set isNeed.
                orderId = getIntent().getStringExtra("data_1");
            }
        }
        if (isNeed) {
            showWaitingDialog(1);
            mThreadPoolExecutor.getInvoiceList(GET_INVOICE, this);
            // setChecked runs the listener from initOnClick only when the checked state actually
            // changes, and that listener also shows the content area and fetches the list.
            needCheckBox.setChecked(true);
        } else {
            needCheckBox.setChecked(false);
        }
        // The string resource is a format filled with three arguments, then parsed as HTML so its
        // markup shows as styling.
        bottomTextView.setText(Html.fromHtml(getString(R.string.invoice_tag3,"发票由Z-Booking开具，将在您离店后","1-5","工作日内以快递方式送达")));
    }

    private void initOnClick() {
        addBtn.setOnClickListener(this);
        finishTextView.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        // Checking the box shows the content area, enables the finish text and loads the list;
        // unchecking only hides the area and clears isNeed, leaving the finish text enabled.
        needCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    contentLayout.setVisibility(View.VISIBLE);
                    finishTextView.setTextColor(CommonUtils.setText_Selector(mContext, R.drawable.text_blue_btn));
                    finishTextView.setEnabled(true);
                    showWaitingDialog(1);
                    mThreadPoolExecutor.getInvoiceList(GET_INVOICE, InvoiceManagerActivity2.this);
                    isNeed = true;
                } else {
                    contentLayout.setVisibility(View.GONE);
                    isNeed = false;
                }
            }
        });
    }

    private void initView() {
        addBtn = (Button) findViewById(R.id.btn_add);
        mListView = (ListView) findViewById(R.id.listView_invoice);
        noInvoiceTextView = (TextView) findViewById(R.id.text_no_invoice);
        bottomTextView = (TextView) findViewById(R.id.text_invoice_bottom);
        needCheckBox = (CheckBox) findViewById(R.id.check_need);
        finishTextView = (TextView) findViewById(R.id.text_finish);
        contentLayout = (RelativeLayout) findViewById(R.id.relative_content);
        backBtn = (ImageButton) findViewById(R.id.btn_back);
        titleTextView = (TextView) findViewById(R.id.text_title);

        // Starts empty so the adapter has a list to count before the first reply arrives.
        list = new ArrayList<>();
        mInvoiceAdapter = new InvoiceAdapter();
    }


    /**
     * Every method reads the list field afresh, so after a reply replaces the list,
     * notifyDataSetChanged is enough to redraw.
     */
    class InvoiceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, not invoice ids.
            return list == null ? 0 : position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // Views are looked up once per inflated row and kept in a ViewHolder tag; recycled
            // rows reuse them.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listview_invoice, null);
                mViewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout);
                mViewHolder.headTextView = (TextView) convertView.findViewById(R.id.text_invoice_head);
                mViewHolder.addressTextView = (TextView) convertView.findViewById(R.id.text_invoice_address);
                mViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check_invoice);
                mViewHolder.deleteImgBtn = (ImageButton) convertView.findViewById(R.id.imgBtn_delete);
                mViewHolder.mingxiTextView = (TextView)convertView.findViewById(R.id.text_mingxi);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // The listeners below are attached again on every bind because a recycled row may now
            // show a different model and position.
            final InvoiceModel model = list.get(position);
            mViewHolder.headTextView.setText(model.title);
            // Only invoice types 1 and 2 set the detail text, each filling the same format string
            // with its own message.
            if(model.invoiceType==1){
               mViewHolder.mingxiTextView.setText(getString(R.string.invoice_mingxi,getString(R.string.message_first)));
            }else if(model.invoiceType==2){
                mViewHolder.mingxiTextView.setText(getString(R.string.invoice_mingxi,getString(R.string.message_second)));
            }
            mViewHolder.addressTextView.setText(model.address);
            // Binding has a side effect: drawing a default row makes it the chosen one in
            // selectIsDefault.
            if (model.isDefault == 1) {
                selectIsDefault = position;
                mViewHolder.checkBox.setChecked(true);
                mViewHolder.checkBox.setText(R.string.default_invoice);
            } else {
                mViewHolder.checkBox.setChecked(false);
                mViewHolder.checkBox.setText(R.string.setting_invoice);
            }
            // In both selection modes the box label becomes the pick label, overriding the default
            // and set-default labels chosen above.
            if (OrderConfirmActivity.equals(judge) || PersonCenterActivity.equals(judge)) {
                mViewHolder.checkBox.setText(R.string.chose_invoice);
            }
            mViewHolder.deleteImgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is kept in a field because the confirm button lives in a separate
                    // popup view.
                    deleteID = model.id;
                    mPopupWindow = PopupWindowUtils.showPopupWindow(InvoiceManagerActivity2.this, mPopupWindow, createPopView(R.string.delete_invoice));
                }
            });

            mViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, InvoiceMessageActivity.class);
                    // Passing the model opens InvoiceMessageActivity on this invoice for editing;
                    // addBtn opens the same screen with no extra.
                    intent.putExtra("data_1", model);
                    startActivity(intent);
                }
            });
            // Final copy so the click listener can reach this row's checkbox.
            final ViewHolder holder = mViewHolder;
            mViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The default is changed locally at once, without waiting for the server
                    // reply. The previous default is cleared only when selectIsDefault is still a
                    // valid index, before this row is made the default (it may be the same row).
                    if (model.isDefault != 1) {
                        // The update request carries only the id and the new default flag, not the
                        // rest of the invoice.
                        InvoiceModel invoiceModel = new InvoiceModel();
                        invoiceModel.id = model.id;
                        invoiceModel.isDefault = 1;
                        mThreadPoolExecutor.updateInvoice(UPDATE_INVOICE, invoiceModel, InvoiceManagerActivity2.this);
                        if (selectIsDefault >= 0 && list.size() > selectIsDefault) {
                            list.get(selectIsDefault).isDefault = 0;
                            selectIsDefault = position;
                        }
                        model.isDefault = 1;
                        mInvoiceAdapter.notifyDataSetChanged();
                    } else {
                        // Clicking an already-default row toggles its box off; it is checked again
                        // so the default stays shown.
                        holder.checkBox.setChecked(true);
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            LinearLayout linearLayout;
            TextView headTextView;
            TextView addressTextView;
            TextView mingxiTextView;
            CheckBox checkBox;
            ImageButton deleteImgBtn;
        }
    }

    /**
     * Inflates a fresh view on every call. Confirm sends deleteInvoice for deleteID and leaves the
     * popup open until onSuccess closes it on the DELETE_INVOICE reply; cancel just closes it.
     */
    private View createPopView(int messageId) {
        mView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_common, null);
        popTextView = (TextView) mView.findViewById(R.id.textView_pop);
        cancelBtn = (Button) mView.findViewById(R.id.btn_cancel);
        sureBtn = (Button) mView.findViewById(R.id.btn_sure);
        popTextView.setText(messageId);

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWaitingDialog(1);
                mThreadPoolExecutor.deleteInvoice(DELETE_INVOICE, deleteID, InvoiceManagerActivity2.this);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mPopupWindow.dismiss();
            }
        });
        return mView;
    }

    @Override
    public void onBackPressed() {
        // Uses the same exit animation as the back button, so both ways out look alike.
        finish();
        this.overridePendingTransition(R.anim.null_hide, R.anim.hide_translatex_right);
    }


    /**
     * Holds the dialog's views as the tag of the cached contentView, so they are looked up only
     * once.
     */
    class DialogViewHolder {
        TextView contentTextView;
        Button cancelBtn;
        Button confirmBtn;
    }
}
