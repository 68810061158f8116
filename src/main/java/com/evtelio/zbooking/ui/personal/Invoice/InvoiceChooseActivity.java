/*
 * Shows the invoice heads or delivery addresses in one frame using InvoiceChooseFragment, with the
 * mode set by the "data" intent extra. "InvoiceHead" and "InvoiceAddress" hide the tab bar and
 * show one list. "MyInvoiceActivity" shows the tab bar and keeps one fragment per tab, which the
 * two radio buttons swap into the frame. onCreate must bind the views before initData uses them,
 * and onResume refreshes whichever fragments the mode created.
 */
package com.evtelio.zbooking.ui.personal.Invoice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.ui.personal.Invoice.fragment.InvoiceChooseFragment;

import java.util.List;

public class InvoiceChooseActivity extends BaseActivity {

	/**
	 * The tab shown, held in myInvoiceJudge and passed to the tab fragments, which compare it with
	 * their INVOICE_CHOOSE and DELETE_INVOICE_HEAD of the same values.
	 */
	public static final int HEAD = 111;
	public static final int ADDRESS = 222;
	//  choose the judge 
	private RadioButton headRb;
	private RadioButton addressRb;
	//  fragment
	private FrameLayout frameLayout;

	//抬头/地址切换栏
	private LinearLayout choseLinear;
	//返回按钮
	private ImageButton backImgBtn;
	//发票列表
	private ListView invoiceListView;
	private TextView titleTextView;
	private TextView tagTextView;
	private List< String > list;
	private TextView addTextView;
	private TextView sureTextView;
	private ThreadPoolExecutor mThreadPoolExecutor;
	private Context mContext;
	private String judge;
	private boolean isFinish;
	
	//  fragment
	private FragmentManager mFragmentManager;
	private InvoiceChooseFragment mDefaultFragment;
	private InvoiceChooseFragment mHeadFragment;
	private InvoiceChooseFragment mAddressFragment;
	
	private int myInvoiceJudge;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice_choose);
		mContext = InvoiceChooseActivity.this;
		mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
		// Runs before initData, which sets the title, tab bar visibility and radio check on these
		// views.
		initView();
		initData();
		initOnClick();
	}

	/**
	 * Only the fragments for the current mode exist: mDefaultFragment in single-list modes,
	 * mHeadFragment and mAddressFragment in tab mode, so each refresh is null-guarded.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(mDefaultFragment != null){
			mDefaultFragment.onRefresh();
		}
		if(mHeadFragment != null){
			mHeadFragment.onRefresh();
		}
		if(mAddressFragment != null){
			mAddressFragment.onRefresh();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// Each matched view returns early, so one click triggers at most one action;
		// myInvoiceJudge is updated before the swap so it matches the fragment shown.
		if(headRb == v){
			//发票抬头
			myInvoiceJudge = HEAD;
			changeFragment(mHeadFragment);
			return;
		}
		
		if(addressRb == v){
			//配送地址
			myInvoiceJudge = ADDRESS;
			changeFragment(mAddressFragment);
			return;
		}
		
		if(backImgBtn == v){
			finish();
			return;
		}
	}
	
	
	
	//  change the fragment
	private void changeFragment(Fragment fragment){
		// replace removes whatever fragment the frame holds, so only one list is attached at a
		// time.
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.frameLayout_fragment, fragment);
		fragmentTransaction.commit();
		// Reveals the frame in case the layout starts it hidden; repeated calls are harmless.
		frameLayout.setVisibility(View.VISIBLE);
	}
	

	private void initOnClick() {
		backImgBtn.setOnClickListener(this);
		headRb.setOnClickListener(this);
		addressRb.setOnClickListener(this);
	}

	private void initData() {
		mFragmentManager = getSupportFragmentManager();
		judge = getIntent().getStringExtra( "data" );
		// The constant-first equals is null-safe, so a missing extra or an unknown value matches
		// no branch and adds no fragment.
		if( "InvoiceHead".equals(judge) ){
			choseLinear.setVisibility(View.GONE);
			titleTextView.setText(R.string.invoice_head);
			// Single-list modes pass 0 as the last argument, unlike the HEAD/ADDRESS used for tabs.
			mDefaultFragment = new InvoiceChooseFragment(mContext,mThreadPoolExecutor,judge, 0);
			changeFragment(mDefaultFragment);
		}else if( "InvoiceAddress".equals(judge) ){
			choseLinear.setVisibility(View.GONE);
			titleTextView.setText(R.string.invoice_send_address);
			mDefaultFragment = new InvoiceChooseFragment(mContext,mThreadPoolExecutor,judge, 0);
			changeFragment(mDefaultFragment);
		}else if("MyInvoiceActivity".equals(judge)){
			choseLinear.setVisibility(View.VISIBLE);
			headRb.setChecked(true);
			myInvoiceJudge = HEAD;
			titleTextView.setText(R.string.my_invoice);
			mHeadFragment = new InvoiceChooseFragment(mContext,mThreadPoolExecutor,judge, HEAD);
			mAddressFragment = new InvoiceChooseFragment(mContext,mThreadPoolExecutor,judge, ADDRESS);
			// Both tab fragments are created here; the head fragment is added last, so its replace
			// wins and the head list shows, matching the checked head button.
			changeFragment(mAddressFragment);
			changeFragment(mHeadFragment);
		}
	}
	
	private void initView() {
		backImgBtn = ( ImageButton ) findViewById( R.id.btn_back );
		titleTextView = ( TextView ) findViewById( R.id.textView_title );
		// invoiceListView is bound here, but the lists are drawn by the fragments in the frame.
		invoiceListView = ( ListView ) findViewById( R.id.listview_invoice );
		choseLinear = ( LinearLayout ) findViewById( R.id.linear_choose );
		headRb = ( RadioButton ) findViewById( R.id.rb_head );
		addressRb = ( RadioButton ) findViewById( R.id.rb_address );
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout_fragment);
		
	}
	
}
