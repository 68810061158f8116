/*
 * Shows hotel search results around a chosen point on a Baidu map, with a swipeable pager of hotel
 * detail fragments over it. A search point can come from the launching intent, the city picker, a
 * long press, the index button or a location fix. searchBound clears the old markers and pages,
 * posts the query, and on response builds a new adapter, adds one marker per hotel and routes to
 * the selected hotel. searchRoute picks walking or driving planning by distance and zooms to fit,
 * and the route listener draws the overlay and passes distance and duration to that hotel's
 * fragment. searchResult, adapter, currentPager and currentFragment are state that searches, page
 * changes and marker taps all read and rewrite; onResume can refresh results older than an hour.
 */
package com.evtelio.zbooking.ui.home;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.android.volley.VolleyError;
import com.apkfuns.logutils.LogUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evtelio.zbooking.Adapter.HotelDetailPagerAdapter;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.SearchHotelRequestModel;
import com.evtelio.zbooking.ResponseModel.HotelProfileModel;
import com.evtelio.zbooking.ResponseModel.ScreeningModel;
import com.evtelio.zbooking.ResponseModel.SearchMessageModel;
import com.evtelio.zbooking.application.MyApplication;
import com.evtelio.zbooking.handlerTask.HandlerTaskManager;
import com.evtelio.zbooking.handlerTask.MessageTaskBase;
import com.evtelio.zbooking.http.CustomNetworkCore;
import com.evtelio.zbooking.http.ErrorCode;
import com.evtelio.zbooking.parser.JsonParser;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.ui.home.HotelDetailView.BaseDialogPopu;
import com.evtelio.zbooking.ui.home.HotelDetailView.DetailDragView;
import com.evtelio.zbooking.ui.home.HotelDetailView.HotelDetailViewPager;
import com.evtelio.zbooking.ui.home.fragment.HotelDetailFragment;
import com.evtelio.zbooking.ui.home.popu.ScreeningActivity;
import com.evtelio.zbooking.ui.searchCity.ChooseCityActivity;
import com.evtelio.zbooking.utils.ImageUtils;
import com.evtelio.zbooking.utils.TimeUtils;
import com.evtelio.zbooking.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for view clicks, pager changes, marker taps, map clicks and
 * long presses, drag-view scrolling and the screening popup's confirm button.
 */
