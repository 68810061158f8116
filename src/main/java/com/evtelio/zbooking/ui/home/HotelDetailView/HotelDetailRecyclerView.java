package com.evtelio.zbooking.ui.home.HotelDetailView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 详情列表：列表上方透明区域（头部之上）的触摸不处理，交给下面的地图或翻页。
 * The same pass-through as HotelDetailListView, for a RecyclerView: a gesture that starts at or
 * above headViewheight is not consumed, unless setIsScroll(true) says the touches are a drag
 * forwarded from the title.
 */
public class HotelDetailRecyclerView extends RecyclerView {

	/**
	 * 头部之上透明区域的高度（即头部顶边在列表中的y坐标）
	 */
	private int headViewheight;
	/**
	 * False until the title drag turns it on.
	 */
	private boolean isScroll = false;

	public HotelDetailRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getHeadViewheight() {
		return headViewheight;
	}

	public void setHeadViewheight(int headViewheight) {
		this.headViewheight = headViewheight;
	}

	/**
	 * true while the title forwards its drag to this list, so those touches are handled wherever
	 * they land.
	 */
	public void setIsScroll(boolean isScroll) {
		this.isScroll = isScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Only the down decides: once this view has refused it, the rest of the gesture goes to
		// the view that took it.
		if (e.getAction() == MotionEvent.ACTION_DOWN && !isScroll && e.getY() <= headViewheight) {
			// Refusing the down lets the parent offer it to views behind this one. With
			// headViewheight 400, a down at y 400 is refused (<=) and one at y 401 is handled;
			// with the default 0 only y ≤ 0 is refused.
			return false;
		}
		return super.onTouchEvent(e);
	}
}
