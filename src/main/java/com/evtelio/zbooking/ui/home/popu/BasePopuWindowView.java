/*
 * Base for popups that span the full width and are shown at the bottom of an activity's window.
 * Subclasses set activity and contentView before showPop, through initView or setContentView. The
 * PopupWindow is built on the first show with the height of the activity's content frame, and
 * later shows only refresh that height. Dismissal by any route calls onMyDismiss, which subclasses
 * override for cleanup.
 */
package com.evtelio.zbooking.ui.home.popu;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.evtelio.zbooking.R;

import java.lang.reflect.Field;

public abstract class BasePopuWindowView {

	protected FragmentActivity activity;
	protected PopupWindow popupWindow;
	protected View contentView;
	/**
	 * Set true by showPop and set false only by dismiss(). isShowing() asks the window itself
	 * instead.
	 */
	private boolean isShow = false;
	private int animoStyle = R.style.popwin_anim_style;

	public void showPop() {
		ViewGroup view = (ViewGroup) activity.getWindow().getDecorView();
		final FrameLayout sView = (FrameLayout) view.findViewById(android.R.id.content);
		if (popupWindow == null) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				activity.getResources().getDimensionPixelSize(x);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Takes the content frame's current height, so the activity must already be laid out,
			// or the height will be 0.
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, sView.getHeight());
			// Together these let a tap outside dismiss the popup and let key events reach
			// contentView.
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setAnimationStyle(animoStyle);
			contentView.setFocusable(true);
			contentView.setFocusableInTouchMode(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					onMyDismiss();
				}
			});
		} else {
			// Reuses the existing window and refreshes only its height, because the content frame
			// may have been resized.
			popupWindow.setHeight(sView.getHeight());
		}
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		isShow = true;
	}

	public void onMyDismiss() {

	}

	public abstract void initView();

	public void setContentView(int res) {
		contentView = View.inflate(activity, res, null);
	}

	public View findViewById(int id) {
		return contentView.findViewById(id);
	}

	/**
	 * @param full
	 *            是否全屏
	 */
	public void full(boolean full) {
		if (full) {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			// Sets or clears only the fullscreen bit and leaves the other window flags as they
			// were.
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			activity.getWindow().setAttributes(lp);

		} else {
			WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().setAttributes(attr);
		}
	}

	public boolean isShowing() {
		if (popupWindow != null)
			return popupWindow.isShowing();
		return false;
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			isShow = false;
		}
	}

	public void setAnimoStyle(int animoStyle) {
		this.animoStyle = animoStyle;
	}

	public boolean isShow() {
		return isShow;
	}

}
