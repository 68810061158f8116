/*
 * Enables StrictMode in debug builds only, logging every detected violation; the thread policy
 * covers only the calling thread, so it must run on the main thread to watch that thread.
 */
package com.evtelio.zbooking.application;

import android.os.StrictMode;

import com.evtelio.zbooking.BuildConfig;

/**
 * 开发期配置
 */
public class AppConfig {

	/**
	 * 调试版打开 StrictMode（主线程磁盘/网络访问、泄漏等写日志）；发布版不做任何事
	 */
	public static void setDeveloperMode() {
		if (!BuildConfig.DEBUG) {
			return;
		}
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
	}
}
