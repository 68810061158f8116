/*
 * Sets up app-wide services and shared state. onCreate publishes the instance and context
 * statically, starts the Baidu map SDK, builds a location client, configures Universal Image
 * Loader and picks the request host. Callers get a location in one of two ways: through the single
 * LocationInterface set with setLocationInterface, or by queuing a BDLocationListener with
 * getAsyncLocation. MyLocationListenner hands each fix to both, then empties the queue and stops
 * the client, so every further fix needs another start. publicMap is an untyped key-value store
 * shared by any code that reaches this instance, and it exists only after onCreate has run.
 */
package com.evtelio.zbooking.application;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.evtelio.zbooking.http.RequestUrl;
import com.evtelio.zbooking.utils.SharePreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {

	private final static String TAG = "MyApplication";
	/**
	 * Set in onCreate and returned by getINSTANCE.
	 */
	private static MyApplication INSTANCE;
	public static Context mContext;

	private LocationClient mLocationClient = null;
	private BDLocationListener myListener;
	private LocationInterface mLocationInterface;
	private List<BDLocationListener> listenerList;

	public static final String ROOMINFOS = "roomList";
	
   /**
    * Created in onCreate, so putObject, getObjectByKey and removeObj throw NullPointerException if
    * called before it. Entries stay until removed, and a put with an existing key replaces the old
    * value.
    */
   private Map publicMap;
   
   public void putObject(String key,Object obj){
       publicMap.put(key, obj);
   }
   public Object getObjectByKey(String key){
       return publicMap.get(key);
   }
   public void removeObj(String key){
       publicMap.remove(key);
   }

	@Override
	public void onCreate() {
		super.onCreate();
		INSTANCE = this;
		publicMap = new HashMap();
		SDKInitializer.initialize(getApplicationContext());
		mContext = this;
		// The queue must exist before getAsyncLocation adds to it or the registered listener
		// iterates it.
		listenerList = new ArrayList<BDLocationListener>();
		initLocation();
		initImageLoad();
		initCheckVersion();
		String service = SharePreferenceUtils.getINSTANCE().getStringValue("service");
		// The stored "service" host is used when there is one; the fixed host is the fallback.
		RequestUrl.HOST_NAME = TextUtils.isEmpty(service) ? "https://service.travelbooking.example/api/" : service;
	}
	
	private void initCheckVersion(){
	}

	public static MyApplication getINSTANCE() {

		if (INSTANCE == null) {

			INSTANCE = new MyApplication();
		}
		return INSTANCE;
	}

	/**
	 * 初始化定位SDK
	 */
	private void initLocation() {
		// 定位初始化	
		myListener = new MyLocationListenner();
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		// setLocOption is called only here, so GPS is always requested for this client.
		setLocOption(true);
	}

	/**
	 * 设置定位参数
	 * 
	 * @param isGps
	 */
	private void setLocOption(boolean isGps) {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(isGps);// 是否打开GPS
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
		option.setScanSpan(0);// 设置发起定位请求的间隔
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}

	/**
	 * 开启定位
	 */
	public void startLocation() {
		// requestLocation asks for a fix straight after starting; getAsyncLocation calls only
		// start.
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	/**
	 * The listener is queued, not kept: it receives the next fix once and is then dropped. Adding
	 * the same listener twice gets it called twice for that fix.
	 */
	public void getAsyncLocation(BDLocationListener mListener) {
		listenerList.add(mListener);
		mLocationClient.start();
	}

	private void initImageLoad() {
		File cacheDir;
		// On mounted external storage, images are cached in a zbooking/icon folder under its root,
		// which is created if missing. Otherwise the library's app cache directory is used.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory()
					+ "/zbooking/icon");
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		} else {
			cacheDir = StorageUtils.getCacheDirectory(this);
		}
		// The memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes. Downloads time out
		// after 5,000 ms to connect and 30,000 ms to read. LIFO order serves the most recently
		// requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.memoryCacheExtraOptions(480, 800)
				// 线程池大小
				.threadPoolSize(3)
				// 设置线程优先级
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				// 内存缓存，基于使用率
				.memoryCache(
						new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024) // 设置缓存区大小
				// 将保存的时候的URI名称用MD5 加密
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100) // 缓存的文件数量
				.discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(this, 5 * 1000, 30 * 1000)) // 连接超时，读取超时
				.writeDebugLogs()
				.build();
		// Any ImageLoader use elsewhere in the app relies on this init having run.
		ImageLoader.getInstance().init(config);
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (mLocationInterface != null) {
				mLocationInterface.getLocation(location);
			}
			for (BDLocationListener mListener : listenerList) {
				mListener.onReceiveLocation(location);
			}
			// Clearing the queue here is what makes each queued listener one-shot.
			listenerList.clear();
			// Stopping here means the next startLocation or getAsyncLocation begins a fresh
			// request.
			mLocationClient.stop();
		}

	}

	/**
	 * A single slot: setLocationInterface replaces any earlier callback, and passing null turns it
	 * off. Unlike queued listeners, it stays set across fixes.
	 */
	public interface LocationInterface {
		void getLocation(BDLocation location);
	}

	public void setLocationInterface(LocationInterface mLocationInterface) {
		this.mLocationInterface = mLocationInterface;
	}

}
