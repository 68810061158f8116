/*
 * Screen for choosing a destination from three sources: hot cities in a grid, saved search history
 * in a list, and Baidu place suggestions in the same list. onCreate finds the views, then loads
 * the history from the database and cached hot cities, then starts a fresh hot-city request, and
 * only then attaches listeners. Typing reruns refreshBaiduData, which toggles the panels and
 * starts an asynchronous suggestion request; its listener refills baiduList and points the list
 * view at CityBaiduAdapter. Choosing a suggestion or a history row fills the shared
 * mSearchMessageModel, sets it as the activity result and finishes.
 */
package com.evtelio.zbooking.ui.searchCity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.NetWorkRequest;
import com.evtelio.zbooking.RequestModel.PageRequestModel;
import com.evtelio.zbooking.ResponseModel.CityHotResponseModel;
import com.evtelio.zbooking.ResponseModel.CityModel;
import com.evtelio.zbooking.ResponseModel.SearchMessageModel;
import com.evtelio.zbooking.db.DBAction;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.parser.JsonParser;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.ui.HomeActivity;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.ObjectUtils;
import com.evtelio.zbooking.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import net.nova123.lib.http.HttpRequestResult;

/**
 * Lets the user pick a destination from hot cities, search history or Baidu place suggestions, and
 * returns it to the caller with result code HomeActivity.GET_ADDRESS under the extra "data_1".
 */
public class ChooseCityActivity extends BaseActivity {

	private GridView cityGridView;
	private LinearLayout cityLayout;
	private TextView recordTextView;
	private ListView cityRecordListView;
	private EditText searchEditText;
	private TextView cancelTextView;
	/**
	 * Request code passed to the thread pool with the hot-city request so that onSuccess can
	 * recognise that response.
	 */
	private static final int HOT_CITY = 111;
	private static final int NUM_HORIZONTAL = 4;
	private CityHotResponseModel mCityHotResponseModel;
	private List<CityModel> cityList;
	private PageRequestModel mPageRequestModel;
	private NetWorkRequest mNetWorkRequest;
	private ThreadPoolExecutor mThreadPoolExecutor;
	private ImageLoader imageLoader;
	private DBAction mDbAction;
	private CityRecordAdapter mCityRecordAdapter;
	private CityAdapter mCityAdapter;
	private CityBaiduAdapter mCityBaiduAdapter;
	private Context mContext;
	private List<CityModel> cityRecordList;
	/**
	 * Label of a sentinel entry added as the last history row; CityRecordAdapter compares row
	 * names with it to draw the "clear history" row instead of a place.
	 */
	private static final String CLEAR_RECORD = "清空历史记录";

