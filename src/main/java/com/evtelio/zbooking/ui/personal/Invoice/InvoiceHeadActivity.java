/*
 * Lets the user add a new invoice title or edit an existing one. The "data_1" extra selects the
 * mode: "UPDATE" means edit, using the InvoiceModel in "data", and anything else means add. On
 * confirm, the text is checked to be 2 to 25 characters long. Then add sends a GET with the title
 * as a URL parameter, and edit sends a POST with a JSON body holding the id and the new title.
 * Both go through the shared ThreadPoolExecutor with this activity as the callback, and onSuccess
 * closes the screen. The keyboard opens shortly after start and closes on either button.
 */
package com.evtelio.zbooking.ui.personal.Invoice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.NetWorkRequest;
import com.evtelio.zbooking.ResponseModel.InvoiceModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.ObjectUtils;

/**
 * 发票抬头界面
 *
 */
public class InvoiceHeadActivity extends BaseActivity {

    /** 新增发票抬头 */
    public static final int ADD_INVOICE_HEAD = 111;
    /** 更新发票抬头 */
    public static final int UPDATE_INVOICE_HEAD = 222;

    /**
     * Created on the first valid confirm and reused after that; each send overwrites its method,
     * url and parmasStr.
     */
    private NetWorkRequest mNetWorkRequest;
    private ThreadPoolExecutor mThreadPoolExecutor;

    private ImageButton backImgBtn;
    private TextView titleTextView;
    private TextView sureTextView;
    private EditText headEt;

    /** 1: 新增, 2: 编辑 */
    private int judge;
    /**
     * Set only in edit mode, where its id tells the server which title to modify.
     */
    private InvoiceModel model;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_head);
        mContext = this;
        mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
        initView();
        initData();
        initOnClick();

    }

    private void initView() {
        backImgBtn = (ImageButton) findViewById(R.id.btn_back);
        titleTextView = (TextView) findViewById(R.id.textView_title);
        // The stub is inflated before the confirm view is looked up, so a view that the stub
        // supplies can be found.
        ViewStub rightImgBtn_viewStub = (ViewStub) findViewById(R.id.vs_right);
        rightImgBtn_viewStub.inflate();
        sureTextView = (TextView) findViewById(R.id.textView);
        headEt = (EditText) findViewById(R.id.et_head);
    }

    private void initData() {
        String data = getIntent().getStringExtra("data_1");
        // The isEmpty check also covers a missing extra, so equals is never called on null; any
        // value other than "UPDATE" means add mode.
        if(! TextUtils.isEmpty(data) && data.equals("UPDATE")){
            judge = 2;
            titleTextView.setText("编辑发票抬头");
            // In edit mode, "data" must hold an InvoiceModel whose title is non-null, because
            // title is read directly.
            model = (InvoiceModel) getIntent().getSerializableExtra("data");
            headEt.setText(model.title);
            // Puts the cursor after the existing text; for example, a 6-character title puts it at
            // position 6.
            headEt.setSelection(model.title.length());
        }else{
            judge = 1;
            titleTextView.setText("新增发票抬头");
        }
        sureTextView.setText(R.string.sure);
        sureTextView.setTextColor(CommonUtils.setText_Selector(this, R.drawable.text_blue_btn));
        sureTextView.setTextSize(16);
        sureTextView.setBackgroundResource(R.drawable.transparent_bg_qianblue_btn);
        // The keyboard request is posted 100 ms later on the thread that runs onCreate, so the
        // view is laid out before it asks for focus.
        new Handler().postDelayed(new Runnable() {
        	
        	@Override
        	public void run() {
        		
        		CommonUtils.showKeyboard(headEt);
        	
        	}
        
        }, 100);

    }

    private void initOnClick() {
        sureTextView.setOnClickListener(this);
        backImgBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (backImgBtn == v) {
            // finish does not destroy the activity at once, so hiding the keyboard after it still
            // works.
            finish();
            CommonUtils.hideKeyboard(this);
        } else if (sureTextView == v) {
            CommonUtils.hideKeyboard(this);
            // Invalid input only shows a toast, and no request is sent.
            if(verfication()){
                if(mNetWorkRequest == null){
                    mNetWorkRequest = new NetWorkRequest();
                }
                if(judge == 1){
                    mNetWorkRequest.method = ThreadPoolExecutor.GET;
                    mNetWorkRequest.url = "zbooking/userinvoice/addTitle";
                    mNetWorkRequest.parmasStr = ObjectUtils.objectToUrlParam("title",
                            headEt.getText().toString());
                    mThreadPoolExecutor.netWorkRequest(ADD_INVOICE_HEAD, this, mNetWorkRequest);
                }else if(judge == 2){
                    mNetWorkRequest.method = ThreadPoolExecutor.POST;
                    mNetWorkRequest.url = "zbooking/userinvoice/modifyTitle";
                    InvoiceModel updateModel = new InvoiceModel();
                    updateModel.title = headEt.getText().toString();
                    updateModel.id = model.id;
                    mNetWorkRequest.parmasStr = ObjectUtils.objectToJson(updateModel);
                    // The edit request also uses the ADD_INVOICE_HEAD code, and onSuccess closes
                    // the screen for either code.
                    mThreadPoolExecutor.netWorkRequest(ADD_INVOICE_HEAD, this, mNetWorkRequest);
                }
            }

        }

    }

   

    @Override
	protected void onSuccess(int requestCode, Object json) {
		super.onSuccess(requestCode, json);
		// The base class handles the response first; only the two title request codes close the
		// screen.
		if(requestCode == ADD_INVOICE_HEAD || requestCode == UPDATE_INVOICE_HEAD){
			finish();
		}
	}

	private boolean verfication() {
        boolean b = false;
        // Length counts raw characters with no trimming: " a" (2) passes, while 1 or 26 characters
        // fail.
        if (headEt.getText().toString().length() < 2
                || headEt.getText().toString().length() > 25) {
            showToast("发票抬头字数必须在2-25之间", false);
        } else {
            b = true;
        }
        return b;
    }
}
