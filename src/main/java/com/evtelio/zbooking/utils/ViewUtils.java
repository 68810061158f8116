/*
 * Converts between dp and pixels, reads the status bar height in two ways, and builds dimming
 * overlays for popup windows. Each overlay helper creates a plain View, adds it hidden to the
 * activity's content view and returns it, so the caller shows and hides it along with the popup.
 * When a popup is passed in, a tap on the overlay dismisses that popup; without one, the overlay
 * only absorbs taps. Each call adds a new child view, so repeated calls stack overlays.
 */
package com.evtelio.zbooking.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evtelio.zbooking.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ViewUtils {
	  /** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     */  
    public static int dipTopx(Context context, float dpValue){  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before the cast rounds to nearest for positive values: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);  
    }  
  
    /** 
     * 根据手机的分辨率从  px(像素) 的单位 转成为 dp 
     */  
    public static int pxTodip(Context context, float pxValue){  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Same rounding in reverse: 28 px at density 2.75 gives 10.18 + 0.5, which casts to 10 dp.
        return (int) (pxValue / scale + 0.5f);  
    }  
	/** 当前时间*/
	public static final String getTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.CHINA);
		return sdf.format(new Date());
	}
	
	/**获取状态栏高度*/
	public static final int getTopViewHeight(Activity activity) {
		// 获得当前窗体的可见区域
		Rect frame = new Rect();
		// The top of the visible display frame sits just below the status bar, so its y offset is
		// taken as the bar height.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// 状态栏高度
		return frame.top;
	}
	
	/**通过反射获取状态栏高度*/
	public static final int getTopViewHeight2(Activity activity) {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, sbar = 0;
		try {
			// Reads the platform's internal dimension resource id by reflection; any failure is
			// printed and the method returns 0.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			// The field holds a resource id, not a pixel size, so it is resolved through the
			// activity's resources to get pixels.
			x = Integer.parseInt(field.get(obj).toString());
			sbar = activity.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return sbar;
	}

	public static final View getGrayView(final Activity activity, final PopupWindow window) {
		ViewGroup mParentView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		View grayLayView = new View(activity);
		grayLayView.setBackgroundColor(activity.getResources().getColor(R.color.black_6));
		// WRAP_CONTENT sizing gives this overlay no size of its own, unlike the MATCH_PARENT
		// overlays below that cover the whole content area.
		ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		grayLayView.setLayoutParams(param);
		grayLayView.setClickable(true);
		grayLayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		// The overlay starts hidden; the caller makes it visible when the popup opens, and the
		// popup's dismiss does not hide it here.
		grayLayView.setVisibility(View.GONE);
		mParentView.addView(grayLayView);
		return grayLayView;
	}
	public static final View getGrayView2(final Activity activity, final PopupWindow window) {
		ViewGroup mParentView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		View grayLayView = new View(activity);
		// Differs from getGrayView only in its colour resource and its full-size MATCH_PARENT
		// layout.
		grayLayView.setBackgroundColor(activity.getResources().getColor(R.color.grey_lay));
		ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		grayLayView.setLayoutParams(param);
		grayLayView.setClickable(true);
		grayLayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		grayLayView.setVisibility(View.GONE);
		mParentView.addView(grayLayView);
		return grayLayView;
	}
	
	public static final View getGrayView(final Activity activity){
		ViewGroup mParentView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		View grayLayView = new View(activity);
		ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		grayLayView.setLayoutParams(param);
		// With no click listener, being clickable makes this overlay consume taps while visible,
		// so views under it get no touches.
		grayLayView.setClickable(true);
		grayLayView.setVisibility(View.GONE);
		mParentView.addView(grayLayView);
		return grayLayView;
	}
	
}
