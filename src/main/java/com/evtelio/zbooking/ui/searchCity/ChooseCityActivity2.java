/*
 * Lets the user pick a destination from one list view that switches between three adapters.
 * Results reach the screen through callbacks: onSuccess answers the ThreadPoolExecutor requests,
 * and the Baidu listeners answer suggestion and geocode searches. Each callback fills a field and
 * posts a message to the handler. The handler attaches the matching adapter and records the mode
 * in judge, which the row-click listener reads to know what kind of object a row holds. Most paths
 * end by filling the shared mSearchMessageModel, returning it under "data_1" and finishing.
 * onCreate must run initView and findView before initData, because initData changes views that
 * those two look up.
 */
package com.evtelio.zbooking.ui.searchCity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.mobstat.StatService;
import com.evtelio.zbooking.Adapter.CityListAdapter;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ResponseModel.CityModel;
import com.evtelio.zbooking.ResponseModel.CityResponseModel;
import com.evtelio.zbooking.ResponseModel.RecommendResponseModel;
import com.evtelio.zbooking.ResponseModel.SearchMessageModel;
import com.evtelio.zbooking.application.MyApplication;
import com.evtelio.zbooking.db.DBAction;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.selfView.BladeView;
import com.evtelio.zbooking.selfView.MySectionIndexer;
import com.evtelio.zbooking.selfView.PinnedHeaderListView;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.ui.HomeActivity;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.CityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lets the user choose a destination. One pinned-header list shows, in turn, the alphabetical city
 * list (CITY), Baidu suggestions for typed text (BAIDU), or recommendations plus search history
 * (GUESS). A choice is returned with result code HomeActivity.GET_ADDRESS and a SearchMessageModel
 * under "data_1".
 */
public class ChooseCityActivity2 extends BaseActivity {

