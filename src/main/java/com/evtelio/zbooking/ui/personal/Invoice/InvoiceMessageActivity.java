/*
 * Lets the user create or edit one invoice request: a title, an invoice type shown as text, a
 * mailing address picked on another screen and a delivery method picked from a list the server
 * supplies. initData fills the form from an InvoiceModel passed as the extra "data_1", if there is
 * one, and starts loading the delivery list. onSuccess handles each server reply by its request
 * code. The address screen returns its fields through onActivityResult, and the delivery popup's
 * adapter writes the chosen id into cacheSendType. Saving checks the form, copies it into the
 * shared invoiceModel, and adds or updates depending on whether the model already has an id.
 */
package com.evtelio.zbooking.ui.personal.Invoice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.InvoiceModel;
import com.evtelio.zbooking.ResponseModel.InvoiceResponseModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.utils.PopupWindowUtils;

import java.util.List;

public class InvoiceMessageActivity extends BaseActivity {
    private EditText headEditText;
    private TextView saveTextView;
    private CheckBox needCheckBox;
    private LinearLayout addressLayout,msgLayout,sendLayout;
    private TextView messageTextView,addressTextView,sendTextView;
    private PopupWindow messagePopupWindow;
    private PopupWindow sendPopupWindow;
    private Context mContext;
    private View mView,sendView;
    private RelativeLayout firstLayout,secondLayout;
    private ImageView firstImageView,secondImageView;
    private TextView firstTextView,secondTextView;
    private List<InvoiceModel> sendList;
    private ThreadPoolExecutor mThreadPoolExecutor;
    private ListView sendListView;
    private SendAdapter mSendAdapter;
    /**
     * Single model shared by the edit form, the returned address and the save request. It stays
     * null until an invoice is passed in for editing, an address comes back, or save builds one.
     */
    private InvoiceModel invoiceModel;
    /**
     * onActivityResult reads the returned address only when this result code arrives together with
     * the FOR_RESULT request code.
     */
    public static final int FOR_RESULT_FINISH = 1111;
    /**
     * Index into sendList of the delivery row that shows the check mark. It stays 0 unless a row
     * is tapped or the shown delivery text matches a later entry.
     */
    private int select =0;
    /**
     * Id of the chosen delivery method, copied into sendType on save. sendTextView holds only its
     * display name.
     */
    private String cacheSendType;


