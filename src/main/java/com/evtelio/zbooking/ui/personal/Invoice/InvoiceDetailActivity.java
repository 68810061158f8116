/*
 * Shows the details of one invoice order that the launching Intent passes as a serialized model
 * under the "data" extra, and nothing more. onCreate looks up the views first, then fills them
 * from the model, then wires the back button. Status codes "1" and "2" each choose a label and a
 * left-hand icon for the status line. No network request is made here.
 */
package com.evtelio.zbooking.ui.personal.Invoice;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.MyInvoiceOrderMessageModel;
import com.evtelio.zbooking.ui.BaseActivity;

/**
 * 发票详情
 *
 */
public class InvoiceDetailActivity extends BaseActivity {
    /**
     * 未寄送
     */
    public static final int NO_SEND = 1;
    /**
     * 寄送中
     */
    public static final int SENDING = 2;

    /**返回*/
    private ImageButton backImgBtn;
    private TextView titleTextView;
    /**快递单号*/
    private TextView expressTextView;
    /**开票状态*/
    private TextView statusTextView;
    /**申请日期*/
    private TextView timeTextView;
    /**发票类型*/
    private TextView typeTextView;
    /**发票抬头*/
    private TextView headTextView;
    /**发票内容*/
    private TextView contentTextView;
    /**发票金额*/
    private TextView moneyTextView;
    /**配送方式*/
    private TextView sendTypeTextView;
    /**配送地址*/
    private TextView addressTextView;

    //Model
    private MyInvoiceOrderMessageModel mMyInvoiceModel;

    /**
     * The order matters: initView must run first because initData and initOnClick both use the
     * view fields, which stay null until findViewById fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_detail);
        initView();
        initData();
        initOnClick();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, and the back button is the only view this screen
        // registers for clicks.
        if(backImgBtn == v){
            finish();
        }
    }

    private void initOnClick(){
        backImgBtn.setOnClickListener(this);
    }
    private void initData() {
        titleTextView.setText("发票详情");
        // If the extra is missing, the block below is skipped and every view keeps the text from
        // the layout, apart from the title set above.
        mMyInvoiceModel = (MyInvoiceOrderMessageModel) getIntent().getSerializableExtra("data");
        if(mMyInvoiceModel != null){
            // status must be non-null, since equals is called on it; codes other than "1" and "2"
            // leave the status view as laid out.
            if(mMyInvoiceModel.status.equals("1")){
                statusTextView.setText("未寄送");
                Drawable img = getResources().getDrawable(R.mipmap.invoice_no_send2);
                // setCompoundDrawables draws with the drawable's own bounds, so without this call
                // the icon would have no size; the bounds are set to its minimum width and height.
                img.setBounds(0, 0, img.getMinimumWidth(),
                        img.getMinimumHeight());
                statusTextView.setCompoundDrawables(img, null, null, null);
            }else if(mMyInvoiceModel.status.equals("2")){
                statusTextView.setText("已寄送");
                Drawable img = getResources().getDrawable(R.mipmap.invoice_sended2);
                img.setBounds(0, 0, img.getMinimumWidth(),
                        img.getMinimumHeight());
                statusTextView.setCompoundDrawables(img, null, null, null);
            }

            expressTextView.setText(mMyInvoiceModel.deliveryNo);
            timeTextView.setText(mMyInvoiceModel.createTime);
            // Only type code "1" and content code "1" are mapped to text; any other code leaves
            // that view unchanged, and both fields must be non-null.
            if(mMyInvoiceModel.invoiceType.equals("1")){
                typeTextView.setText("旅行社发票");
            }
            headTextView.setText(mMyInvoiceModel.title);
            if(mMyInvoiceModel.invoiceContent.equals("1")){
                contentTextView.setText("代订房费");
            }
            // payAmount is passed as the format argument of the totalPrice string resource.
            moneyTextView.setText(getString(R.string.totalPrice, mMyInvoiceModel.payAmount));
            sendTypeTextView.setText(mMyInvoiceModel.expressName);
            // Area and address are joined with no separator, and a null part is printed as "null"
            // by Java string concatenation.
            addressTextView.setText(mMyInvoiceModel.distributionArea + mMyInvoiceModel.address);

        }
    }

    private void initView(){
        backImgBtn = (ImageButton) findViewById(R.id.btn_back);
        titleTextView = (TextView) findViewById(R.id.textView_title);
        expressTextView = (TextView) findViewById(R.id.tv_expressNum);
        statusTextView = (TextView) findViewById(R.id.tv_status);
        timeTextView = (TextView) findViewById(R.id.tv_time);
        typeTextView = (TextView) findViewById(R.id.tv_type);
        headTextView = (TextView) findViewById(R.id.tv_head);
        contentTextView = (TextView) findViewById(R.id.tv_content);
        moneyTextView = (TextView) findViewById(R.id.tv_money);
        sendTypeTextView = (TextView) findViewById(R.id.tv_sendType);
        addressTextView = (TextView) findViewById(R.id.tv_address);

    }
}