	private TextView changeTextView;
	private LinearLayout noNetworkLayout;
	private Button updatebtn;
	private ImageView deleteImg;
	private SuggestionSearch mSuggestionSearch = null;
	/**
	 * One instance is reused by both adapters' click handlers, so fields set by an earlier
	 * selection stay unless they are overwritten.
	 */
	private SearchMessageModel mSearchMessageModel = new SearchMessageModel();
	/**
	 * One-based hot-city page sent as "pn"; getNextHotCity advances it and wraps it back to 1.
	 */
	private int pageIndex = 1;
	private User mUser = User.getUser();
	/**
	 * Set when a hot city is tapped; refreshBaiduData passes it as the suggestion city and passes
	 * "" while it is empty.
	 */
	private String cityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_city);
		mContext = this;
		mDbAction = DBAction.getINSTANCE(mContext);
		mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
		// initView must run first because initData and initOnClick dereference the view fields it
		// assigns.
		initView();
		initData();
		initOnClick();
		// The text watcher is attached last, so the setText in initData does not fire it; initData
		// calls refreshBaiduData itself for that case.
		initEvent();
	}

	@Override
	public void onClick(View v) {
		if (cityLayout == v) {
			CommonUtils.hideKeyboard(ChooseCityActivity.this);
		} else if (recordTextView == v) {
			CommonUtils.hideKeyboard(ChooseCityActivity.this);

		} else if (cancelTextView == v) {
			CommonUtils.hideKeyboard(this);
			finish();
		} else if (changeTextView == v) {

			// The label of changeTextView doubles as state: it shows the refresh text until a
			// hot-city response succeeds, so a tap either retries the current page or moves to the
			// next one.
			if (getString(R.string.refresh).equals(
					changeTextView.getText().toString())) {
				getHotCity();
			} else if (getString(R.string.change_change).equals(
					changeTextView.getText().toString())) {
				getNextHotCity();
			}

		} else if (updatebtn == v) {
			// Reruns the suggestion search for the current text, e.g. after connectivity returns.
			refreshBaiduData();
			showToast("正在加载...", false);
		} else if (searchEditText == v) {
			searchEditText.setCursorVisible(true);

		} else if (deleteImg == v) {
			searchEditText.setText("");
		}
	}

	@Override
	protected void onSuccess(int requestCode, Object obj) {
		super.onSuccess(requestCode, obj);
		// Any success switches the label to "change", so later taps on changeTextView page forward
		// instead of retrying.
		if (requestCode == HOT_CITY) {
			changeTextView.setText(R.string.change_change);
			cityGridView.setVisibility(View.VISIBLE);
			noNetworkLayout.setVisibility(View.GONE);
			mCityHotResponseModel = JsonParser.parseModel(
					((HttpRequestResult) obj).getResponse(),
					CityHotResponseModel.class);
			if (mCityHotResponseModel != null) {
				cityList = mCityHotResponseModel.resultList;
				// The adapter reads the cityList field, so rebinding is only needed when the grid
				// does not already show it.
				if (cityGridView.getAdapter() == mCityAdapter) {
					mCityAdapter.notifyDataSetChanged();
				} else {
					cityGridView.setAdapter(mCityAdapter);
				}
				// Only page 1 is cached in the User singleton and in preferences, so initData
				// always starts from the first page's cities.
				if (mCityHotResponseModel.currentPage == 1) {
					mUser.setCityHotResponseModel(mCityHotResponseModel);
					SharePreferenceUtils.saveHotCity(mContext,
							mCityHotResponseModel);
				}
			}
		}
	}

	private void initEvent() {
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, clearing included, so an empty box switches back to the
				// hot-city and history panels.
				refreshBaiduData();

			}
		});
		
		 cityRecordListView.setOnScrollListener(new AbsListView.OnScrollListener() {
		          @Override
		          public void onScrollStateChanged(AbsListView view, int scrollState) {
		        	  // Hides the keyboard as soon as the user drags or flings the list, leaving
		        	  // room for the results.
		        	  if (SCROLL_STATE_TOUCH_SCROLL == scrollState
						         || SCROLL_STATE_FLING == scrollState){		  
		        		 CommonUtils.hideKeyboard(ChooseCityActivity.this);
		        	  }
		          }
		          @Override
		          public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
		                               int totalItemCount) {
		            // 滚动时一直回调，直到停止滚动时才停止回调。单击时回调一次。
		          }
		        });
		  
		 

	}

	private void refreshBaiduData() {

		// Empty query: shows hot cities and history and puts the history adapter back on the
		// shared list view.
		if (TextUtils.isEmpty(searchEditText.getText().toString())) {
			cityLayout.setVisibility(View.VISIBLE);
			noNetworkLayout.setVisibility(View.GONE);
			recordTextView.setVisibility(View.VISIBLE);
			cityRecordListView.setVisibility(View.VISIBLE);
			deleteImg.setVisibility(View.GONE);
			recordTextView.setText("搜索记录");
			cityRecordListView.setAdapter(mCityRecordAdapter);
		} else {
			recordTextView.setText("下一站您去哪儿");
			cityLayout.setVisibility(View.GONE);
			deleteImg.setVisibility(View.VISIBLE);
			// Non-empty query with no network shows only the no-network panel; the suggestion
			// request is skipped.
			if (!CommonUtils.isNetworkAvailable(mContext)) {
				noNetworkLayout.setVisibility(View.VISIBLE);
				recordTextView.setVisibility(View.GONE);
				cityRecordListView.setVisibility(View.GONE);

			} else {
				noNetworkLayout.setVisibility(View.GONE);
				recordTextView.setVisibility(View.VISIBLE);
				cityRecordListView.setVisibility(View.VISIBLE);
				// The request is asynchronous; results arrive in listener, which swaps the list
				// view to the Baidu adapter.
				if (TextUtils.isEmpty(cityName)) {
					mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
			                .keyword(searchEditText.getText().toString()).city(""));
				}
				else {
				mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
		                .keyword(searchEditText.getText().toString()).city(cityName));
				}
			}
		}
	}

	private void initOnClick() {
		cancelTextView.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		recordTextView.setOnClickListener(this);
		changeTextView.setOnClickListener(this);
		updatebtn.setOnClickListener(this);
		searchEditText.setOnClickListener(this);
		deleteImg.setOnClickListener(this);
	}

	private void initData() {
		// Created before the prefill below, since refreshBaiduData uses mSuggestionSearch when an
		// address was passed in.
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(listener);

		// Optional prefilled query from the caller; the cursor is moved to the end and suggestions
		// are requested immediately.
		String address = getIntent().getStringExtra("data");
		if (!TextUtils.isEmpty(address)) {
			searchEditText.setText(address);
			searchEditText.setCursorVisible(true);
			searchEditText.setSelection(searchEditText.length());
			refreshBaiduData();
		}
		cityRecordList = mDbAction.findHistoryByUserName();
		// The sentinel row is appended only when there is history, so an empty list shows no clear
		// row; a null result becomes an empty list so the adapter can count it.
		if (cityRecordList != null) {
			if (cityRecordList.size() != 0) {
				CityModel cityModel = new CityModel();
				cityModel.name = CLEAR_RECORD;
				cityRecordList.add(cityModel);
			}
		} else {
			cityRecordList = new ArrayList<CityModel>();
		}
		mCityRecordAdapter = new CityRecordAdapter();
		cityRecordListView.setAdapter(mCityRecordAdapter);
		mCityAdapter = new CityAdapter();
		mCityBaiduAdapter = new CityBaiduAdapter();

		// Cached hot cities are shown at once, from the User singleton first, then preferences; a
		// fresh page is requested either way.
		if (mUser.getCityHotResponseModel() != null) {
			mCityHotResponseModel = mUser.getCityHotResponseModel();
			cityList = mCityHotResponseModel.resultList;
			cityGridView.setAdapter(mCityAdapter);
		} else {
			mCityHotResponseModel = SharePreferenceUtils
					.getHotCity(mContext);
			if (mCityHotResponseModel != null) {
				cityList = mCityHotResponseModel.resultList;
				cityGridView.setAdapter(mCityAdapter);
			}
		}
		getHotCity();

		Handler handler = new Handler();
		// The keyboard is shown after 300 ms, once the window has been laid out and the edit text
		// can take focus.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				CommonUtils.showKeyboard(searchEditText);
			}
		}, 300);
	}

	/**
	 * Reuses one request object and one paging object; the response is delivered to onSuccess
	 * under HOT_CITY.
	 */
	private void getHotCity() {
		if (mNetWorkRequest == null) {
			mNetWorkRequest = new NetWorkRequest();
		}
		if (mPageRequestModel == null) {
			mPageRequestModel = new PageRequestModel();
		}
		mPageRequestModel.pn = pageIndex + "";
		// Twelve cities per page, three rows of the four-column grid.
		mPageRequestModel.ps = "12";
		mNetWorkRequest.url = "zbooking/address/hotcities";
		mNetWorkRequest.method = ThreadPoolExecutor.GET;
		mNetWorkRequest.parmasStr = ObjectUtils
				.objectToUrlParam(mPageRequestModel);
		mThreadPoolExecutor.netWorkRequest(HOT_CITY, this, mNetWorkRequest);

	}

	/**
	 * Wraps after the last page: with totalPage 3 and currentPage 3, pageIndex resets to 1;
	 * otherwise it is incremented. With no model yet, it is incremented.
	 */
	private void getNextHotCity() {
		showWaitingDialog();
		if ((mCityHotResponseModel != null)
				&& (mCityHotResponseModel.currentPage == mCityHotResponseModel.totalPage)) {
			pageIndex = 1;
			getHotCity();
		} else {
			pageIndex++;
			getHotCity();
		}
	}

	private void initView() {
		cityGridView = (GridView) findViewById(R.id.gv_city);
		cityRecordListView = (ListView) findViewById(R.id.lv_cityRecord);
		searchEditText = (EditText) findViewById(R.id.edit_search);
		cityLayout = (LinearLayout) findViewById(R.id.linear_city);
		recordTextView = (TextView) findViewById(R.id.tv_record);
		cancelTextView = (TextView) findViewById(R.id.text_cancel);
		changeTextView = (TextView) findViewById(R.id.tv_change);
		noNetworkLayout = (LinearLayout) findViewById(R.id.linear_no_network);
		updatebtn = (Button) findViewById(R.id.btn_update);
		deleteImg = (ImageView) findViewById(R.id.img_delete);
	}

	// 创建检索监听器
	OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
		public void onGetSuggestionResult(SuggestionResult res) {
			// A null result still rebinds with an empty list, so suggestions for an earlier query
			// disappear.
			if (res == null || res.getAllSuggestions() == null) {
				baiduList = new ArrayList<SuggestionResult.SuggestionInfo>();
				if (cityRecordListView.getAdapter() == mCityBaiduAdapter) {
					mCityBaiduAdapter.notifyDataSetChanged();
				} else {
					cityRecordListView.setAdapter(mCityBaiduAdapter);
				}
				return;
			}
			// 获取在线建议检索结果
			baiduList = new ArrayList<SuggestionResult.SuggestionInfo>();
			for (int i = 0; i < res.getAllSuggestions().size(); i++) {
				// Only suggestions that carry a coordinate are kept, which lets the click handler
				// always return a location.
				if (res.getAllSuggestions().get(i).pt != null){
				baiduList.add(res.getAllSuggestions().get(i));
				}
			}

			if (cityRecordListView.getAdapter() == mCityBaiduAdapter) {
				mCityBaiduAdapter.notifyDataSetChanged();
			} else {
				cityRecordListView.setAdapter(mCityBaiduAdapter);
			}
		}
	};

	private List<SuggestionResult.SuggestionInfo> baiduList = new ArrayList<SuggestionResult.SuggestionInfo>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the suggestion search created in initData.
		mSuggestionSearch.destroy();
	}

	class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Only attached after cityList has been assigned from a response model.
			return cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyViewHolder myViewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_gridview_cityname, null);
				myViewHolder = new MyViewHolder(convertView);
				convertView.setTag(myViewHolder);
			} else {
				myViewHolder = (MyViewHolder) convertView.getTag();
			}
			CityModel mCityModel = cityList.get(position);
			String cityStr = mCityModel.city;

			// Strip administrative suffixes from the displayed city name
			if (!TextUtils.isEmpty(cityStr)) {
				if (cityStr.endsWith("市")) {
					cityStr = cityStr.substring(0, cityStr.length() - 1);
				} else if (cityStr.startsWith("新疆")) {
					cityStr = cityStr.substring(0, 2);
				} else if (cityStr.endsWith("自治区")) {
					cityStr = cityStr.substring(0, cityStr.length() - 3);
				} else if (cityStr.endsWith("特别行政区")) {
					cityStr = cityStr.substring(0, cityStr.length() - 5);
				}
			}
			myViewHolder.textView.setText(cityStr);
			final MyViewHolder holder = myViewHolder;
			myViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// cityName must be set before setText, because setText fires the watcher,
					// which reads cityName to limit the suggestion search to that city.
					cityName = holder.textView.getText().toString();
					searchEditText.setText(cityName);
					searchEditText.setSelection(cityName.length());
					// Binds the suggestion adapter right away so that the list holds Baidu results
					// rather than history while the request runs.
					cityRecordListView.setAdapter(mCityBaiduAdapter);
				}
			});

			return convertView;
		}

		class MyViewHolder {
			private TextView textView;
			private LinearLayout linearLayout;

			public MyViewHolder(View view) {
				textView = (TextView) view.findViewById(R.id.tv_cityName);
				linearLayout = (LinearLayout) view
						.findViewById(R.id.linearLayout);
			}
		}
	}

	class CityRecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cityRecordList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityRecordList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyViewHolder mMyViewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_select_city_record, null);
				mMyViewHolder = new MyViewHolder(convertView);
				convertView.setTag(mMyViewHolder);
			} else {
				mMyViewHolder = (MyViewHolder) convertView.getTag();
			}
			// The clear row is recognised by both being the last position and carrying the
			// sentinel name.
			if ((cityRecordList.size() == position + 1)
					&& cityRecordList.get(position).name.equals(CLEAR_RECORD)) {
				mMyViewHolder.linearLayout.setGravity(Gravity.CENTER);
				// A row view recycled from a history row drops that row's click listener.
				mMyViewHolder.linearLayout.setOnClickListener(null);
				mMyViewHolder.addressTextView.setVisibility(View.GONE);
				mMyViewHolder.imageView.setVisibility(View.GONE);
				mMyViewHolder.nameTextView.setText(cityRecordList
						.get(position).name);
				mMyViewHolder.nameTextView
						.setTextColor(mContext.getResources().getColor(
								R.color.blue_normal));
				mMyViewHolder.nameTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						  // Keeps the first size minus stored-history minus one rows. With three
						  // saved entries plus the sentinel, 4 - 3 - 1 = 0, so the list empties;
						  // the database rows are then deleted.
						  List<CityModel> tempCityList = mDbAction.findHistoryByUserName();
						  List<CityModel> newCityList = new ArrayList<CityModel>();
						  for (int i = 0; i < cityRecordList
									.size() - tempCityList
									.size() - 1; i++) {
							  newCityList.add(cityRecordList.get(i));
						  }
						  cityRecordList = newCityList;
						mDbAction.deleteHistoryByUserName();
						CityRecordAdapter.this.notifyDataSetChanged();
					}
				});
			} else {
				// Ordinary history row: the layout, colour and visibility changes undo those made
				// when the view was recycled from the clear row.
				final CityModel model = cityRecordList.get(position);
				mMyViewHolder.linearLayout.setGravity(Gravity.LEFT);
				mMyViewHolder.addressTextView.setVisibility(View.VISIBLE);
				mMyViewHolder.imageView.setVisibility(View.VISIBLE);
				mMyViewHolder.nameTextView.setTextColor(mContext.getResources()
						.getColor(R.color.black_3d));
				mMyViewHolder.nameTextView.setText(model.name);
				mMyViewHolder.addressTextView.setText(model.city);
				// setOnClickListener on the clear row made this text view clickable; this switches
				// that back off for history rows.
				mMyViewHolder.nameTextView.setClickable(false);
				if (imageLoader == null) {
					imageLoader = ImageLoader.getInstance();
				}
				// Icons load only if ImageLoader was initialised elsewhere and the record has an
				// icon URL; images are cached in memory and on disk.
				if (imageLoader.isInited()) {
					if (!TextUtils.isEmpty(model.iconView)) {
						imageLoader.displayImage(
								model.iconView,
								mMyViewHolder.imageView,
								new DisplayImageOptions.Builder()
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.considerExifParams(true)
										.bitmapConfig(Bitmap.Config.ARGB_8888)
										.build());
					}
				}

				mMyViewHolder.linearLayout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mSearchMessageModel.address = model.name;
								mSearchMessageModel.city = model.city;
								mSearchMessageModel.cityId = model.cityID;
								// A history row returns a result only when both coordinates are
								// stored; otherwise the tap does nothing.
								if ((!TextUtils.isEmpty(model.longitude))
										&& (!TextUtils.isEmpty(model.latitude))) {
									if (!TextUtils.isEmpty(model.longitude)) {
										mSearchMessageModel.longitude = Double
												.parseDouble(model.longitude);
									}
									if (!TextUtils.isEmpty(model.latitude)) {
										mSearchMessageModel.latitude = Double
												.parseDouble(model.latitude);
									}

									Intent mIntent = new Intent();
									mIntent.putExtra("data_1", mSearchMessageModel);
									ChooseCityActivity.this.setResult(HomeActivity.GET_ADDRESS, mIntent);
									finish();
								}
							}
						});
			}

			return convertView;
		}

		class MyViewHolder {

			private TextView nameTextView;
			private TextView addressTextView;
			private ImageView imageView;
			private LinearLayout linearLayout;

			public MyViewHolder(View view) {
				imageView = (ImageView) view.findViewById(R.id.img_mark);
				nameTextView = (TextView) view.findViewById(R.id.text_city_name);
				addressTextView = (TextView) view
						.findViewById(R.id.text_city_address);
				linearLayout = (LinearLayout) view
						.findViewById(R.id.linearLayout);
			}
		}
	}

	class CityBaiduAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return baiduList.size();
		}

		@Override
		public Object getItem(int position) {
			return baiduList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyViewHolder mMyViewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_select_city_record, null);
				mMyViewHolder = new MyViewHolder(convertView);
				convertView.setTag(mMyViewHolder);
			} else {
				mMyViewHolder = (MyViewHolder) convertView.getTag();
			}
			final SuggestionResult.SuggestionInfo mSuggestionInfo = baiduList.get(position);

			mMyViewHolder.nameTextView.setText(mSuggestionInfo.key);
			// The second line shows city and district joined with no separator.
			mMyViewHolder.addressTextView.setText(mSuggestionInfo.city
					+ mSuggestionInfo.district);

			mMyViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The chosen suggestion is saved to history with its coordinates as strings,
					// matching what the history click handler parses back.
					CityModel model = new CityModel();
					model.city = mSuggestionInfo.city
							+ mSuggestionInfo.district;
					model.name = mSuggestionInfo.key;
					model.cityName = mSuggestionInfo.city;
					if (mSuggestionInfo.pt != null) {
						model.latitude = mSuggestionInfo.pt.latitude + "";
						model.longitude = mSuggestionInfo.pt.longitude + "";
					}
					mDbAction.saveHistory(model);
					mSearchMessageModel.address = mSuggestionInfo.key;
					mSearchMessageModel.city = mSuggestionInfo.city;
					// Marks the result as a searched place rather than the device's own location.
					mSearchMessageModel.isMeLocation = false;
					if (mSuggestionInfo.pt != null) {
						mSearchMessageModel.latitude = mSuggestionInfo.pt.latitude;
						mSearchMessageModel.longitude = mSuggestionInfo.pt.longitude;
					}

					Intent mIntent = new Intent();
					mIntent.putExtra("data_1", mSearchMessageModel);
					ChooseCityActivity.this.setResult(HomeActivity.GET_ADDRESS, mIntent);
					finish();
					// The keyboard is hidden after finish() has been called, while the activity is
					// still attached.
					CommonUtils.hideKeyboard(ChooseCityActivity.this);
				}
			});
			return convertView;
		}

		class MyViewHolder {

			private TextView nameTextView;
			private TextView addressTextView;
			/**
			 * Looked up for parity with the history layout; this adapter never sets it.
			 */
			private ImageView imageView;
			private LinearLayout linearLayout;

			public MyViewHolder(View view) {
				imageView = (ImageView) view.findViewById(R.id.img_mark);
				nameTextView = (TextView) view.findViewById(R.id.text_city_name);
				addressTextView = (TextView) view
						.findViewById(R.id.text_city_address);
				linearLayout = (LinearLayout) view
						.findViewById(R.id.linearLayout);
			}
		}
	}
}
