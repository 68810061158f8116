/*
 * Shows the user's invoices in three swipeable tabs, each an InvoiceFragment built with a status
 * constant, kept in step with three radio buttons. onCreate must run initView before initData,
 * because initView creates the fragments, the empty vpList and the adapter that initData then
 * fills and attaches. Tapping a radio button moves the pager, and swiping the pager checks the
 * matching button. The right-hand header text opens InvoiceChooseActivity.
 */
package com.evtelio.zbooking.ui.personal.Invoice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.ui.personal.Invoice.fragment.InvoiceFragment;
import com.evtelio.zbooking.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MyInvoiceActivity extends BaseActivity {

    private Context mContext;
    private ImageButton backImgBtn;
    private TextView titleTextView, sureTextView;
    private RadioButton unsendRb, sendedRb, noGetRb;
    private InvoiceFragment unSendFragment, sendedFragment, noGetFragment;
    private ViewPager mViewPager;
    private List<InvoiceFragment> vpList;
    private InvoiceAdapter mInvoiceAdapter;
    private ThreadPoolExecutor mThreadPoolExecutor;
    private final static int MYINVOICE_DETAIL = 222;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invoice);
        mContext = MyInvoiceActivity.this;
        /**
         * 初始化线程池
         */
        mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
        initView();
        initData();
        initOnClick();
        initEvent();
    }

    private void initEvent() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page indexes follow the order the fragments were added to vpList in initData: 0
                // is not sent, 1 is sent, 2 is not requested.
                switch (position) {
                    case 0:   //左
                        unsendRb.setChecked(true);
                        break;
                    case 1:   //中
                        sendedRb.setChecked(true);
                        break;
                    case 2:   //右
                        noGetRb.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        //未寄送
        if (unsendRb == view) {
            mViewPager.setCurrentItem(0);
            //已寄送
        } else if (sendedRb == view) {
            mViewPager.setCurrentItem(1);
            //未索取
        } else if (noGetRb == view) {
            mViewPager.setCurrentItem(2);
            //设置-->发票选择页面
        } else if (sureTextView == view) {
            Intent intent = new Intent(this, InvoiceChooseActivity.class);
            // Passes this activity's class name as the "data" extra.
            intent.putExtra("data", "MyInvoiceActivity");
            startActivity(intent);

            //返回键
        } else if (backImgBtn == view) {
            finish();
            // Replaces the default closing animation; it is called right after finish() so it
            // applies to this exit.
            overridePendingTransition(R.anim.null_hide, R.anim.hide_translatex_right);
        }
    }

    @Override
    protected void onSuccess(int requestCode, Object obj) {
        super.onSuccess(requestCode, obj);

    }

    private void initOnClick() {
        backImgBtn.setOnClickListener(this);
        sureTextView.setOnClickListener(this);
        /**3个按钮的点击事件*/
        unsendRb.setOnClickListener(this);
        sendedRb.setOnClickListener(this);
        noGetRb.setOnClickListener(this);
    }

    private void initData() {
        titleTextView.setText(R.string.my_invoice);
        sureTextView.setText(R.string.setting);
        //字体设置
        sureTextView.setTextColor(CommonUtils.setText_Selector(this, R.drawable.text_blue_btn));
        sureTextView.setTextSize(16);
        sureTextView.setBackgroundResource(R.drawable.transparent_bg_qianblue_btn);
        unsendRb.setText("未寄送");
        sendedRb.setText("已寄送");
        noGetRb.setText("未索取");

        /**显示其他view*/
        noGetRb.setVisibility(View.VISIBLE);
        /**
         * 将Fragment放到vpList中
         * 以便与InvoiceAdapter绑定
         */
        vpList.add(unSendFragment);
        vpList.add(sendedFragment);
        vpList.add(noGetFragment);
        // Attaching the adapter after the three adds means its first count query returns 3.
        mViewPager.setAdapter(mInvoiceAdapter);
    }

    private void initView() {
        backImgBtn = (ImageButton) findViewById(R.id.btn_back);
        titleTextView = (TextView) findViewById(R.id.textView_title);
        // The right-hand header slot is a ViewStub, so it must be inflated before findViewById can
        // return the TextView inside it.
        ViewStub viewStub = (ViewStub) findViewById(R.id.vs_right);
        viewStub.inflate();
        sureTextView = (TextView) findViewById(R.id.textView);

        mViewPager = (ViewPager) findViewById(R.id.vp_invoice);
        unsendRb = (RadioButton) findViewById(R.id.radio_first);
        sendedRb = (RadioButton) findViewById(R.id.radio_second);
        noGetRb = (RadioButton) findViewById(R.id.radio_third);
        mInvoiceAdapter = new InvoiceAdapter(getSupportFragmentManager());
        // Each fragment gets the shared context and executor plus the status constant for its tab.
        unSendFragment = new InvoiceFragment(mContext,mThreadPoolExecutor,InvoiceFragment.NO_SEND);
        sendedFragment = new InvoiceFragment(mContext,mThreadPoolExecutor,InvoiceFragment.SENDING);
        noGetFragment = new InvoiceFragment(mContext,mThreadPoolExecutor,InvoiceFragment.NO_GET);

        vpList = new ArrayList<InvoiceFragment>();

    }

    /**
     * Serves the pre-built fragments straight from vpList by position, so the pager's page count
     * and order are those of vpList.
     */
    class InvoiceAdapter extends FragmentPagerAdapter {

        public InvoiceAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return vpList.get(position);
        }

        @Override
        public int getCount() {
            return vpList.size();
        }

    }
}