public class SearchResultToMap extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener,BaiduMap.OnMarkerClickListener,DetailDragView.DragViewScroll
              ,ScreeningActivity.ButtonOnClick,BaiduMap.OnMapClickListener,BaiduMap.OnMapLongClickListener
{
	private Button backBt;
	private HotelDetailViewPager viewPager;
	private HotelDetailPagerAdapter adapter;
	
	/**
	 * Used as the request tag, so netCore.cancel(TAG) drops any search still in flight before a
	 * new one or on destroy.
	 */
	public String TAG="SearchResultToMap";
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	
	private RoutePlanSearch routeSearch;
	
	/**
	 * Handed to the application for each asynchronous location request; its callback moves the
	 * device marker and may start a search.
	 */
	public  MyLocationListenner myListener = new MyLocationListenner();
	
	private Button indexBt,screeningBt,meLocaclBt,preBtn,nextBtn,updateLocalBt,searchBt,cancelBt,animIndex;
	private RelativeLayout bottomBarPre,nextOrPreLayout,searchControllLayer,topBarLayout;
	
	/**
	 * Distances in metres in descending order; searchRoute counts the entries larger than the
	 * hotel distance and adds that count to 4 to get a zoom level. For 3000 m, ten entries
	 * (2000000 down to 5000) are larger, so the zoom is 14.
	 */
	private int[] scales={2000000,1000000,500000,200000,100000,50000,25000,20000,10000,5000,2000,1000,500,200,100,50,20};
	
	/**
	 * The four icon descriptors are built once per instance and recycled in onDestroy.
	 */
	private BitmapDescriptor cureentLocalBm=BitmapDescriptorFactory.fromResource(R.mipmap.home_cureent_local);
	private BitmapDescriptor cureentMeLocalBm=BitmapDescriptorFactory.fromResource(R.mipmap.home_cureent_melocal);
	private BitmapDescriptor goalLocalBm=BitmapDescriptorFactory.fromResource(R.mipmap.home_goal_loca);
	private BitmapDescriptor otherHotelBm=BitmapDescriptorFactory.fromResource(R.mipmap.home_other_hotel);
	
	/**
	 * cureentLocal marks the search centre, cureentMeLocal the device location and
	 * cureentHotelLocal the selected hotel with its photo icon; each is created on first use and
	 * then only moved.
	 */
	private Marker cureentLocal,cureentMeLocal,cureentHotelLocal;
	
	/**
	 * When true, the next accepted location fix also becomes the search centre; the listener
	 * resets it after one use.
	 */
	private boolean isSearchMyLocal=false;
	
	/**
	 * Request body reused by every search; the coordinates, and the filter fields via
	 * setScreeningParam, are overwritten before each request.
	 */
	private SearchHotelRequestModel searchParam;
	
	private EditText localText;
	
	private CustomNetworkCore netCore;	

    private HandlerTaskManager taskManager;
    
	/**
	 * Backing list shared with the pager adapter; each entry also holds its own map marker once
	 * results are drawn.
	 */
	private List<HotelProfileModel> searchResult=new ArrayList<HotelProfileModel>();
	
	/**
	 * The route currently drawn; it is removed from the map before any new route is added.
	 */
	private OverlayManager routeOverlay;
	
	private ScreeningActivity screeningView;

    private FrameLayout progressLayoutl;
	
	 /**
	  * Null when the activity is started without a "data" extra, in which case no initial search
	  * runs.
	  */
	 private SearchMessageModel mSearchMessageModel;
	 
	 /**
	  * Fragment for the current page; map clicks and the back key are passed to it.
	  */
	 private HotelDetailFragment currentFragment;
	 
	 private ProgressBar progressBar;
	 
	 private TextView message,notNetwork;
	 
	 /**
	  * Filter currently applied; a new choice from the popup is compared with it before
	  * re-searching.
	  */
	 private ScreeningModel screeningModel;
	 
	 private LinearLayout searchAlert;
    
	 /**
	  * Used as both the request code and the expected result code for the city picker.
	  */
	 public final static int GET_ADDRESS=333;
	 public final static int SCREENINGCODE=1028;
	 
	 /**
	  * Static, so the stay dates are shared by all instances of this activity; they are copied
	  * into every hotel of each response.
	  */
	 private static long checkInT;
	 private static long checkOutT;
	 
	 BaseDialogPopu dialogPopu;

    private ImageLoader imageLoad;
    
    private DisplayImageOptions options;
    
    private int currentPager=0;
    
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	 super.onCreate(savedInstanceState);
    	 setContentView(R.layout.activity_search_result_to_map);
         taskManager =HandlerTaskManager.getInstance();
        
         imageLoad=ImageLoader.getInstance();
    	 
         netCore=new CustomNetworkCore(this);
         
         options= new DisplayImageOptions.Builder()
			.showImageForEmptyUri(getResources().getDrawable(R.mipmap.logo3))
			.showImageOnFail(getResources().getDrawable(R.mipmap.logo3))	
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();        
    	 // initView and initBaiduMap must run before the restore and intent handling below, since
    	 // those touch the views and mBaiduMap.
    	 initView();
    	 initBaiduMap();
    	 setBroadcast();
    	 viewPager=(HotelDetailViewPager)findViewById(R.id.viewPager);
    	 viewPager.setOnPageChangeListener(this);
    	 // Keeps three pages on each side of the current one attached.
    	 viewPager.setOffscreenPageLimit(3);
    
    	 mSearchMessageModel=(SearchMessageModel) getIntent().getSerializableExtra("data");
    	 searchParam=new SearchHotelRequestModel();
    	 searchParam.tag=TAG;
    	 searchParam.distanceRange=0;
    	 searchParam.minPrice=0;
    	 searchParam.maxPrice=0;

    	 screeningModel=new ScreeningModel();    	
    	 
    	 // Restores whether the search controls or the result pager were showing.
    	 if(savedInstanceState!=null)
    	 {
    		 boolean isShow=savedInstanceState.getBoolean("isShowSearch", false);
    		 isShowSearch(isShow);
    	 }
    	 
    	 if(mSearchMessageModel==null)
    	 {
    		 // Without intent data the stay defaults to today and tomorrow (86400000 ms is one
    		 // day).
    		 searchParam.checkInTime=TimeUtils.getTimeByFormatYMD(System.currentTimeMillis());
    		 searchParam.checkOutTime=TimeUtils.getTimeByFormatYMD(System.currentTimeMillis()+86400000);
    		 if(savedInstanceState!=null)
    		 {
    			int isFavor=savedInstanceState.getInt("isFavor",0);
    		 }
    	 }
    	 else
    	 {
    		isSearchMyLocal=false;
    		final LatLng lng=new LatLng(mSearchMessageModel.latitude,mSearchMessageModel.longitude);

    	 // If the given point is not the user's own position, the device marker starts at 0,0 and
    	 // a location fix is requested to move it; otherwise the given point is the device
    	 // position.
    	 if(!mSearchMessageModel.isMeLocation)
    		{
    			 updateMeLocal(new LatLng(0,0));
    			 reMeLocation();
    		}
    		else
    		{
    			updateMeLocal(lng);
    		}
    	 // Turns the preferred price into a price band and sets a 200000 distance range; for
    	 // example a preferred price of 450 falls in the second branch, giving 300 to 600, and
    	 // anything above 1000 gives 1000 to 10000.
    	 if(mSearchMessageModel.fromPreference&&mSearchMessageModel.fromPreference)
    	 {
    		 screeningModel.bedType=mSearchMessageModel.preferenceBedType;
    		 screeningModel.distanceRange=200000;
    		 
    		 if(mSearchMessageModel.preferenceFavorPrice<=300)
    		 {
    			 screeningModel.maxPrice=300;
    			 screeningModel.minPrice=100;
    		 }
    		 else if(mSearchMessageModel.preferenceFavorPrice>300&&mSearchMessageModel.preferenceFavorPrice<=600)
    		 {
    			 screeningModel.maxPrice=600;
    			 screeningModel.minPrice=300;
    		 }
    		 else if(mSearchMessageModel.preferenceFavorPrice>600&&mSearchMessageModel.preferenceFavorPrice<=1000)
    		 {
    			 screeningModel.maxPrice=1000;
    			 screeningModel.minPrice=600;
    		 }
    		 else if(mSearchMessageModel.preferenceFavorPrice>1000)
    		 {
    			 screeningModel.maxPrice=10000;
    			 screeningModel.minPrice=1000;
    		 } 
    	 }
    	 // Dates are kept as epoch milliseconds for the result models and as formatted strings for
    	 // the request.
    	 checkInT=mSearchMessageModel.startDate.getTime();
    	 checkOutT=mSearchMessageModel.endDate.getTime();
    	 searchParam.checkInTime=TimeUtils.getTimeByFormatYMD(mSearchMessageModel.startDate);
    	 searchParam.checkOutTime=TimeUtils.getTimeByFormatYMD(mSearchMessageModel.endDate);
     	 searchParam.isFavor=mSearchMessageModel.fromPreference?1:0;
         mapMoveByLng(new LatLng(mSearchMessageModel.latitude, mSearchMessageModel.longitude),0);
    	 localText.setText(mSearchMessageModel.address);
    	 // The map moves at once and zooms after 600 ms.
    	 mapScale(15, 600);
    	 // The first search is queued with the same 600 ms delay and rechecks the map first, since
    	 // the activity may have been destroyed by then.
    	 MessageTaskBase task=new MessageTaskBase(){
 			@Override
 			public void executeTask() 
 			{
 					if(mMapView!=null&&mMapView!=null&&mBaiduMap!=null)
 						searchBound(lng);
 			}
         };
 		    task.setDelay(600);
 		    taskManager.addTask(task);
    	 }
    	 findViewById(R.id.btn_back).setOnClickListener(this);
    }
    
    /**
     * 设置筛选条件
     */
    private void setScreeningParam()
	{
	     searchParam.maxPrice=screeningModel.maxPrice;
		 searchParam.minPrice=screeningModel.minPrice;
	     searchParam.bedType=screeningModel.bedType;
		 searchParam.distanceRange=screeningModel.distanceRange;			 
	}
    
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Saves whether the search controls are visible so onCreate can restore the same mode.
		outState.putBoolean("isShowSearch", searchControllLayer.getVisibility()==View.VISIBLE);
		outState.putInt("isFavor",searchParam.isFavor);
		super.onSaveInstanceState(outState);
	}
    
    private void initBaiduMap()
    {
    	mMapView=(MapView)findViewById(R.id.bmapView);
    	mBaiduMap=mMapView.getMap();
        routeSearch=RoutePlanSearch.newInstance();
       
        
        // Zoom is limited to levels 8 through 20.
        mBaiduMap.setMaxAndMinZoomLevel(20f, 8f);
        
        UiSettings settings=mBaiduMap.getUiSettings();
        
        settings.setCompassEnabled(false);
        settings.setOverlookingGesturesEnabled(false);
        mBaiduMap.setBuildingsEnabled(false);
        
        mBaiduMap.setMyLocationEnabled(true);
        
        mBaiduMap.setOnMarkerClickListener(this);
        mBaiduMap.setOnMapLongClickListener(this);
        mBaiduMap.setOnMapClickListener(this);
        
        // Hides the map's built-in zoom controls by scanning the MapView's children for a
        // ZoomControls view.
        int count =mMapView.getChildCount(); 
        for (int i =0;i <count;i++){ 
        	View child =mMapView.getChildAt(i); 
	        if(child instanceof  ZoomControls) 
	        { 
	        	child.setVisibility(View.INVISIBLE); 
        	} 
        }
    }
	
	private void initView()
	{
		indexBt=(Button)findViewById(R.id.btn_index);
		updateLocalBt=(Button)findViewById(R.id.btn_update_local);
    	screeningBt=(Button)findViewById(R.id.btn_screening);
    	meLocaclBt=(Button)findViewById(R.id.btn_melocal);
    	
    	cancelBt=(Button)findViewById(R.id.btn_cancel);
    	searchBt=(Button)findViewById(R.id.btn_search);
    	
    	animIndex=(Button)findViewById(R.id.btn_anim_index);
    	
    	localText=(EditText)findViewById(R.id.ev_cureent_local);
    	
    	localText.setOnClickListener(this);
    	
    	preBtn=(Button)findViewById(R.id.btn_pre);
    	nextBtn=(Button)findViewById(R.id.btn_next);
    	
    	nextOrPreLayout=(RelativeLayout) findViewById(R.id.rl_bottom_bar_next);
    	topBarLayout=(RelativeLayout) findViewById(R.id.rl_actionbar);
    	bottomBarPre=(RelativeLayout) findViewById(R.id.rl_bottom_bar);
    	
    	searchControllLayer=(RelativeLayout) findViewById(R.id.rl_search_control_layer);
    
    	progressLayoutl=(FrameLayout) findViewById(R.id.fl_progress_layout);
    	progressBar=(ProgressBar) findViewById(R.id.pb_progress);
    	message=(TextView) findViewById(R.id.tv_message);
    	notNetwork=(TextView) findViewById(R.id.tv_not_network);
    	searchAlert=(LinearLayout) findViewById(R.id.ll_search_alert);
    	
    	indexBt.setOnClickListener(this);
    	updateLocalBt.setOnClickListener(this);
    	screeningBt.setOnClickListener(this);
    	meLocaclBt.setOnClickListener(this);
    	
    	indexBt.setOnClickListener(this);
    	cancelBt.setOnClickListener(this);
    	searchBt.setOnClickListener(this);
    	
    	preBtn.setOnClickListener(this);
    	nextBtn.setOnClickListener(this);
    }

	/**
	 * Handles every view click wired in initView and onCreate; unknown ids are only logged.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_next:
			if(viewPager!=null)
				viewPager.setCurrentItem(currentPager+1,true);
			break;
		case R.id.btn_index:
		case R.id.btn_search:
			// The search point is the map coordinate under the bottom centre of the index button;
			// the drop animation ends by calling searchBound with it.
			LatLng lng=mBaiduMap.getProjection().fromScreenLocation(new Point((int)(indexBt.getLeft()+indexBt.getWidth()*0.5),indexBt.getBottom()));
			cureentLocal.setVisible(true);
			startIndexAnim(lng,null);
		  	break;
		// Leaves search mode: hidden result markers and the route reappear and the pager comes
		// back.
		case R.id.btn_cancel:
			showMarke();
			cancelSearch();
			break;
		case R.id.btn_pre:
			if(viewPager!=null)
				viewPager.setCurrentItem(currentPager-1,true);
			break;
		case R.id.ev_cureent_local:
			 // Passes the current address to the city picker; the chosen place comes back through
			 // onActivityResult.
			 Intent intent=new Intent(this,ChooseCityActivity.class);
			 intent.putExtra("data",mSearchMessageModel==null?null:mSearchMessageModel.address);
			 startActivityForResult(intent,GET_ADDRESS);
			 break;
		case R.id.btn_melocal:
			   // After confirmation the next location fix becomes the search centre, because the
			   // location listener checks isSearchMyLocal.
			   BaseDialogPopu dialogPopu=new BaseDialogPopu(this,"搜索周边酒店","确定要搜索当前位置周边的酒店吗？如果是，系统将显示新的搜索结果。",true);
			   Button sureBt=dialogPopu.getSureBt();
			   sureBt.setText("搜索");
			   sureBt.setTextColor(getResources().getColor(R.color.blue));
			   dialogPopu.setLisener(new BaseDialogPopu.BtnClickLisener() {
				
				@Override
				public void sureClick() {
					isSearchMyLocal=true;
					reMeLocation();
				}
				
				@Override
				public void cancelClick() {
					
				}
			  });
			  dialogPopu.showPop();
			break;
		case R.id.btn_screening:
			// The popup is built once from a clone, so its edits do not change screeningModel
			// until confirmed; initSelect resets it to the applied filter on every show.
			if(screeningView==null)
			{
				try {
					screeningView=new ScreeningActivity(this,(ScreeningModel) screeningModel.clone());
					screeningView.setClickLisener(this);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
			screeningView.initSelect(screeningModel);
			screeningView.showPop();
			break;
		case R.id.btn_update_local:
			// Enters search mode: result markers and route are hidden, not removed, so cancel can
			// show them again.
			hideMarke();
			showIndexButton();
			break;
		default:
			Log.e(getLocalClassName(), "没有放置这个ID");
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Runs only when both codes equal GET_ADDRESS; the local model shadows the field, so
		// mSearchMessageModel keeps its old value.
		if(requestCode==GET_ADDRESS&&resultCode==GET_ADDRESS)
		{
			SearchMessageModel mSearchMessageModel=(SearchMessageModel) data.getSerializableExtra("data_1");
		    LatLng lng=new LatLng(mSearchMessageModel.latitude, mSearchMessageModel.longitude);
		    mapMoveByLng(lng,0);
		    localText.setText(mSearchMessageModel.address);
		    mapScale(15, 600);
		    // Searches the picked place at once and shows the searching hint, which the response
		    // handlers hide.
		    searchBound(lng);
		    searchAlert.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * True shows the search controls and hides the pager, navigation bar and progress overlay;
	 * false does the reverse but leaves the progress overlay as it is.
	 */
	private void isShowSearch(boolean isShow)
	{
		if(isShow)
    	{
			progressLayoutl.setVisibility(View.GONE);
			nextOrPreLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			
    		updateLocalBt.setVisibility(View.GONE);
    		searchControllLayer.setVisibility(View.VISIBLE);
    		indexBt.setVisibility(View.VISIBLE);
    	}			
    	else
    	{
    		nextOrPreLayout.setVisibility(View.VISIBLE);
    		viewPager.setVisibility(View.VISIBLE);
    		
    		updateLocalBt.setVisibility(View.VISIBLE);
    		searchControllLayer.setVisibility(View.GONE);
    		indexBt.setVisibility(View.GONE);
    	}
	}
	
	/**
	 * 绘制地图上的当前选择点
	 */
	private void updateLocal(LatLng lng)
	{
		if(isFinishing())return;

		if(cureentLocal==null)
		{
			MarkerOptions oob = new MarkerOptions().position(lng).icon(cureentLocalBm).zIndex(12).draggable(false).anchor(0.5f, -1);
			cureentLocal=(Marker)mBaiduMap.addOverlay(oob);
			cureentLocal.setVisible(false);
		}
		else
		{
			cureentLocal.setPosition(lng);
		}
	}
	
	/**
	 * 获取当前位置
	 */
	private void reMeLocation()
	{
		MyApplication application=(MyApplication) getApplication();
		application.getAsyncLocation(myListener);
	}
	
	/**
	 * 定位结果，更新到地图当前位置
	 */
	private void updateMeLocal(LatLng lng)
	{
		if(cureentMeLocal==null)
		{
			MarkerOptions oob = new MarkerOptions().position(lng).icon(cureentMeLocalBm).zIndex(5).draggable(false).anchor(0.5f, 0.5f);
			cureentMeLocal=(Marker)mBaiduMap.addOverlay(oob);
		}
		else
		{
			cureentMeLocal.setPosition(lng);
		}
	}
	
	/**
	 * 异步加载酒店图片作为标记图标
	 */
	private void loadImageCrice(final Marker marker,final String iconUrl,final int defIcon)
	{
		if(iconUrl==null||iconUrl.equals(""))
		{
			if(marker!=null)
			marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.home_goal_loca)));
		}
		else
		{
			imageLoad.loadImage(iconUrl,options, new ImageLoadingListener()
			{
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					if(mBaiduMap!=null&&marker!=null)
						marker.setIcon(BitmapDescriptorFactory.fromBitmap(ImageUtils.drawPic(getApplicationContext(), BitmapFactory.decodeResource(getResources(), defIcon), BitmapFactory.decodeResource(getResources(), R.mipmap.home_goal_loca).copy(Bitmap.Config.ARGB_8888, true))));
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if(mBaiduMap!=null&&marker!=null)
						marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.home_goal_loca)));
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					if(mBaiduMap!=null&&marker!=null)
						marker.setIcon(BitmapDescriptorFactory.fromBitmap(ImageUtils.drawPic(getApplicationContext(),bitmap,BitmapFactory.decodeResource(getResources(), R.mipmap.home_goal_loca).copy(Bitmap.Config.ARGB_8888, true))));
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					// A cancelled load is started again with the same arguments.
					loadImageCrice(marker, iconUrl,defIcon);
				}
			});
		}			
	}
	
	/**
	 * Only one selected-hotel marker exists; each call moves it and restarts its icon load.
	 */
	private void updateCureentHotelLocal(LatLng lng,String pic)
	{
		if(cureentHotelLocal==null)
		{
			MarkerOptions oob = new MarkerOptions().position(lng).icon(goalLocalBm).zIndex(12).draggable(false).anchor(0.5f, -1);
			cureentHotelLocal=(Marker)mBaiduMap.addOverlay(oob);
		}
		else
		{
			cureentHotelLocal.setPosition(lng);
		}
		
		loadImageCrice(cureentHotelLocal, pic, R.mipmap.nullbg);
	}
	
	/**
	 * Hides markers and the route but keeps them, so showMarke can restore them.
	 */
	private void hideMarke()
	{
		if(routeOverlay!=null)
			routeOverlay.removeFromMap();
		if(cureentHotelLocal!=null)
			 cureentHotelLocal.setVisible(false);
		for(HotelProfileModel info:searchResult)
		{
			if(info.marker!=null)
				 info.marker.setVisible(false);
		}
	}
	
	private void showMarke()
	{
		if(routeOverlay!=null)
			routeOverlay.addToMap();
		if(cureentHotelLocal!=null)
			cureentHotelLocal.setVisible(true);
		for(HotelProfileModel info:searchResult)
		{
			if(info.marker!=null)
				info.marker.setVisible(true);
		}
	}
	
	/**
	 * Removes and nulls every result marker and the selected-hotel marker, so new markers can be
	 * added without old ones staying on the map; it walks searchResult, so it must run before that
	 * list is cleared.
	 */
	private void hideAllResult()
	{
		if(routeOverlay!=null)
			routeOverlay.removeFromMap();
		if(cureentHotelLocal!=null)
		{
			cureentHotelLocal.remove();
			cureentHotelLocal=null;
		}
		for(HotelProfileModel info:searchResult)
		{
			if(info.marker!=null)
			{
				info.marker.remove();
				info.marker=null;
				LogUtils.i("info="+info.name);
			}
		}
	}
	
	private void showIndexButton()
	{
		 isShowSearch(true);
	}
	
    private void cancelSearch()
    {
    	isShowSearch(false);
    }
    
    /**
     * 根据加载状态显示
     */
    private void isShowProgressBar(boolean show)
    {
    	if(show)
    	{
            progressLayoutl.setVisibility(View.VISIBLE);

    		progressBar.setVisibility(View.VISIBLE);
			message.setVisibility(View.GONE);
    	}
    	else
    	{
    		progressLayoutl.setVisibility(View.GONE);

    		progressBar.setVisibility(View.GONE);
			message.setVisibility(View.GONE);
    	}
    }

    /**
     * 清空搜索结果
     */
    private void clearSearchResult()
    {
    	searchResult.clear();
    	adapter.notifyDataSetChanged();
    }
    
    /**
     * -1 means no response has been received yet; onResume then skips the staleness check.
     */
    private long lastUpdate=-1;
    
    /**
     * One hour in milliseconds (3,600,000); results older than three hours are refreshed without
     * asking.
     */
    private long updateInteva=60*60*1000;
    private long maxUpdateInteva=3*updateInteva;
	/**
	 * 查询酒店
	 */
	private void searchBound(LatLng lng)
	{
		if(mBaiduMap==null)return;    
		
	     // Cancelling the previous request keeps a late response from adding its hotels to the new
	     // list.
	     netCore.cancel(TAG);
	     
		 isShowSearch(false);  
		 isShowProgressBar(true);
		
		if(lng==null)
		{
			lng=mBaiduMap.getProjection().fromScreenLocation(new Point((int)(indexBt.getLeft()+indexBt.getWidth()*0.5),indexBt.getBottom()));
		}		
		// Removes old markers while searchResult still lists them.
		hideAllResult();		
		 if(adapter!=null)
		  {
			FragmentManager fm = getSupportFragmentManager();  
			FragmentTransaction transaction = fm.beginTransaction();  
			// The adapter holds every page's fragment, also those the pager has detached, which
			// getFragments() leaves out; a new adapter would attach them again by their tag.
			List<Fragment> list = new ArrayList<Fragment>();
			// Fragments are looked up through the old adapter by hotel id before the list is
			// cleared.
			for(HotelProfileModel profile:searchResult)
				list.add(adapter.getFragment(profile.id));
			  for(Fragment f : list){   
				  if(f!=null&&HotelDetailFragment.class.isInstance(f)){
					  LogUtils.e(f.getTag());
					  transaction.remove(f);  
				}   
				}   
			transaction.commitAllowingStateLoss();  
			  try { 
			  searchResult.clear();
			  adapter.notifyDataSetChanged();
			  } catch (Exception e) {
				  e.printStackTrace();
			  }
			// Drops the pager's old page views before a new adapter is set.
			viewPager.removeAllViews();
			  
			
		  }
		adapter=null;
		  
		// The search centre is written into the request before the search-centre marker is moved
		// to it.
		searchParam.latitude=lng.latitude;
		searchParam.longitude=lng.longitude;
		
		updateLocal(lng);
		
		if(cureentLocal!=null&&cureentMeLocal!=null)
		{
			double disrance=DistanceUtil.getDistance(cureentLocal.getPosition(), cureentMeLocal.getPosition());
			cureentMeLocal.setVisible(true);
			cureentLocal.setVisible(true);
		}
		
		  netCore.requestByJson(searchParam, new HotelProfileModel(){
			   @Override
			   public void onResponse(String response) 
			   {
				   super.onResponse(response);
				   
				   if(mBaiduMap==null&&mMapView!=null)return;
				   
					    // Any response, empty or not, counts as an update for the staleness check
					    // in onResume.
					    lastUpdate=System.currentTimeMillis();
					    searchAlert.setVisibility(View.GONE);
					     
					    try {
							List<HotelProfileModel> list=JsonParser.parseList(response, HotelProfileModel.class);
							
							if(list==null||list.size()<=0)
							{
								progressBar.setVisibility(View.GONE);
								message.setVisibility(View.VISIBLE);
								message.setText("当前位置的酒店暂未开放，敬请期待！");
								Toast.makeText(getApplicationContext(), "没有搜索到酒店", Toast.LENGTH_SHORT).show();
							}
							else
							{			
								isShowProgressBar(false);
								// Each hotel carries the stay dates and price bounds of the
								// search, so its detail page can use them.
								for(HotelProfileModel profil:list)
								{
									profil.checkOutTime=checkOutT;
									profil.maxPrice=searchParam.maxPrice;
									profil.minPrice=searchParam.minPrice;
									profil.checkInTime=checkInT;
								}
								searchResult.addAll(list);
								
								// One result disables both buttons; otherwise the pager starts on
								// page 0, so only next is enabled.
								if(searchResult.size()==1)
								{
									preBtn.setEnabled(false);
						    		nextBtn.setEnabled(false);
								}
								else
								{
									
									preBtn.setEnabled(false);
					    		    nextBtn.setEnabled(true);
								}
								
								adapter=new HotelDetailPagerAdapter(getSupportFragmentManager(),searchResult);
								viewPager.setAdapter(adapter);
								// reflashHotelId is set by an onResume refresh to the hotel being
								// viewed; if it is found again at index 3, setCurrentItem(3) fires
								// onPageSelected, which sets currentFragment. Index 0 fires no
								// page change, so currentFragment is set here; an id not found
								// leaves index -1 and page 0.
								int reflashindex=-1;
								if(reflashHotelId!=0)
								{
									for(int i=0;i<searchResult.size();i++)
									{
										HotelProfileModel profileModel=searchResult.get(i);
										if(reflashHotelId==profileModel.id)
										{
											reflashindex=i;
											reflashHotelId=0;
											break;
										}
									}
								
									
									if(reflashindex!=-1&&reflashindex!=0)
									{
										viewPager.setCurrentItem(reflashindex, true);
									}
									else
									{
										currentPager=0;
										currentFragment=adapter.getFragment(searchResult.get(0).id);
									}
								}
								else
								{
									currentPager=0;
									currentFragment=adapter.getFragment(searchResult.get(0).id);
								}
								
					
								// Draws all hotel markers and routes to the reselected hotel, or
								// to the first one.
								updateSearchResultByMap(searchResult.get(reflashindex==-1?0:reflashindex));
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
			   }
			   
			  @Override
			   public void onErrorResponse(VolleyError error)
			   {
				  if(isFinishing())return;
				  
				  searchAlert.setVisibility(View.GONE);
				  // The error code is read from the error JSON; 404 also opens a no-network
				  // dialog, and both branches show the error text in place of the spinner.
				  int code=ErrorCode.getJsonObject(error).optInt("code");
				  
				  if(code==404)
				  {
					  BaseDialogPopu dialogPopu=new BaseDialogPopu(SearchResultToMap.this, "", "无网络连接，请检查网络设置后尝试",false);
					  dialogPopu.showPop();
					  progressBar.setVisibility(View.GONE);
					  message.setVisibility(View.VISIBLE);
					  message.setText(ErrorCode.getErrorMsg(error));
				  }
				  else
				  {
					  progressBar.setVisibility(View.GONE);
					  message.setVisibility(View.VISIBLE);
					  message.setText(ErrorCode.getErrorMsg(error));

				  }			  
				  super.onErrorResponse(error);
			   }
		  });
		  }
	
	/**
	 * 将搜索结果显示到地图
	 */
	private void updateSearchResultByMap(HotelProfileModel firstInfo)
	{
		if(mBaiduMap==null&&mMapView!=null)return;
		
		for(HotelProfileModel info:searchResult)
		{
			MarkerOptions oob = new MarkerOptions().position(new LatLng(info.latitude, info.longitude)).icon(otherHotelBm).zIndex(6).draggable(false).anchor(0.5f, -1);
            info.marker=(Marker)mBaiduMap.addOverlay(oob);
		}

		mapMoveByLng(cureentLocal.getPosition(), 0);
		searchRoute(firstInfo.marker.getPosition(),firstInfo);
	}
	
	/**
	 * 规划路线
	 */
	private void searchRoute(final LatLng lng,final HotelProfileModel  profile)
	{	
		if(mBaiduMap==null||mMapView==null||cureentLocal==null)return;
		if(routeOverlay!=null)
		  {
			  routeOverlay.removeFromMap();
		  }	
		
		routeSearch.setOnGetRoutePlanResultListener(new MyOnGetRoutePlanResultListener(profile.id));
		
		updateCureentHotelLocal(lng,profile.pic);
		
		double disrance=DistanceUtil.getDistance(cureentLocal.getPosition(), lng);
		int scal=4;
		for(int i=0;i<scales.length;i++)
		{
			if(scales[i]>disrance)
			{
				scal++;
			}
		}
		final int sc=scal;
		// After 520 ms the map zooms, taking as target the screen point at half the width and half
		// the height left after the top and bottom bars.
		taskManager.addTask(new MessageTaskBase(520) {
			@Override
			public void executeTask() {
				if(mMapView==null||mBaiduMap==null)return;
				 
			 	MapStatus mMapStatus = new MapStatus.Builder().targetScreen(new Point(mMapView.getWidth()/2, (mMapView.getHeight()-topBarLayout.getHeight()-bottomBarPre.getHeight())/2)).zoom(sc).build();
			    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
			}
		});
		// Under 1000 m a walking route is requested, otherwise a driving route; a zero distance
		// requests no route and is only logged.
		if(disrance>0)
		{
			if(disrance<1000)
				routeSearch.walkingSearch((new WalkingRoutePlanOption()).from(PlanNode.withLocation(cureentLocal.getPosition())).to(PlanNode.withLocation(lng)));
			else
				routeSearch.drivingSearch((new DrivingRoutePlanOption()).from(PlanNode.withLocation(cureentLocal.getPosition())).to(PlanNode.withLocation(lng)));
		}
		else
			LogUtils.i("TAG","转换距离出错");
	    
	}
	
    /**
     * Carries the hotel id so the route distance reaches the right fragment; setDistance gets type
     * 1 for walking and 0 for driving.
     */
    public class MyOnGetRoutePlanResultListener implements OnGetRoutePlanResultListener
    {
    	public long id=0;
    	public MyOnGetRoutePlanResultListener(long hotelId)
    	{
    		id=hotelId;
    	}

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) 
		{
			if(mBaiduMap==null)return;
			
			// The previous route is removed before anything new is drawn.
			if (routeOverlay!=null) 
				routeOverlay.removeFromMap();
			
			if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) 
			{
				Toast.makeText(getApplicationContext(), "抱歉，未找到路线", Toast.LENGTH_SHORT).show();
			} 
			if (walkingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) 
			{
				// 出现歧义，可以在此添加自行处理代码
			}
			if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) 
			{
				if (walkingRouteResult.getRouteLines() != null &&walkingRouteResult.getRouteLines().size() > 0) 
				{
					// Only the first route line is drawn and reported.
					WalkingRouteLine route = walkingRouteResult.getRouteLines().get(0);
					MyWalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);
					routeOverlay = overlay;
					overlay.setData(route);
					overlay.addToMap();	
					setDistance(1, id, route.getDistance(), route.getDuration());
				}
			}
			
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

			
		}
		
		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) 
		{
			if(mBaiduMap==null)return;
			
			if (routeOverlay!=null) 
				routeOverlay.removeFromMap();
			
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) 
			{
				Toast.makeText(getApplicationContext(), "抱歉，未找到路线", Toast.LENGTH_SHORT).show();
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) 
			{
				// 出现歧义，可以在此添加自行处理代码
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) 
			{
				if (result.getRouteLines() != null &&result.getRouteLines().size() > 0) 
				{
					DrivingRouteLine route = result.getRouteLines().get(0);
					DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
					routeOverlay = overlay;
					overlay.setData(route);
					overlay.addToMap();	
					setDistance(0,id,route.getDistance(),route.getDuration());			
				}
			}
		}
    }
    
    /**
     * Draws driving routes in a fixed blue, with the nullbg resource as the start and end icons.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay
    {
		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}
		
		@Override
		public int getLineColor()
		{
			return Color.argb(255, 35, 164, 255);
		}
		
        @Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.mipmap.nullbg);
		}
		
        @Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.mipmap.nullbg);
		}
    }
    
    /**
     * Same styling as the driving overlay, for walking routes.
     */
    private class MyWalkingRouteOverlay extends WalkingRouteOverlay
    {
		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}
		
		@Override
		public int getLineColor()
		{
			return Color.argb(255, 35, 164, 255);
		}
		
        @Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.mipmap.nullbg);
		}
		
        @Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.mipmap.nullbg);
		}
    }

	/**
	 * 开启动画
	 */
	private void startIndexAnim(final LatLng lng,Point point)
	{
		indexBt.setVisibility(View.INVISIBLE);
		animIndex.clearAnimation();
		TranslateAnimation animatiom;
		
		if(point==null)
		{
			 animatiom= new TranslateAnimation(0,0, 0, mMapView.getHeight()/2+animIndex.getHeight()/2);
		}
		else
		{
		     animatiom= new TranslateAnimation(point.x-mMapView.getWidth()/2,point.x-mMapView.getWidth()/2, 0, point.y);
		}
		animatiom.setRepeatCount(0);
		animatiom.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The search-centre marker is hidden during the drop and shown again at the end,
				// just before searchBound moves it to lng.
				if(cureentLocal!=null)
					cureentLocal.setVisible(false);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				 indexBt.setVisibility(View.INVISIBLE);
				 if(cureentLocal!=null)
					 cureentLocal.setVisible(true);
				 searchBound(lng);
			}
		});
		animatiom.setDuration(260);
		animIndex.startAnimation(animatiom);
	}
	
	/**
	 * A zero delay moves the camera at once; otherwise a main-thread task does it later and first
	 * checks the map still exists.
	 */
	private void mapMoveByLng(final LatLng lng,long delay)
	{
		   final MapStatusUpdate move=MapStatusUpdateFactory.newLatLng(lng);
			if(delay==0)
			{
				 mBaiduMap.animateMapStatus(move);
			}
			else
			{
				MessageTaskBase task=new MessageTaskBase() {
					@Override
					public void executeTask() {
						if(mMapView==null||mBaiduMap==null)return;
	                    mBaiduMap.animateMapStatus(move);
					}
				};
				
				task.setTaskType(HandlerTaskManager.MainTask);
				task.setDelay(delay);		
				taskManager.addTask(task);
			}
	}
	
	/**
	 * Same immediate-or-delayed pattern as mapMoveByLng, for the zoom.
	 */
	private void mapScale(float scale,long delay)
	{
		if(mBaiduMap==null)return;
		
        final MapStatusUpdate mapScale=MapStatusUpdateFactory.zoomTo(15);
		
		if(delay==0)
		{
			 mBaiduMap.animateMapStatus(mapScale);
		}
		else
		{
			MessageTaskBase task=new MessageTaskBase() {
				@Override
				public void executeTask() {
					if(mMapView==null||mBaiduMap==null)return;
                    mBaiduMap.animateMapStatus(mapScale);
				}
			};
			
			task.setTaskType(HandlerTaskManager.MainTask);
			task.setDelay(delay);		
			taskManager.addTask(task);
		}
	}

	/**
	 * Finds the tapped marker among the result markers by identity; on a match it recentres after
	 * 200 ms, routes to that hotel and jumps to its page without animation. Other markers fall
	 * through and return false.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
	     for(int i=0;i<searchResult.size();i++)
	     {
	    	 final HotelProfileModel profileModel=searchResult.get(i);
	    	 if(marker==profileModel.marker)
	    	 {	
	    		 mapMoveByLng(cureentLocal.getPosition(),200);
	    		 searchRoute(marker.getPosition(),profileModel);
	    		 viewPager.setCurrentItem(i,false);
	    		 return true;
	    	 }
	     }
		return false;
	}

	/**
	 * 定位结果回调
	 */
	public  class MyLocationListenner implements BDLocationListener 
	{
		@Override
		public void onReceiveLocation(BDLocation location) 
		{
			if (location == null || mMapView == null)
				return;

			int type = location.getLocType();
            
			// Only GPS and network fix types are accepted; any other type shows a location-failure
			// dialog.
			if(type==BDLocation.TypeGpsLocation||type==BDLocation.TypeNetWorkLocation)
			{
				final LatLng lng = new LatLng(location.getLatitude(),location.getLongitude());
				mapScale(15, 400);
				updateMeLocal(lng);
				// Set by the locate button or an empty flag; the fix becomes the search centre,
				// the address text is built from country, city and street, and the flag is reset
				// so later fixes only move the device marker.
				if (isSearchMyLocal)
				{
					updateLocal(lng);
					mapMoveByLng(lng,0);
					localText.setText(location.getCountry()+" "+location.getCity()+" "+location.getAddrStr());
					searchBound(lng);
					isSearchMyLocal = false;
				}
			}
			else
			{
				BaseDialogPopu popu=new BaseDialogPopu(SearchResultToMap.this, "提示", "定位失败", false);
				popu.showPop();
			}

		}
	}

	/**
	 * The drag view reports its scroll offset and header height; the pager gets the height and the
	 * bars react to the offset.
	 */
	@Override
	public void scroll(int scrollY,int headHei) 
	{
		if(viewPager!=null)
			viewPager.setHeadViewheight(headHei);
		expend(scrollY);
	}
	
	private boolean isShowActionBar=true;
	/**
	 * Slides the top bar and the navigation bar by 150 dp over 360 ms when scrollY crosses 25 dp.
	 * isShowActionBar makes each direction run once per crossing: below the threshold with the
	 * flag true the bars slide in to 0 and the flag becomes false, and at or above it with the
	 * flag false they slide out and the flag becomes true.
	 */
	private void expend(int scrollY)
	{
		 int threshold=ViewUtils.dipTopx(this, 25);
		
		if(threshold>scrollY)
		{
			if(isShowActionBar)
			{	
				ObjectAnimator objectAnimatorTop = ObjectAnimator.ofFloat(topBarLayout, "translationY",-ViewUtils.dipTopx(this, 150), 0).setDuration(360);
				ObjectAnimator objectAnimatorBottom = ObjectAnimator.ofFloat(nextOrPreLayout, "translationY", ViewUtils.dipTopx(this, 150),0).setDuration(360);
				objectAnimatorTop.start();
				objectAnimatorBottom.start();
				
				isShowActionBar=false;	
			}
		}
		else
		{
			if(!isShowActionBar)
			{
				ObjectAnimator objectAnimatorTop = ObjectAnimator.ofFloat(topBarLayout, "translationY", 0,-ViewUtils.dipTopx(this, 150)).setDuration(360);
				ObjectAnimator objectAnimatorBottom = ObjectAnimator.ofFloat(nextOrPreLayout, "translationY", 0,ViewUtils.dipTopx(this, 150)).setDuration(360);
				objectAnimatorTop.start();
				objectAnimatorBottom.start();
				isShowActionBar=true;		
			}

		}
	
	}
	
	@Override
	public void onClick(ScreeningModel model) 
	{
		// Re-searches only when distance range, bed type or minimum price differ from the applied
		// filter; the clone keeps later popup edits from changing the applied filter.
		if(model!=null)
		{
			if(model.distanceRange!=screeningModel.distanceRange||model.bedType!=screeningModel.bedType
					||model.minPrice!=screeningModel.minPrice)
			  {
				try {
					screeningModel=(ScreeningModel) model.clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				searchAlert.setVisibility(View.VISIBLE);
				setScreeningParam();
				// The new search keeps the current search centre.
				searchBound(cureentLocal.getPosition());
			}
		}
  }

	@Override
	public void onMapClick(LatLng latLng) {
		// A plain map tap expands the current hotel's detail view.
		if(currentFragment!=null)
			currentFragment.expandDetail();
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}

	@Override
	public void onMapLongClick(LatLng latLng) 
	{
		// The pressed point's screen position is passed so the drop animation ends where the user
		// pressed.
		Point point= mBaiduMap.getProjection().toScreenLocation(latLng);
		startIndexAnim(latLng,point);
	}

   /**
    * Reacts to connectivity changes: without an active network the offline banner shows; when a
    * network returns and a search centre exists but there are no results, the search is run again.
    */
   public BroadcastReceiver myReceiver = new BroadcastReceiver() {
       
        @Override
        public void onReceive(Context context, Intent intent) 
        {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        	    NetworkInfo info=manager.getActiveNetworkInfo();
                if(info==null)
                {
                     if(notNetwork!=null)
                     {
                    	 notNetwork.setVisibility(View.VISIBLE);
                     }
        		}
                else
          	    {
          		    	notNetwork.setVisibility(View.GONE);
                    	if(cureentLocal!=null&&searchResult.size()==0)
             				searchBound(cureentLocal.getPosition());
                }               
        }
};
    
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private void setBroadcast()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(myReceiver, intentFilter);
	}
	
	private void removeBroad()
	{
		 unregisterReceiver(myReceiver);
	}

	/**
	 * Passes the pause on to the map.
	 */
	@Override
	protected void onPause() {
		//在activity执行onPause时必须调用mMapView. onPause ()
		mMapView.onPause();
		super.onPause();
	}
	
	/**
	 * Resumes the map, closes any update dialog still showing, and after 1100 ms checks how old
	 * the results are.
	 */
	@Override
	protected void onResume() {
		//在activity执行onResume时必须调用mMapView. onResume ()
		mMapView.onResume();
		super.onResume();
		
		if(dialogPopu!=null)
			if(dialogPopu.isShowing())
			{
				dialogPopu.dismiss();
				dialogPopu=null;
			}
		
		taskManager.addTask(new MessageTaskBase(1100) {
			@Override
			public void executeTask() {
				// Results at least an hour old are refreshed; the current hotel id is saved first
				// so the response can reselect it.
				if(lastUpdate!=-1&&System.currentTimeMillis()-lastUpdate>=updateInteva)
				{
					reflashHotelId=currentFragment!=null?currentFragment.getHotelId():0;
					
					// Between one and three hours the user is asked first; 95 minutes, for
					// example, gives hour 1 and 35 minutes in the message. Older results are
					// refreshed at once.
					if(System.currentTimeMillis()-lastUpdate<=maxUpdateInteva)
					{
						 int time=(int) (System.currentTimeMillis()-lastUpdate)/(60*1000);
						 int hour=time/60;
						 int mint=time%60;
						 String s=hour>0?hour+"小时"+mint+"分钟":mint+"分钟";
						 dialogPopu=new BaseDialogPopu(SearchResultToMap.this, "更新搜索结果", "您现在查看的是"+s+"前的搜索结果。您需要更新搜索结果吗？", true);
						 dialogPopu.setLisener(new BaseDialogPopu.BtnClickLisener() {
							
							@Override
							public void sureClick() 
							{
								if(cureentLocal!=null&&mBaiduMap!=null&&mMapView!=null)
								{
									searchBound(cureentLocal.getPosition());
								}
								else
								{
									Toast.makeText(SearchResultToMap.this, "请手动更新搜索结果", Toast.LENGTH_SHORT).show();
								}
							}
							
							@Override
							public void cancelClick() {
								
							}
						});
						 dialogPopu.showPop();
					}
					else
					{
						if(cureentLocal!=null&&mBaiduMap!=null&&mMapView!=null)
						{
							searchBound(cureentLocal.getPosition()); 
						}
						else
						{
							Toast.makeText(SearchResultToMap.this, "请手动更新搜索结果", Toast.LENGTH_SHORT).show();
						}
					}
				}
				else
				{
					// Fresh results or no results: nothing is to be reselected.
					reflashHotelId=0;
				}
			}
		});
	}
	
    /**
     * Hotel to reselect after a refresh; 0 means none.
     */
    private long reflashHotelId=0;
	/**
	 * Cancels pending requests and releases the route search, map, receiver and icons. mMapView is
	 * set to null so delayed tasks and listeners that check it return early.
	 */
	@Override
	protected void onDestroy() 
	{		
		 if(netCore!=null)  
			 netCore.cancel(TAG);
		
		 routeSearch.destroy();
		
		 mBaiduMap.setMyLocationEnabled(false);
 		
		 mMapView.onDestroy();
		 mMapView=null;
		
		 removeBroad();
		
		 cureentLocalBm.recycle();
		 cureentMeLocalBm.recycle();
		 if(goalLocalBm!=null)
			 goalLocalBm.recycle(); 
		 otherHotelBm.recycle();
		 super.onDestroy();
	}
	
	/**
	 * Passes a route's distance and duration to the fragment of hotelId; does nothing while no
	 * adapter or no pages exist, as during a new search.
	 */
	private void setDistance(final int rouType,final long hotelId,final int distance,final int duration)
	 {
		if(mMapView==null||mBaiduMap==null||adapter==null||adapter.getCount()<=0)return;
		
		    HotelDetailFragment fragment=adapter.getFragment(hotelId);
	    	if(fragment!=null||HotelDetailFragment.class.isInstance(fragment))
	    	{
	    		fragment.distanceChange(rouType, distance, duration);
	    	}       	
	 }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key goes to the current fragment first; if the fragment returns true the
		// activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(currentFragment!=null)
			{
				if(currentFragment.onKeyBack())
				{
					return true;
				}
				else
					return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	/**
	 * Keeps the selected hotel, its fragment, the route and the navigation buttons in step with
	 * the pager.
	 */
	@Override
	public void onPageSelected(int position) {
		currentPager=position;
		// The fragment is looked up by hotel id, so it can be null if the adapter has not created
		// it yet.
		currentFragment=adapter.getFragment(searchResult.get(position).id);
		if(currentFragment!=null)
		{
			currentFragment.popuDialog();
			
			if(viewPager!=null)
				viewPager.setHeadViewheight(currentFragment.getDragHi());
            
			expend(currentFragment.getScrolledY());
		}
		
		 final HotelProfileModel profile=searchResult.get(position);
		 if(profile.marker!=null)
		 {
			 // The selected hotel's plain marker is hidden because searchRoute shows it with the
			 // photo marker instead; its neighbours are shown again.
			 profile.marker.setVisible(false);
    		 mapMoveByLng(cureentLocal.getPosition(),200);
    		 searchRoute(profile.marker.getPosition(),profile);
    		 // At either end one neighbour index is out of range; the exception is caught and
    		 // ignored.
    		 try
    		 {
    		   searchResult.get(position-1).marker.setVisible(true);
    		 } catch (Exception e) {
			 } 
    		try
    		 {
    		   searchResult.get(position+1).marker.setVisible(true);
    		 } catch (Exception e) {
			 } 
		 }
		 
		// With five pages, page 0 enables only next, page 4 only previous and pages 1 to 3 both; a
		// single page disables both.
		if(currentPager==0&&adapter.getCount()>1)
		{
    		nextBtn.setEnabled(true);
    		preBtn.setEnabled(false);
    	}
    	else if(currentPager==(adapter.getCount()-1)&&adapter.getCount()>1)
    	{
    		nextBtn.setEnabled(false);
    		preBtn.setEnabled(true);	
    	}
		else if(adapter.getCount()==1)
		{
    		nextBtn.setEnabled(false);
    		preBtn.setEnabled(false);	
		}
    	else
    	{
    		nextBtn.setEnabled(true);
    		preBtn.setEnabled(true);
    	}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	/**
	 * The page index recorded by onPageSelected, or reset to 0 by a search.
	 */
	public int getCurrentPager()
	{
		return currentPager;
	}
}
