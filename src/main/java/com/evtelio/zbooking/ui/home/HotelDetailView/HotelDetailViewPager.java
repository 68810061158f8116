/*
 * Leaves a down in the band above the current page's header unhandled at pager level, so it
 * reaches the map beneath. The caller keeps the band height current through setHeadViewheight.
 */
package com.evtelio.zbooking.ui.home.HotelDetailView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 地图上方的酒店详情翻页：当前页头部之上的触摸不处理，落到下面的地图上。
 * A gesture starting at or above headViewheight (the current page's header top) is neither
 * intercepted nor consumed here; the page's own views still get it first.
 */
public class HotelDetailViewPager extends ViewPager {

	private int headViewheight;

	public HotelDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeadViewheight(int headViewheight) {
		this.headViewheight = headViewheight;
	}

	private boolean isAboveHead(MotionEvent ev) {
		// Only the down is tested, with <=, so a down exactly on the header's top edge also
		// passes. Until the height is set it is 0, and only y ≤ 0 passes.
		return ev.getAction() == MotionEvent.ACTION_DOWN && ev.getY() <= headViewheight;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isAboveHead(ev)) {
			// Not intercepting still lets the page's own children see the down; if none takes it,
			// onTouchEvent below refuses it too.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isAboveHead(ev)) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