    /**
     * Tag for every Log call in this class.
     */
    protected static final String TAG = "ChooseCityActivity";
    private ImageButton backImgBtn;
    private PinnedHeaderListView mListView;
    private BladeView mBladeView;
    /**
     * One adapter per mode, each built the first time its message arrives and reused after that.
     */
    private CityListAdapter mAdapter;
    private CityListAdapter mBaiduAdapter;
    private CityListAdapter mGuessAdapter;
    private Context mContext;
    /**
     * Holds the raw all-city list from the response at first; requestData replaces it with the hot
     * cities followed by the sorted cities.
     */
    private List<CityModel> mList;
    /**
     * The sorted city list without the hot entries, used by requestData to count rows per letter.
     */
    private List<CityModel> citysList;
    /**
     * Maps section indices to list positions for the city list; it stays null until the first
     * QUERY_CITY_FINISH message, and the blade view checks for that.
     */
    private MySectionIndexer mIndexer;
    private MySectionIndexer mBaiduIndexer;
    private MySectionIndexer mGuessIndexer;
    private EditText searchEditText;
    private TextView cancelTextView;
    private TextView locationTextView;
    private View grayView;
    /**
     * Taken from the "data" intent extra. When it is non-empty the screen opens in search mode,
     * suggestions are limited to this city, and cancel closes the screen.
     */
    private String cityName;
    /**
     * Index 0 is the hot-city header and indices 1 to 26 are the letters, so these titles line up
     * with the positions in ALL_CHARACTER. For example, sort key "B" gives indexOf 2, and
     * sections[2] is "B".
     */
    private String[] sections = new String[] { "热门城市", "A", "B", "C", "D", "E", "F", "G","H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U","V", "W", "X", "Y", "Z" };
    /**
     * Lookup string for sort keys. Its index 0 is '#', so a key "#" is counted into the hot slot
     * counts[0].
     */
    private static final String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Any blade entry whose text contains this string jumps to section 0.
     */
    private static final String HOT = "热门";
    /**
     * Message codes for the handler. GET_ALL_CITYS and GUESS_DATA are also the request codes
     * passed to ThreadPoolExecutor and returned in onSuccess.
     */
    private static final int BAIDU_DATA = 111;
    private static final int GUESS_DATA = 222;
    private static final int GET_ALL_CITYS = 230;
    private static final int SEARCH_CITYS = 1230;
    private static final int COPY_DB_SUCCESS = 10;
    protected static final int QUERY_CITY_FINISH = 12;
    /**
     * Row count of each entry of sections, filled by requestData. Its order matches the rows of
     * mList.
     */
    private int[] counts;
    private ThreadPoolExecutor mThreadPoolExecutor;
    private CityResponseModel model;
    private DBAction mDbAction;
    private InputMethodManager imm;
    private PoiSearch mPoiSearch = null;
    private GeoCoder mGeocoder = null;
    private SuggestionSearch mSuggestionSearch = null;
    public static String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/test/";
    /**
     * Mode values stored in judge. BAIDU and GUESS are also passed to CityListAdapter to choose
     * its layout.
     */
    public static final int CITY = 0;
    public static final int BAIDU = 1;
    public static final int GUESS = 2;
    /**
     * A single header for suggestions. baiduCounts is sized to match it.
     */
    private String[] baiduSections = new String[] { "下一站你想去哪"};
    private int[] baiduCounts = new int[baiduSections.length];
    /**
     * Starts at two entries. onSuccess replaces it together with guessSections so that the two
     * always have the same length.
     */
    private int[] guessCounts = new int[2];
    private String[] guessSections = new String[] { "猜你想去", "历史记录"};
    /**
     * Set by the handler each time it attaches an adapter. The row-click listener uses it to cast
     * rows to SuggestionInfo (BAIDU) or CityModel (CITY, GUESS).
     */
    public int judge;
    /**
     * One instance, filled by whichever path completes and returned as the "data_1" extra.
     */
    private SearchMessageModel mSearchMessageModel = new SearchMessageModel();
    /**
     * The recommendation list from the response. onSuccess appends the history rows to it, so it
     * becomes the full GUESS list.
     */
    private List<CityModel> guessList;
    /**
     * The CityResponseModel stored on this user is reused by initData, so later openings skip the
     * network request.
     */
    private User mUser=User.getUser();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A CHOOSE_SUCCESS result from the search screen is passed back unchanged and this screen
        // closes.
        if(requestCode==SEARCH_CITYS&&resultCode==CHOOSE_SUCCESS){
            setResult(CHOOSE_SUCCESS, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu SDK is initialized before initView creates the PoiSearch, GeoCoder and
        // SuggestionSearch instances.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_choose_city2);
        mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
        mContext = this;
        mDbAction = DBAction.getINSTANCE(mContext);
        initView();
        findView();
        initData();
        initEvent();
    }
    /**
     * Creates the Baidu search objects and registers their listeners, then looks up the header
     * views. The search box, cancel text, location text and overlay all use this activity's
     * onClick.
     */
    private void initView() {
        // 初始化搜索模块，注册搜索事件监听
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

        //创建GeoCoder实例对象
        mGeocoder=GeoCoder.newInstance();
        //设置geo搜索结果监听者
        mGeocoder.setOnGetGeoCodeResultListener(geoCoderListener);

        // 初始化联想搜索模块，注册联想搜索事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(suggestionListener);
        backImgBtn = (ImageButton) findViewById(R.id.btn_back);
        backImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ChooseCityActivity2.this.finish();
            }
        });
        searchEditText = (EditText) findViewById(R.id.edit_search);
        searchEditText.setOnClickListener(this);
        cancelTextView = (TextView) findViewById(R.id.text_cancel);
        cancelTextView.setOnClickListener(this);
        locationTextView = (TextView) findViewById(R.id.text_location);
        locationTextView.setOnClickListener(this);
        grayView = findViewById(R.id.frameLayout);
        grayView.setOnClickListener(this);
        // Used by onClick to hide the soft keyboard.
        imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

    }
    /**
     * Every edit of the search box either shows the guess list again or sends a suggestion request
     * whose answer arrives in suggestionListener.
     */
    private void initEvent() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text posts GUESS_DATA without a new request, so the handler shows whatever
                // guessList currently holds.
                if(TextUtils.isEmpty(searchEditText.getText().toString())){
                    handler.sendEmptyMessage(GUESS_DATA);
                }else{
                    grayView.setVisibility(View.GONE);
                    // Without a cityName the request passes an empty city.
                    if(TextUtils.isEmpty(cityName)){
                        mSuggestionSearch
                                .requestSuggestion((new SuggestionSearchOption())
                                        .keyword(searchEditText.getText().toString())
                                        .city(""));
                    }else{
                        mSuggestionSearch
                                .requestSuggestion((new SuggestionSearchOption())
                                        .keyword(searchEditText.getText().toString())
                                        .city(cityName));
                    }
                }
            }
        });
    }
    /**
     * Chooses between the two modes. With a cityName it starts recommendations for that city.
     * Without one it builds the city list, either from the cached model or by a network request.
     */
    private void initData() {
        cityName=getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(cityName)) {
            backImgBtn.setVisibility(View.GONE);
            cancelTextView.setVisibility(View.VISIBLE);
            cancelTextView.setText(R.string.cancel);
            mBladeView.setVisibility(View.GONE);
            grayView.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(searchEditText.getText().toString())){
                grayView.setVisibility(View.GONE);
            }
            // The answer returns through onSuccess with code GUESS_DATA.
            mThreadPoolExecutor.recommendCity(GUESS_DATA,cityName, this);
        } else {
            // The cached path skips the network and goes straight to requestData through the
            // COPY_DB_SUCCESS message.
            if(mUser.getCityResponseModel()!=null){
                model = mUser.getCityResponseModel();
                mList = model.getAllCityList();
                handler.sendEmptyMessage(COPY_DB_SUCCESS);
            }else{
                // onSuccess dismisses this dialog when the request succeeds.
                showWaitingDialog(1);
                mThreadPoolExecutor.getHotCity(GET_ALL_CITYS, this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v==searchEditText){
            // Only a tap on an empty search box switches to guess mode. A tap while text is
            // present changes nothing here.
            if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                searchEditText.setCursorVisible(true);
                backImgBtn.setVisibility(View.GONE);
                cancelTextView.setVisibility(View.VISIBLE);
                mBladeView.setVisibility(View.GONE);
                grayView.setVisibility(View.GONE);
                locationTextView.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(searchEditText.getText().toString())){
                    grayView.setVisibility(View.GONE);
                }
                // Recommendations are requested with an empty city, and the answer comes back
                // through onSuccess.
                mThreadPoolExecutor.recommendCity(GUESS_DATA,"",this);
            }
        }else if(v==grayView){
            // Tapping the overlay restores the city-list header and the blade view and hides the
            // keyboard. The adapter shown in the list is left as it is.
            backImgBtn.setVisibility(View.VISIBLE);
            cancelTextView.setVisibility(View.GONE);
            mBladeView.setVisibility(View.VISIBLE);
            grayView.setVisibility(View.GONE);
            locationTextView.setVisibility(View.VISIBLE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }else if(v==cancelTextView){
            // setText("") fires afterTextChanged at once, which queues GUESS_DATA.
            // QUERY_CITY_FINISH is queued after it, so the handler runs them in that order and the
            // city list is what stays on screen.
            if(TextUtils.isEmpty(cityName)){
                backImgBtn.setVisibility(View.VISIBLE);
                cancelTextView.setVisibility(View.GONE);
                mBladeView.setVisibility(View.VISIBLE);
                grayView.setVisibility(View.GONE);
                locationTextView.setVisibility(View.VISIBLE);
                searchEditText.setText("");
                searchEditText.setCursorVisible(false);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                handler.sendEmptyMessage(QUERY_CITY_FINISH);
            }else{
                finish();
            }
        }else if(v==locationTextView){
            // Picks the current device position as the destination.
            startLocation();
        }
    }

    private void startLocation() {
        // The listener is registered right after location starts. The callback then uses the
        // reported position as the choice.
        MyApplication application = ((MyApplication)getApplication());
        application.startLocation();
        // The callback reports the current position as the chosen place with result code
        // GET_ADDRESS and closes the screen.
        application.setLocationInterface(new MyApplication.LocationInterface() {
            @Override
            public void getLocation(BDLocation location) {
                mSearchMessageModel.address = location.getAddrStr();
                mSearchMessageModel.latitude = location.getLatitude();
                mSearchMessageModel.longitude = location.getLongitude();
                mSearchMessageModel.isMeLocation = true;
                Log.e(TAG, "定位..." + "latitude==" + mSearchMessageModel.latitude
                               + "...longitude==" + mSearchMessageModel.longitude + "..." + "=="
                               + mSearchMessageModel.address);
                Intent intent = new Intent();
                intent.putExtra("data_1", mSearchMessageModel);
                setResult(HomeActivity.GET_ADDRESS, intent);
                finish();
            }
        });
    }
    @Override
    protected void onSuccess(int requestCode, Object obj) {
        // The waiting dialog is dismissed for every successful request, whatever its code.
        dismissWaiting();
        if(requestCode==GET_ALL_CITYS){
            // A null answer leaves mList unset, so no message is posted and the city list stays
            // empty.
            if (obj != null) {
                model = (CityResponseModel) obj;
                mList = model.getAllCityList();
                handler.sendEmptyMessage(COPY_DB_SUCCESS);
                // Cached on the user, so the next opening of this screen takes the cached path in
                // initData.
                mUser.setCityResponseModel(model);
            }
        }else if(requestCode==GUESS_DATA){
            // Guesses and history are joined into one list, guesses first, with a "清空历史记录" row
            // appended to the history block. guessSections names only the non-empty groups, and
            // guessCounts gives their sizes in the same order. Example: 3 guesses and 2 history
            // rows give sections {"猜你想去", "历史记录"}, counts {3, 3} and a list of 6 rows.
            guessList= ((RecommendResponseModel) obj).reList;
            // History rows come from the local database, and the clear-history row is appended
            // after them.
            List<CityModel> historyList = mDbAction.findHistoryByUserName();
            if(guessList.size()!=0&&historyList.size()!=0){
                CityModel mCityModel=new CityModel();
                mCityModel.name="清空历史记录";
                historyList.add(mCityModel);
                guessSections = new String[] { "猜你想去", "历史记录"};
                guessCounts = new int[guessSections.length];
                guessCounts[0] =guessList.size();
                guessCounts[1] =historyList.size();
                guessList.addAll(historyList);
            }else if(guessList.size()!=0){
                guessSections = new String[] { "猜你想去"};
                guessCounts = new int[guessSections.length];
                guessCounts[0] =guessList.size();
            }else if(historyList.size()!=0){
                CityModel mCityModel=new CityModel();
                mCityModel.name="清空历史记录";
                historyList.add(mCityModel);
                guessSections = new String[] { "历史记录"};
                guessCounts = new int[guessSections.length];
                guessCounts[0] =historyList.size();
                guessList.addAll(historyList);
            }else{
                // When there are neither guesses nor history, one section with a null title and a
                // count of 1 is used.
                guessSections = new String[1];
                guessCounts = new int[guessSections.length];
                guessCounts[0] =1;
            }
            handler.sendEmptyMessage(GUESS_DATA);
        }
    }
    /**
     * Sorts the cities and counts rows per section on a new thread. It then posts
     * QUERY_CITY_FINISH, so that the adapter is built on the handler's thread. It reads model.hot,
     * so model must be set before this runs.
     */
    private void requestData() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                new CityUtil();
                // The hot list is put first without sorting, and its size becomes counts[0].
                List<CityModel> hot = model.hot;
                citysList = mList;
                if (mList != null) {
                    /**
                     * 对城市进行排序
                     */
                    Collections.sort(citysList, new MyComparator());
                    // Example: 5 hot cities and cities with sort keys A, A and B give a list of 8
                    // rows and counts beginning {5, 2, 1, 0, ...}.
                    mList = new ArrayList<CityModel>();
                    mList.addAll(hot);
                    mList.addAll(citysList);
                    counts = new int[sections.length];
                    counts[0] = hot.size();
                    /**
                     * 获取每个section包含的元素的数量，用于计算一个section要显示的位置
                     */
                    for (CityModel city : citysList) {
                        String firstCharacter = city.getSortKey();
                        // A key that is not in ALL_CHARACTER gives -1. Its city stays in the list
                        // but is not counted in any section.
                        int index = ALL_CHARACTER.indexOf(firstCharacter);
                        if (index >= 0 && index < counts.length) {
                            counts[index]++;
                        }
                    }
                    handler.sendEmptyMessage(QUERY_CITY_FINISH);
                }
            }

        };
        new Thread(task).start();
    }

    /**
     * Wires the blade index and the row clicks. Every path that makes a choice either finishes
     * with GET_ADDRESS or hands off to the geocoder.
     */
    private void findView() {
        mListView = (PinnedHeaderListView) findViewById(R.id.pinnedHeader_ListView);
        mBladeView = (BladeView) findViewById(R.id.blade_view);
        mBladeView.setOnItemClickListener(new BladeView.OnItemClickListener() {
            @Override
            public void onItemClick(String s) {
                if (s != null) {
                    // Hot entries map to section 0. Letters map to their ALL_CHARACTER index,
                    // which is the same index in sections; for example, "C" gives section 3.
                    int section = 0;
                    if (!s.contains(HOT)) {
                        section = ALL_CHARACTER.indexOf(s);
                    }
                    // Before the city list is built there is no indexer, and blade taps are
                    // ignored.
                    if (mIndexer != null) {
                        int position = mIndexer.getPositionForSection(section);
                        Log.i(TAG, "s:" + s + ",section:" + section + ",position:"+ position);
                        // A position of -1 from the indexer means no row to jump to, so the list
                        // does not scroll.
                        if (position != -1) {
                            mListView.setSelection(position);
                        }
                    }
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                if(judge==BAIDU){
                    SuggestionResult.SuggestionInfo mSuggestionInfo= (SuggestionResult.SuggestionInfo) mListView.getItemAtPosition(position);
                    // The address is built as city plus district, a space, then the suggestion
                    // key.
                    mSearchMessageModel.address=mSuggestionInfo.city+mSuggestionInfo.district+" "+mSuggestionInfo.key;
                    mSearchMessageModel.city=mSuggestionInfo.city;
                    mSearchMessageModel.isMeLocation=false;
                    if(mSuggestionInfo.pt!=null){
                        mSearchMessageModel.latitude=mSuggestionInfo.pt.latitude;
                        mSearchMessageModel.longitude=mSuggestionInfo.pt.longitude;
                    }
                    Log.e(TAG, "latitude=="+mSearchMessageModel.latitude+"...longitude=="+mSearchMessageModel.longitude+"..."+"=="+mSearchMessageModel.address);
                    // The suggestion is also saved as a history row with its coordinates stored as
                    // strings. When it is picked later from the GUESS history, it takes the branch
                    // with both coordinates and returns at once, without geocoding.
                    CityModel mCityModel=new CityModel();
                    mCityModel.city=mSuggestionInfo.city+mSuggestionInfo.district;
                    mCityModel.name=mSuggestionInfo.key;
                    mCityModel.cityName=mSuggestionInfo.city;
                    if(mSuggestionInfo.pt!=null){
                        mCityModel.latitude=""+mSuggestionInfo.pt.latitude;
                        mCityModel.longitude=""+mSuggestionInfo.pt.longitude;
                    }
                    mDbAction.saveHistory(mCityModel);
                    Intent intent = new Intent();
                    intent.putExtra("data_1", mSearchMessageModel);
                    setResult(HomeActivity.GET_ADDRESS, intent);
                    finish();
                }else if(judge==CITY||judge==GUESS){
                    CityModel mCityModel=(CityModel) mListView.getItemAtPosition(position);
                    // Guess and history rows use name as the address and cityName as the city.
                    // City-list rows use city for both.
                    if(judge==GUESS){
                        mSearchMessageModel.address = mCityModel.name;
                        mSearchMessageModel.city = mCityModel.cityName;
                    }else{
                        mSearchMessageModel.address = mCityModel.city;
                        mSearchMessageModel.city = mCityModel.city;
                    }
                    mSearchMessageModel.cityId = mCityModel.cityID;
                    // Only a row with both coordinates returns at once. Otherwise the city name is
                    // geocoded, and the geocode listener fills in the coordinates and finishes
                    // with the same result code GET_ADDRESS.
                    if (!TextUtils.isEmpty(mCityModel.longitude) && !TextUtils.isEmpty(mCityModel.latitude)) {
                        if(!TextUtils.isEmpty(mCityModel.longitude)){
                            mSearchMessageModel.longitude=Double.parseDouble(mCityModel.longitude);
                        }
                        if(!TextUtils.isEmpty(mCityModel.latitude)){
                            mSearchMessageModel.latitude=Double.parseDouble(mCityModel.latitude);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("data_1", mSearchMessageModel);
                        setResult(HomeActivity.GET_ADDRESS, intent);
                        finish();
                    }else{
                        // The city name is used as both the city and the address of the geocode
                        // query.
                        mGeocoder.geocode(new GeoCodeOption()
                                .city(mSearchMessageModel.city).address(mSearchMessageModel.city));
                    }
                }
                // In cityName mode every row tap also sends a statistics event.
                if(!TextUtils.isEmpty(cityName)){
                    StatService.onEvent(mContext, "change_address", "地图页切换目标地点", 1);
                }
            }
        });
    }

    // 联想搜索结果监听器
     private List<SuggestionResult.SuggestionInfo> baiduList=new ArrayList<SuggestionResult.SuggestionInfo>();
    OnGetSuggestionResultListener suggestionListener = new OnGetSuggestionResultListener() {
        @Override
        public void onGetSuggestionResult(SuggestionResult result) {
            // A null result, or one with no suggestion list, still posts BAIDU_DATA, and the list
            // shows an empty suggestion list.
            if (result == null
                    || result.getAllSuggestions() == null) {
                baiduList=new ArrayList<SuggestionResult.SuggestionInfo>();
                baiduCounts = new int[1];
                baiduCounts[0] = 1;
                handler.sendEmptyMessage(BAIDU_DATA);
                return;
            }
            Log.e(TAG, " onGetSuggestionResult getTotalPoiNum=="+ result.getAllSuggestions().size());
            baiduList=new ArrayList<SuggestionResult.SuggestionInfo>();
            for(int i=0;i<result.getAllSuggestions().size();i++){
                // Only suggestions with a point are kept.
                if(result.getAllSuggestions().get(i).pt!=null){
                    baiduList.add(result.getAllSuggestions().get(i));
                }
            }
            // baiduCounts always has one entry, matching the single section in baiduSections.
            baiduCounts[0] = baiduList.size();
            handler.sendEmptyMessage(BAIDU_DATA);
        }
    };
    OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // On a failed geocode a toast is shown and the screen stays open, so the user can pick
            // again.
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(mContext,"onGetGeoCodeResult未找到结果",Toast.LENGTH_LONG).show();
                return;
            }
            Log.e(TAG, " result.getLocation()=="+ result.getLocation().latitude);
            Log.e(TAG, "..." + "==" + result.getAddress());
            // The city and cityId set by the row click are kept; only the coordinates come from
            // the geocode result.
            mSearchMessageModel.isMeLocation=false;
            mSearchMessageModel.latitude = result.getLocation().latitude;
            mSearchMessageModel.longitude = result.getLocation().longitude;
            Intent intent = new Intent();
            intent.putExtra("data_1",mSearchMessageModel);
            setResult(HomeActivity.GET_ADDRESS, intent);
            finish();
        }
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            }
            Log.e(TAG, " 1getTotalPoiNum=="+ result.getPoiList().size());
            for(int i=0;i<result.getPoiList().size()-5;i++){
                Log.e(TAG, "onGetReverseGeoCodeResult..."+ "=="+result.getBusinessCircle());
                Log.e(TAG, "onGetReverseGeoCodeResult..."+ "=="+result.getAddress());
                Log.e(TAG, "onGetReverseGeoCodeResult..." + "=="+result.getPoiList().get(i).type + "..." + "=="+result.getPoiList().get(i).address+ "..."+ "=="+result.getPoiList().get(i).isPano);
                mPoiSearch.searchInCity((new PoiCitySearchOption()).city("").keyword(result.getAddress()).pageNum(10));
            }
        }
    };
    public OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult result) {
            Log.e(TAG, "....onGetPoiResult=="+result.error);
            if (result == null|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                return;
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {

                Log.e(TAG, "onGetPoiResult   1getTotalPoiNum=="+ result.getTotalPoiNum());
                Log.e(TAG, "onGetPoiResult   2getTotalPoiNum=="+ result.getAllPoi().size());

                for(int i=0;i<result.getAllPoi().size();i++){
                    Log.e(TAG, "..." + "=="+result.getAllPoi().get(i).address+ "..." + "=="+result.getAllPoi().get(i).type.name()+ "..."+ "=="+result.getAllPoi().get(i).isPano);
                    if(result.getAllPoi().get(i).isPano){
                        mPoiSearch.searchPoiDetail(new PoiDetailSearchOption().poiUid(result.getAllPoi().get(i).uid));
                        break;
                    }
                }
            }
        }
        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
            Log.e(TAG, "....onGetPoiDetailResult=="+result.error);
            if (result == null|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                return;
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                Log.e(TAG, "onGetPoiDetailResult   1TotalPoiNum=="+ result.getType());
                Log.e(TAG, "onGetPoiDetailResult   2TotalPoiNum=="+ result.getName());
            }
        }
    };
    /**
     * Created with the activity on the main thread, so every case runs there and can touch the
     * list view. Each case records the mode in judge and attaches its adapter, scroll listener and
     * pinned header.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY_CITY_FINISH:
                    judge=CITY;
                    // The first time, the indexer and adapter are built from the current mList and
                    // counts. Later messages reattach the existing adapter without rebuilding the
                    // indexer.
                    if (mAdapter == null) {
                        mIndexer = new MySectionIndexer(sections, counts);
                        mAdapter = new CityListAdapter(mList, mIndexer,getApplicationContext(),ChooseCityActivity2.this);
                        mListView.setAdapter(mAdapter);
                        mListView.setOnScrollListener(mAdapter);
                        mListView.setPinnedHeaderView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_list_group, mListView, false));
                    }else {
                        if (mAdapter != null) {
                            mListView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case COPY_DB_SUCCESS:
                    // Starts the background sort, which posts QUERY_CITY_FINISH when it is done.
                    requestData();
                    break;
                case BAIDU_DATA:
                    judge=BAIDU;
                    if (mBaiduAdapter == null) {
                        mBaiduIndexer = new MySectionIndexer(baiduSections, baiduCounts);
                        mBaiduAdapter = new CityListAdapter(baiduList, mBaiduIndexer,getApplicationContext(),BAIDU,ChooseCityActivity2.this);
                        mListView.setAdapter(mBaiduAdapter);
                        mListView.setOnScrollListener(mBaiduAdapter);
                        mListView.setPinnedHeaderView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_list_group, mListView, false));
                    }else {
                        if (mBaiduAdapter != null) {
                            // On later messages the existing indexer and adapter take the new
                            // sections, counts and rows before they are reattached.
                            mBaiduIndexer.setData(baiduSections,baiduCounts);
                            mBaiduAdapter.setData(baiduList,mBaiduIndexer);
                            mListView.setAdapter(mBaiduAdapter);
                            mBaiduAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case GUESS_DATA:
                    judge=GUESS;
                    if (mGuessAdapter == null) {
                        mGuessIndexer = new MySectionIndexer(guessSections, guessCounts);
                        // The guess adapter also receives guessSections, which may hold one title
                        // or two.
                        mGuessAdapter = new CityListAdapter(guessList, mGuessIndexer,getApplicationContext(),GUESS,guessSections,ChooseCityActivity2.this);
                        mListView.setAdapter(mGuessAdapter);
                        mListView.setOnScrollListener(mGuessAdapter);
                        mListView.setPinnedHeaderView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_list_group, mListView, false));
                    }else {
                        if (mGuessAdapter != null) {
                            // guessSections and guessCounts were replaced together in onSuccess,
                            // so the indexer gets arrays of the same length.
                            mGuessIndexer.setData(guessSections,guessCounts);
                            mGuessAdapter.setData(guessList,mGuessIndexer,"");
                            mListView.setAdapter(mGuessAdapter);
                            mGuessAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:break;
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放检索模块
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();
        mGeocoder.destroy();
    }
    /**
     * Orders cities by sort key using String.compareTo, which is case-sensitive and character by
     * character. It is applied only to the non-hot cities.
     */
    public class MyComparator implements Comparator<CityModel> {
        @Override
        public int compare(CityModel c1, CityModel c2) {
            return c1.getSortKey().compareTo(c2.getSortKey());
        }
    }
}
