package com.evtelio.zbooking.ui.personal.Invoice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.NetWorkRequest;
import com.evtelio.zbooking.ResponseModel.CityModel;
import com.evtelio.zbooking.ResponseModel.InvoiceModel;
import com.evtelio.zbooking.choicebox.AbstractWheelTextAdapter;
import com.evtelio.zbooking.choicebox.ArrayWheelAdapter;
import com.evtelio.zbooking.choicebox.OnWheelChangedListener;
import com.evtelio.zbooking.choicebox.WheelView;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.ObjectUtils;
import com.evtelio.zbooking.utils.PopupWindowUtils;

import java.util.List;

/**
 * Form for adding or editing an invoice delivery address. The mode comes from the "data_1" extra.
 * The province/city/area picker is filled by chained server requests: the provinces response feeds
 * the city request, which feeds the area request.
 */
public class InvoiceAddressActivity extends BaseActivity {

	//  provinces
	private static final int GET_PROVINCE = 111;  
	//  citys
	private static final int GET_CITY = 222;  
	//  areas 
	private static final int GET_AREA = 333;  
	/**
	 * Request codes are passed to mThreadPoolExecutor and come back in onSuccess, which dispatches
	 * on them, so all five must stay distinct.
	 */
	private static final int ADD_INVOICE_ADDRESS = 555; 
	private static final int UPDATE_INVOICE_ADDRESS = 666; 
	
	//发票名称
	private EditText nameEditText;
	//发票联系电话
	private EditText phoneEditText;
	//配送区域
	private TextView cityTextView;
    //详细地址
	private EditText addressEditText;
	//邮编
	private EditText codeEditText;
	//完成
	private TextView finishTextView;
	//配送区域布局
	private LinearLayout cityLayout;
	
	private ThreadPoolExecutor mThreadPoolExecutor;
	private PopupWindow mPopupWindow;
	private PopupWindow backPopupWindow;

	private Context mContext;
	private NetWorkRequest mNetWorkRequest;
	/**
	 * Area text built from the current wheel positions; it is copied into cityTextView only when
	 * the picker's confirm button is pressed.
	 */
	private String addreText = "";
	private View cityView;
	private WheelView provinces;
	private WheelView city;
	private WheelView area;
	private TextView popupTitle;
	private Button sureBtn;
	private Button cancelBtn;
	private InvoiceModel invoiceModel;
	
	private List< CityModel > provincesList;
	String[] provincesArray;
	private List< CityModel > citysList;
	String[] citysArray;
	private List< CityModel > areaList;
	String[] areaArray;
	private TextView titleTextView;
	
	/**
	 * 1 means add (addAddress), 2 means update (modifyAddress).
	 */
	private int judge;
	
	/**
	 * Ids of the area shown: those of the address being edited, then those confirmed in the
	 * picker along with its text.
	 */
	private String cityID;
	private String areaID;
	
