/*
 * Reads a string meta-data value declared under this app's application element in its manifest.
 */
package com.evtelio.zbooking.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 推送相关工具
 */
public class Utils {

	/**
	 * 读取 AndroidManifest.xml 中 application 下的 meta-data 值（如百度推送的 api_key），没有时返回 null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Null when the application has no meta-data at all; Bundle.getString also returns
			// null when the key is absent or holds another type.
			return ai.metaData == null ? null : ai.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