    /**
     * Request codes passed to ThreadPoolExecutor and handed back to onSuccess so replies can be
     * told apart. SEND_TYPE fills the open popup's list, while SEND_TYPE2 is the load started from
     * initData.
     */
    private static final int SEND_TYPE = 222;
    private static final int FOR_RESULT = 111;
    private static final int SEND_TYPE2 = 22222;
    private static final int SAVE_INVOICE = 333;
    private static final int UPDATE_INVOICE = 555;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_message);
        mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
        mContext = InvoiceMessageActivity.this;

        // Views must be bound before listeners are set on them and before initData writes into
        // them.
        initView();
        initOnClick();
        initData();

        setBackBtn(R.id.btn_back);


    }

    @Override
    public void onClick(View view) {
        if(view == msgLayout){

        }else if(view == sendLayout){

            // Each tap inflates a fresh list view through createSendPopView. That method either
            // reuses the stored sendList or starts a SEND_TYPE request whose reply fills the list
            // later in onSuccess.
            sendPopupWindow = PopupWindowUtils.showPopupWindow5(InvoiceMessageActivity.this,
                    sendPopupWindow,createSendPopView());

        }else if(view == addressLayout){

            Intent intent = new Intent(mContext,InvoiceAddressActivity.class);
            if(invoiceModel != null) {
                // Hands the current model over as "data_1". A new invoice with no address yet
                // sends no extra.
                intent.putExtra("data_1",invoiceModel);
            }
            startActivityForResult(intent,FOR_RESULT);

        }else if(view == saveTextView){
            if(verification()){
                InvoiceModel model = getInvoiceModel();
                showWaitingDialog(1);
                // An invoice loaded for editing carries a server id, so it is updated. A new one
                // has an empty id, so it is added.
                if(TextUtils.isEmpty(model.id)) {
                    mThreadPoolExecutor.addInvoice(SAVE_INVOICE,model,this);
                }else {
                    mThreadPoolExecutor.updateInvoice(UPDATE_INVOICE,model,this);
                }
            }
        }

    }

    @Override
    protected void onSuccess(int requestCode, Object obj) {

        // Runs for every reply code, including SEND_TYPE2, which initData starts without showing
        // the dialog.
        dismissWaiting();
        if(requestCode == SEND_TYPE){
            sendList = ((InvoiceResponseModel)obj).deliveryList;
            // Re-selects the row whose name matches the shown delivery text. For example, if the
            // text equals the name at index 2, select becomes 2 and that row gets the check mark.
            // With no match, select keeps its previous value.
            if(!TextUtils.isEmpty(sendTextView.getText().toString())) {
                for (int i = 0; i < sendList.size(); i++) {
                    if(sendTextView.getText().toString().equals(sendList.get(i).name)){
                        select = i;
                    }
                }
            }

            if(mSendAdapter == null) {
                mSendAdapter = new SendAdapter();
            }
            // The popup's list view was inflated before this reply arrived, so the adapter is
            // attached to it here.
            sendListView.setAdapter(mSendAdapter);

        }
        else if(requestCode == SAVE_INVOICE){
            showToast(R.string.add_invoice_success,false);
            // Closing 1.5 seconds later leaves the success toast on screen before the activity
            // finishes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },1500);

        }
        else if(requestCode == UPDATE_INVOICE){
            showToast(R.string.update_invoice_success,false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },1500);

        }else if(requestCode ==SEND_TYPE2){
            // Stores the list so the popup does not fetch it again. With no send type yet (a new
            // invoice) the first entry is filled in, which matches select starting at 0; the send
            // type loaded from the edited invoice stays.
            sendList = ((InvoiceResponseModel)obj).deliveryList;
            if(sendList == null || sendList.size() == 0){
            }
            else if(TextUtils.isEmpty(cacheSendType)){
                sendTextView.setText(sendList.get(0).name);
                cacheSendType = sendList.get(0).id;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == FOR_RESULT && resultCode == FOR_RESULT_FINISH){
            // Only the address fields are copied, so the title, type and delivery choice already
            // held in invoiceModel stay as they are.
            InvoiceModel model = (InvoiceModel) data.getSerializableExtra("data_1");
            if(model != null){
                if(invoiceModel == null) {
                    invoiceModel = new InvoiceModel();
                }
                invoiceModel.receiver = model.receiver;
                invoiceModel.phone = model.phone;
                invoiceModel.cityId = model.cityId;
                invoiceModel.areaId =  model.areaId;
                invoiceModel.address = model.address;
                invoiceModel.postCode = model.postCode;
                invoiceModel.city   = model.city;
                // Only the street address is displayed. The receiver, phone, area and post code
                // travel inside invoiceModel until save.
                addressTextView.setText(model.address);


            }
        }
    }


    /**
     * Writes the form into invoiceModel, creating it for a new invoice, and returns that same
     * object so an edited invoice keeps its id and address fields. invoiceType is changed only
     * when the message text matches one of the two strings, and needRemarks becomes 1 or 0 from
     * the checkbox.
     */
    private InvoiceModel getInvoiceModel(){

        if(invoiceModel == null)
        {
            invoiceModel = new InvoiceModel();
        }
        invoiceModel.title = headEditText.getText().toString();
        if(getString(R.string.message_first).equals(messageTextView.getText().toString())){
            invoiceModel.invoiceType = 1;
        }
        else if(getString(R.string.message_second).equals(messageTextView.getText().toString())){
            invoiceModel.invoiceType = 2;
        }
        invoiceModel.sendType = cacheSendType;

        if(needCheckBox.isChecked()){
            invoiceModel.needRemarks = 1;
        }
        else {
            invoiceModel.needRemarks = 0;
        }
        invoiceModel.city = "";
        return invoiceModel;


    }

    /**
     * Checks the title, then the address, then the delivery method, and shows a toast only for the
     * first empty one. Title and address are trimmed, so whitespace alone counts as empty there.
     * The delivery text is not trimmed.
     */
    private boolean verification(){
        boolean flag = false;
        if(TextUtils.isEmpty(headEditText.getText().toString().trim())){
            showToast(R.string.Empty_head,false);
        }
        else if(TextUtils.isEmpty(addressTextView.getText().toString().trim())){
            showToast(R.string.Empty_address,false);
        }
        else if(TextUtils.isEmpty(sendTextView.getText().toString())){
            showToast(R.string.Empty_sendType,false);
        }
        else{
            flag = true;
        }
        return flag;
    }

    private void initData() {
        // Null for a new invoice. When editing, the passed model becomes invoiceModel itself, so a
        // later save works on the same object and keeps its id.
        invoiceModel = (InvoiceModel)getIntent().getSerializableExtra("data_1");
        if(invoiceModel != null){
            headEditText.setText(invoiceModel.title);
            if(invoiceModel.invoiceType == 1){
                messageTextView.setText(R.string.message_first);
            }
            else if(invoiceModel.invoiceType == 2){
                messageTextView.setText(R.string.message_second);
            }
            addressTextView.setText(invoiceModel.address);
            // Only a value of 1 ticks the box. Any other value leaves the box as the layout set
            // it.
            if(invoiceModel.needRemarks == 1){
                needCheckBox.setChecked(true);
            }
            // The display name comes from mailType, while the id kept for saving comes from
            // sendType.
            sendTextView.setText(invoiceModel.mailType);
            cacheSendType = invoiceModel.sendType;
        }
        // Loads the delivery list in the background. Its reply picks a default only when
        // cacheSendType is still empty.
        mThreadPoolExecutor.sendType(SEND_TYPE2,this);

    }

    private void initOnClick() {
        /**赋值所点击的事件*/
        sendLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        saveTextView.setOnClickListener(this);
    }

    private void initView() {
        msgLayout = (LinearLayout)findViewById(R.id.linear_message);
        sendLayout = (LinearLayout)findViewById(R.id.linear_send);
        addressLayout = (LinearLayout)findViewById(R.id.linear_address);
        messageTextView = (TextView)findViewById(R.id.text_message);
        sendTextView = (TextView)findViewById(R.id.text_sendType);
        headEditText = (EditText)findViewById(R.id.edit_head);
        addressTextView = (TextView)findViewById(R.id.text_address);
        needCheckBox = (CheckBox)findViewById(R.id.check_need);
        saveTextView = (TextView)findViewById(R.id.text_save);

    }

    /**
     * 创建PopWindow的布局
     * @param firstText 第一行的显示文字
     * @param secondText 第二行的显示文字
     * @return PopupWindow的布局
     */
    private View createPopView(String firstText,String secondText){
        mView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow,null);
        firstLayout = (RelativeLayout)mView.findViewById(R.id.relative_first);
        secondLayout = (RelativeLayout)mView.findViewById(R.id.relative_second);
        firstImageView = (ImageView)mView.findViewById(R.id.img_first);
        secondImageView = (ImageView)mView.findViewById(R.id.img_second);
        firstTextView = (TextView)mView.findViewById(R.id.text_first);
        secondTextView = (TextView)mView.findViewById(R.id.text_second);
        firstTextView.setText(firstText);
        secondTextView.setText(secondText);
        /**默认选中第一个*/
        firstImageView.setTag(true);
        firstImageView.setImageResource(R.mipmap.yes_blue);

        firstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(firstImageView.getTag() != null && (boolean)(firstImageView.getTag()))
                {
                    firstImageView.setTag(false);
                    firstImageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                }else {
                    secondImageView.setTag(false);
                    secondImageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                    firstImageView.setTag(true);
                    firstImageView.setImageResource(R.mipmap.yes_blue);
                    messageTextView.setText(R.string.message_first);
                }

                messagePopupWindow.dismiss();
            }
        });
        secondLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(secondImageView.getTag()!=null&& (boolean)(secondImageView.getTag()))
                {
                    secondImageView.setTag(false);
                    secondImageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                }else {
                    firstImageView.setTag(false);
                    firstImageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                    secondImageView.setTag(true);
                    secondImageView.setImageResource(R.mipmap.yes_blue);
                    messageTextView.setText(R.string.message_second);

                }

                messagePopupWindow.dismiss();
            }
        });

        return mView;
    }

    /**
     *
     * @return 寄送方式的布局
     */
    private View createSendPopView(){
        sendView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_listview,null);
        sendListView = (ListView)sendView.findViewById(R.id.listview_send);
        // With no stored list, the view is returned empty and the SEND_TYPE reply attaches the
        // adapter later. Otherwise the one shared adapter is set on the new list view and redrawn.
        if(sendList == null || sendList.size() == 0){
            showWaitingDialog(1);
            mThreadPoolExecutor.sendType(SEND_TYPE,this);
        }
        else{
            if(mSendAdapter == null) {
                mSendAdapter = new SendAdapter();
            }
            sendListView.setAdapter(mSendAdapter);
            mSendAdapter.notifyDataSetChanged();
        }


        return sendView;
    }



    /**
     * 寄送方式的ADAPTER
     */
    class SendAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Reports zero rows until a list has been stored, so an adapter attached early shows
            // nothing.
            return sendList == null? 0 : sendList.size();
        }

        @Override
        public Object getItem(int i) {
            return sendList == null? null : sendList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return sendList == null ? 0 : i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder mViewHolder ;
            if(view == null){
                mViewHolder  = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_popupwindow_listview,null);
                mViewHolder.relativeLayout = (RelativeLayout)view.findViewById(R.id.relativeLayout);
                mViewHolder.textView = (TextView)view.findViewById(R.id.textView);
                mViewHolder.imageView = (ImageView)view.findViewById(R.id.imageView);
                view.setTag(mViewHolder);
            }else {
                mViewHolder = (ViewHolder)view.getTag();
            }

            // Rows are recycled, so the check mark is set or cleared on every bind from select
            // rather than left over from an earlier row.
            final InvoiceModel model = sendList.get(i);
            mViewHolder.textView.setText(model.name);
            if(select == i){
                mViewHolder.imageView.setImageResource(R.mipmap.yes_blue);
            }
            else {
                mViewHolder.imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            final ViewHolder holder = mViewHolder ;
            mViewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records the pick in select and redraws all rows so the old check mark
                    // clears. It then stores the name for display and the id for saving before
                    // closing the popup.
                    select = i ;
                    holder.imageView.setImageResource(R.mipmap.yes_blue);
                    mSendAdapter.notifyDataSetChanged();
                    sendTextView.setText(model.name);
                    cacheSendType = model.id ;
                    sendPopupWindow.dismiss();

                }
            });

            return view;
        }
        private class ViewHolder{
            public RelativeLayout relativeLayout;
            public TextView textView;
            public ImageView imageView;
        }
    }
}