	private int cityValue;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice_address);
		mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
		mContext = InvoiceAddressActivity.this;
		initView();
		initOnClick();
		initData();
    }
	
	/**
	 * Only the exact extra "UPDATE" enters edit mode; a missing or other value means add. If
	 * "data" is absent in edit mode, a blank model is created but judge stays 2, so saving still
	 * calls modifyAddress.
	 */
	private void initData() {
		//  the current judge
		String data = getIntent().getStringExtra("data_1");
		//  update    
		if ( !TextUtils.isEmpty( data ) && data.equals("UPDATE") ) {   
			judge = 2;
			titleTextView.setText("编辑配送地址");
			invoiceModel = (InvoiceModel) getIntent().getSerializableExtra("data");
		} else {  //  add
			judge = 1;
			titleTextView.setText("新增配送地址");
		}
		if ( invoiceModel != null ) {  
			cityID = invoiceModel.cityId;
			areaID = invoiceModel.areaId;
			nameEditText.setText( invoiceModel.receiver );
			nameEditText.setSelection(nameEditText.length());
			phoneEditText.setText( invoiceModel.phone ); 
			// An empty stored area leaves the layout's own text in place, so the empty check in
			// verification still applies.
			if( !TextUtils.isEmpty(invoiceModel.distributionArea) ){
				cityTextView.setText( invoiceModel.distributionArea );
			}
			addressEditText.setText( invoiceModel.address ); 
			codeEditText.setText(invoiceModel.postCode);
		} else {//  new  
			invoiceModel = new InvoiceModel();
		}
	}
	
	private void initOnClick() {
		cityLayout.setOnClickListener(this);
		finishTextView.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	private void initView() {
		cityLayout = (LinearLayout) findViewById(R.id.linear_city);
		nameEditText = (EditText) findViewById( R.id.edit_name );
		phoneEditText = (EditText) findViewById( R.id.edit_phone );
		cityTextView = (TextView) findViewById( R.id.text_city );
		addressEditText = (EditText) findViewById( R.id.edit_address );
		codeEditText = (EditText) findViewById(R.id.edit_code);	
		finishTextView = (TextView) findViewById(R.id.text_finish);	
		titleTextView = (TextView) findViewById(R.id.tv_title);
	}

	//  views of the popup
	class DialogViewHolder {
		Button cancelBtn;
		Button confirmBtn;
		TextView titleTextView;
		TextView contentTextView;
	}

	/**
	 * Tapping the area row only requests provinces; the picker popup opens in onSuccess once they
	 * arrive.
	 */
	@Override
	public void onClick(View v) {
		//  distribution area
		if ( v == cityLayout ) { 
			//  show the loading
			showWaitingDialog(1);
			//  get provinces list from server
			mThreadPoolExecutor.getCityList(GET_PROVINCE, 1, "", this);
		} else if ( v == finishTextView ) {//  finish
			//  make sure all information they are not null
			if ( verification() ) {//  not empty  
				//  update all invoiceModel information  
				invoiceModel.receiver = nameEditText.getText().toString();
				invoiceModel.phone = phoneEditText.getText().toString();
				// The ids go with the area text: the stored ones, or those confirmed in the
				// picker; wheels turned and then cancelled change neither.
				if( !TextUtils.isEmpty(cityID) ){
					invoiceModel.cityId = cityID;
				}
				if( !TextUtils.isEmpty(areaID) ){
					invoiceModel.areaId = areaID;
				}
				
				invoiceModel.address = addressEditText.getText().toString();
				invoiceModel.postCode = codeEditText.getText().toString();
				//显示地址
				invoiceModel.distributionArea = cityTextView.getText().toString();
				// One request object is reused for every save.
				if ( mNetWorkRequest == null ) {  
					mNetWorkRequest = new NetWorkRequest();
				} 
				if ( judge == 1 ) {//  add address
					mNetWorkRequest.url = "zbooking/userinvoice/addAddress";
					mNetWorkRequest.method = ThreadPoolExecutor.POST;
					mNetWorkRequest.parmasStr = ObjectUtils.objectToJson(invoiceModel);
					mThreadPoolExecutor.netWorkRequest(ADD_INVOICE_ADDRESS,this, mNetWorkRequest);
				} else if ( judge == 2 ) {  //  update address
					mNetWorkRequest.url = "zbooking/userinvoice/modifyAddress";
					mNetWorkRequest.method = ThreadPoolExecutor.POST;
					mNetWorkRequest.parmasStr = ObjectUtils.objectToJson(invoiceModel);
					mThreadPoolExecutor.netWorkRequest(UPDATE_INVOICE_ADDRESS,this,mNetWorkRequest);
				}
			}
		}else if( v.getId() == R.id.btn_back ){
			//隐藏软键盘
			CommonUtils.hideKeyboard(this);
			//弹出离开确认窗
			backPopupWindow = PopupWindowUtils.showPopupWindow(this,
					backPopupWindow, createBackView(getString(R.string.invoice_leave)));
			
		}
	}

	//离开确认弹窗布局
	private View createBackView(String msg) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_common, null);
		DialogViewHolder mDialogViewHolder = new DialogViewHolder();
		mDialogViewHolder.contentTextView = (TextView) view.findViewById(R.id.textView_pop);
		mDialogViewHolder.cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
		mDialogViewHolder.confirmBtn = (Button) view.findViewById(R.id.btn_sure);
		//初始化弹窗参数
		mDialogViewHolder.contentTextView.setText(msg);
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
				// Dismiss before finish so the popup is not left attached to a finishing window.
				backPopupWindow.dismiss();
				finish();
				//隐藏软键盘
				CommonUtils.hideKeyboard(InvoiceAddressActivity.this);
			}
		});
		return view;
	}
	
	/**
	 * Every response first dismisses the waiting dialog, including city and area loads that never
	 * showed one.
	 */
	@Override
	protected void onSuccess(int requestCode, Object obj) {
		//  cancel the waiting bar 
		dismissWaiting();
		//  get the response of city to server 
		if ( requestCode == GET_PROVINCE ) {//  provinces
			provincesList = (List<CityModel>) obj;
			if (provincesList != null) {  
				provincesArray = null;
				provincesArray = new String[ provincesList.size() ];
				for (int i = 0; i < provincesList.size(); i++) {
					// Names over 4 characters are cut to 3 plus "...", e.g. a 6-character name
					// becomes its first 3 characters followed by "..."; a name of exactly 4 is
					// kept whole.
					if(provincesList.get(i).province.length()>4){
    						provincesArray[i] = provincesList.get(i).province.substring(0, 3) + "...";
    					}else{
    						provincesArray[i] = provincesList.get(i).province;
    					}
				}
			}
			//  popu  
			mPopupWindow = PopupWindowUtils.showDownPopupWindows(this,
					mPopupWindow, cityView == null ? createCityView() : cityView);
		} else if ( requestCode == GET_CITY ) {//  cities
			citysList = (List< CityModel >) obj;
			if( citysList != null ){
				citysArray = new String[ citysList.size() ];
				// A null or empty city list clears the area wheel, so areas from the previous city
				// do not remain.
				if(citysList.size()!=0){
					for (int i = 0; i < citysList.size(); i++) {
						if(citysList.get(i).city.length()>4){
						citysArray[i] = citysList.get(i).city.substring(0, 3) + "...";
					}else{
						citysArray[i] = citysList.get(i).city;
					}
							citysArray[i] = citysList.get(i).city; 
					}
				} else {
					//  remove all parts
					areaList = null;
					areaArray = new String[0];
					updateAreas( area, areaArray );
				}
			} else {
				//  remove all parts
				areaList = null;
				areaArray = new String[0];
				updateAreas( area, areaArray );
			}
			// The text restarts from the selected province plus the first city, because
			// updateCities moves the city wheel to position 0.
			if(provincesList!=null&&provincesList.size()!=0){
				addreText = provincesList.get(provinces.getCurrentItem()).province;
			}
			if(citysList!=null&&citysList.size()!=0){
				addreText += citysList.get(0).city;
			}
			System.out.println("City  addreText=="+addreText);
			// Resets the city wheel and requests areas for the first city, which continues the
			// province-to-area chain.
			updateCities( city, citysArray,cityValue );
		} else if ( requestCode == GET_AREA ) {//  areas  
			areaList = (List< CityModel >) obj;
			if ( areaList != null ) {  
				areaArray = new String[ areaList.size() ];
				for (int i = 0; i < areaList.size(); i++) {
					if(areaList.get(i).area.length()>4){
    						areaArray[i] = areaList.get(i).area.substring(0, 3) + "...";
    					}else{
    						areaArray[i] = areaList.get(i).area;
    					}
						areaArray[i] = areaList.get(i).area; 
				}
			}
			// Appends the first area, matching updateAreas moving the area wheel to position 0.
			if(areaList!=null&&areaList.size()!=0){
				addreText += areaList.get(0).area;
			}
			System.out.println("Area  addreText=="+addreText);
			updateAreas( area, areaArray );
		} else if ( requestCode == ADD_INVOICE_ADDRESS || requestCode == UPDATE_INVOICE_ADDRESS ) {
			// Add and update both close the form once the server succeeds and hand the address back
			// (InvoiceMessageActivity waits for it).
			setResult(InvoiceMessageActivity.FOR_RESULT_FINISH, new Intent().putExtra("data_1", invoiceModel));
			finish();
		}
	}

	/** 
	 * Builds the province / city / area picker view.
	 * @return the picker view
	 */
	private View createCityView() {
		// Cached in cityView, so the listeners are registered only once.
		cityView = LayoutInflater.from(this).inflate( R.layout.wheelcity_cities_layout, null );
		cancelBtn = ( Button ) cityView.findViewById( R.id.btn_cancel );
		sureBtn = ( Button ) cityView.findViewById( R.id.btn_confirm );
		popupTitle = ( TextView ) cityView.findViewById( R.id.textView_title );
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cityTextView.setText(addreText);
				// The wheel choice counts only if its list loaded and the index is in range. The
				// citysList check also guards city, which exists only after the picker view is built.
				if( citysList != null && citysList.size() > city.getCurrentItem()){
					cityID = citysList.get(city.getCurrentItem()).cityID;
				}
				if( areaList != null && areaList.size() > area.getCurrentItem()){
					areaID = areaList.get(area.getCurrentItem()).areaID;
				}
				mPopupWindow.dismiss();
			}
		});
		popupTitle.setText("选择城市区域");
		// country area  
		provinces = (WheelView) cityView.findViewById( R.id.wheelcity_country );
		provinces.setVisibleItems(3);
		provinces.setViewAdapter(new CountryAdapter( this ));
		// city area 
		city = (WheelView) cityView.findViewById( R.id.wheelcity_city );
		city.setVisibility( View.VISIBLE );
		area = (WheelView) cityView.findViewById(R.id.wheelcity_ccity);
		area.setVisibility( View.VISIBLE );
		// register  listener and callback method
		provinces.addChangingListener( new OnWheelChangedListener() {
			// get  cities of  selected city
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if( provincesList != null && provincesList.size() != 0 ){
				addreText = provincesList.get(provinces.getCurrentItem()).province;
				String provincesID = provincesList.get( newValue ).provinceID;
				//  send a request to server  
				mThreadPoolExecutor.getCityList(GET_CITY, 2, provincesID, InvoiceAddressActivity.this);
				}
			}
		});

		city.addChangingListener( new OnWheelChangedListener() {
			// get areas of selected city
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if( citysList != null && citysList.size() != 0 ){
				String cityID = citysList.get( newValue ).cityID;
				//  send a request to server   
				mThreadPoolExecutor.getCityList(GET_AREA, 3, cityID, InvoiceAddressActivity.this);
				// Area text is appended later, when the area response arrives.
				addreText = provincesList.get(provinces.getCurrentItem()).province + citysList.get(newValue).city;
				}
			}
		});
		
		area.addChangingListener( new OnWheelChangedListener() {
			// get addr of the selected area 
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if ( areaList != null && areaList.size() != 0 ) {  
					addreText = provincesList.get(provinces.getCurrentItem()).province + citysList.get(city.getCurrentItem()).city + areaList.get(newValue).area;
				}
			}
		});

		provinces.setCurrentItem( 1 );
		city.setCurrentItem( 1 );
		area.setCurrentItem( 1 );

		return cityView;
	}

	/** 
	 * Checks the form fields and shows a toast for the first invalid one.
	 * @return true if all fields are valid
	 */
	private boolean verification() {
		// Emptiness is checked on trimmed text, but the 2–25 limit counts the untrimmed text,
		// spaces included. Only the first failing check shows a toast, and the phone format is
		// checked last.
		if ( TextUtils.isEmpty( nameEditText.getText().toString().trim() ) ) {
			showToast( R.string.Empty_invoice_name, false );
		} else if ( nameEditText.getText().toString().length() < 2 || nameEditText.getText().toString().length() > 25 ) {
			showToast("发票抬头字数必须在2-25之间", false);
		} else if ( TextUtils.isEmpty( phoneEditText.getText().toString() ) ) {
			showToast( R.string.Empty_invoice_phone, false );
		} else if ( TextUtils.isEmpty( cityTextView.getText().toString() ) ) {
			showToast( R.string.Empty_invoice_city, false );
		} else if ( TextUtils.isEmpty( addressEditText.getText().toString().trim() ) ) {
			showToast( R.string.Empty_invoice_address, false );
		} else if ( !CommonUtils.isMobile( phoneEditText.getText().toString() ) ) {
			showToast( R.string.right_phone, false );
		} else {  //  not empty  
			return true;
		}
		return false;
	}

	/**
	 * Updates the city wheel
	 */
	private void updateCities( WheelView city, String[] cities, int index ) {
		// Always moves to the first city and requests that city's areas, so the area wheel follows
		// city position 0: here when the wheel was already there, else the city listener does.
		int oldIndex = city.getCurrentItem();
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String> ( this,cities );
		adapter.setTextSize(18);
		city.setViewAdapter( adapter );
		city.setCurrentItem( 0 );
		
		if( oldIndex == 0 && citysList != null && citysList.size() > 0 ){
			//  get areas of the selected city
			mThreadPoolExecutor.getCityList(GET_AREA, 3, citysList.get( 0 ).cityID, InvoiceAddressActivity.this);
		}
	}
	
	/**
	 * Same reset as updateCities, without a follow-up request; used for the area wheel.
	 */
	private void updateAreas( WheelView area, String[] areas ) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,areas);
		adapter.setTextSize(18);
		area.setViewAdapter( adapter );
		area.setCurrentItem( 0 );
	}


	/**   
	 * Adapter for the province wheel
	 *
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {

		/**
		 * Reads provincesArray on every call rather than copying it; none loaded counts as no
		 * provinces.
		 */
		protected CountryAdapter( Context context ) {
			super( context, R.layout.wheelcity_country_layout, 0 );
			setItemTextResource( R.id.wheelcity_country_name );
		}

		@Override   
		public View getItem( int index, View cachedView, ViewGroup parent ) {
			return super.getItem( index, cachedView, parent );
		}

		@Override
		public int getItemsCount() {
			return provincesArray == null ? 0 : provincesArray.length;
		}

		@Override
		protected CharSequence getItemText( int index ) {
			return  provincesArray[ index ];
		}
	}
	
}
