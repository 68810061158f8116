// Stands in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor: the image of a marker.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDescriptor {

	private Bitmap mBitmap;
	/** 资源图片，第一次绘制时才解码 */
	private final int mResId;
	private boolean mRecycled;

	BitmapDescriptor(Bitmap bitmap, int resId) {
		mBitmap = bitmap;
		mResId = resId;
	}

	/** The image, decoded from its resource on first use; null once recycled. */
	Bitmap getBitmap(Context context) {
		if (mRecycled) {
			return null;
		}
		if (mBitmap == null && mResId != 0 && context != null) {
			mBitmap = BitmapFactory.decodeResource(context.getResources(), mResId);
		}
		return mBitmap;
	}

	public void recycle() {
		// Only a bitmap decoded here is recycled; one handed in by the app stays the app's.
		if (mBitmap != null && mResId != 0) {
			mBitmap.recycle();
		}
		mBitmap = null;
		mRecycled = true;
	}
}
