/*
 * A list view that snaps a collapsible header fully open or fully closed and reports how much of
 * that header still shows. In the two-argument constructor a scroll listener is registered that
 * recomputes the scrolled distance on every scroll, stores the remaining header height in
 * changeHeight and passes it to mOrderListInterface. When scrolling stops inside the header, that
 * listener posts a smooth scroll to the nearer edge. onTouchEvent adds fling velocity on release
 * to pick a direction, and does not consume touches that land inside the visible header.
 * setHeadViewheight must be called first, since every threshold derives from the header height.
 */
package com.evtelio.zbooking.ui.home.HotelDetailView;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.AbsListView;

import com.evtelio.zbooking.selfView.OrderView;

import net.nova123.lib.ui.pulltorefresh.XListView;

public class HotelDetailListView extends XListView {

	/**
	 * 已记录的ListView中的Y坐标
	 */
	private int mScrolledYList = 0;
	/**
	 * Y of the last ACTION_DOWN, compared on ACTION_UP so that moves of 5 px or less are treated
	 * as taps.
	 */
	private int oldY;
	/**
	 * Obtained lazily on the first event of a gesture and recycled on ACTION_UP, so each gesture
	 * is measured with a fresh tracker.
	 */
	private VelocityTracker velocityTracker;
	/**
	 * Visible header height in pixels, which is the distance a scroll must cover to hide the
	 * header; 0 once the list is scrolled past the header.
	 */
	private int changeHeight;
	private int titleBarHi;
	private int headViewheight;

	public int getHeadViewheight() {
		return headViewheight;
	}

	/**
	 * 设置头部View高度和标题栏高度
	 * 
	 * @param headViewheight
	 * @param titleBarHi
	 */
	public void setHeadViewheight(int headViewheight, int titleBarHi) {
		this.headViewheight = headViewheight;
		this.titleBarHi = titleBarHi;
		// Starts fully expanded, so changeHeight equals the header height until the first scroll
		// callback.
		this.changeHeight = headViewheight;
	}

	public HotelDetailListView(Context context) {
		super(context);
	}

	public HotelDetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setmXListViewScrollListener(new XListViewScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mScrolledYList = calculateScrollYList();
					// Example: header 300 and scrolled 100 gives changeHeight = 200 minus the
					// divider height.
					changeHeight = getHeadViewheight() - mScrolledYList
							- OrderView.LISTVIEW_DIVIDER_HEIGHT;
					// Snaps only when the scroll stopped inside the header; beyond it the list
					// stays where it is.
					if (Math.abs(mScrolledYList) < getHeadViewheight()) {
						if (Math.abs(mScrolledYList) < getHeadViewheight() / 2) {
							// Posting delays the smooth scroll until this scroll-state callback
							// has returned.
							Handler handler = new Handler();
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Less than half scrolled, so reveal the header again: with
									// header 300 and scrolled 100 this scrolls by -(100 +
									// divider).
									smoothScrollBy(
											-(getHeadViewheight() - changeHeight),
											1000);
								}
							});
						} else {
							Handler handler = new Handler();
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Half or more scrolled, so finish hiding the header by the
									// remaining changeHeight.
									smoothScrollBy(changeHeight, 1000);
								}
							});
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mScrolledYList = calculateScrollYList();
				Log.e("...", "Math.abs(mScrolledYList)==" + Math.abs(mScrolledYList)
						+ "...==" + getHeadViewheight());
				if (Math.abs(mScrolledYList) < getHeadViewheight()) {
					changeHeight = getHeadViewheight() - mScrolledYList
							- OrderView.LISTVIEW_DIVIDER_HEIGHT;
				} else {
					changeHeight = 0;
				}
				// Reports only when a listener is set and at least one row is laid out.
				if (mOrderListInterface != null) {
					View firstVisibleItemView = HotelDetailListView.this
							.getChildAt(0);
					if (firstVisibleItemView != null) {
						mOrderListInterface.setHotHeight(changeHeight);
					}
				}
			}
		});
	}

	public HotelDetailListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 判断坐标是否落在view的范围内
	 */
	public boolean isViewUnder(View view, int x, int y) {
		// Uses the view's bounds in its parent's coordinates; right and bottom edges are
		// exclusive.
		if (view == null) {
			return false;
		} else {
			return x >= view.getLeft() && x < view.getRight()
					&& y >= view.getTop() && y < view.getBottom();
		}
	}

	/**
	 * 判断相对本View的坐标是否落在view在屏幕上的范围内
	 */
	private boolean isViewHit(View view, int mX, int mY) {
		// view在屏幕的位置
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int left = location[0];
		int top = location[1];
		int right = left + view.getWidth();
		int bottom = top + view.getHeight();
		// 转换为屏幕坐标
		int[] location1 = new int[2];
		this.getLocationOnScreen(location1);
		// Shifts the point from this view's coordinates to screen coordinates, so it can be
		// compared with the view's on-screen rectangle.
		mX += location1[0];
		mY += location1[1];
		return mX >= left && mX < right && mY >= top && mY < bottom;
	}

	/**
	 * 抬起时根据滑动速度和头部剩余高度决定展开或收起头部
	 * 触摸点落在头部区域内时不处理事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			oldY = (int) ev.getY();
		}

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Units of 1000 give velocity in pixels per second; a negative Y velocity means the
			// finger moved up.
			velocityTracker.computeCurrentVelocity(1000);
			// 滑动距离要大于某个值
			if (Math.abs(oldY - y) <= 5 || Math.abs(changeHeight) <= 0) {
				// A small move, or a header that is already hidden (changeHeight 0), gets normal
				// list handling with no snapping.
				return super.onTouchEvent(ev);
			}
			// Four cases: half or less showing with a slow fling hides it, more than half showing
			// with a fast upward fling hides it, more than half with a slow fling expands it, and
			// less than half with a fast downward fling expands it. Example: header 300,
			// changeHeight 100 and velocity 3000 give a scroll by -200.
			if (getHeadViewheight() / 2 >= changeHeight
					&& velocityTracker.getYVelocity() >= -2500
					&& velocityTracker.getYVelocity() < 2500) {

				smoothScrollBy(changeHeight, 1000);
			} else if (getHeadViewheight() / 2 < changeHeight
					&& velocityTracker.getYVelocity() <= -2500) {

				smoothScrollBy(changeHeight, 1000);
			} else if (getHeadViewheight() / 2 < changeHeight
					&& velocityTracker.getYVelocity() >= -2500
					&& velocityTracker.getYVelocity() < 2500) {

				smoothScrollBy(-(getHeadViewheight() - changeHeight), 1000);
			} else if (getHeadViewheight() / 2 > changeHeight
					&& velocityTracker.getYVelocity() >= 2500) {

				smoothScrollBy(-(getHeadViewheight() - changeHeight), 1000);
			}
			velocityTracker.recycle();
			// Cleared so that the next ACTION_DOWN obtains a new tracker.
			velocityTracker = null;
		}

		// Runs for every action: touches whose y lies within the visible header height are not
		// consumed.
		if (y <= changeHeight) {
			return false;
		} else {
			return super.onTouchEvent(ev);
		}
	}

	/**
	 * 计算目前已滑动的Y距离
	 */
	private int calculateScrollYList() {
		// Treats every earlier row as having the first visible row's height. Example: first
		// visible position 3, row height 100, top -40 and header 300 give 300 + 200 + 40 = 540. At
		// first visible position 0 the result can be negative.
		int height = 0;
		View firstVisibleItemView = this.getChildAt(0);
		if (firstVisibleItemView != null) {
			int position = this.getFirstVisiblePosition()-1;
			Log.e("...","firstVisiblePosition=="+position);
			if (position >= 1) {
				height += getHeadViewheight();
			}
			// 第一个子view的top为负数，即已滑出屏幕的部分
			height += (position) * firstVisibleItemView.getHeight()
					+ -firstVisibleItemView.getTop();
		}
		return height;
	}

	/**
	 * Receives changeHeight on each scroll while rows are laid out.
	 */
	public OrderListInterface mOrderListInterface;

	public void setmOrderListInterface(OrderListInterface mOrderListInterface) {
		this.mOrderListInterface = mOrderListInterface;
	}

	public interface OrderListInterface {
		void setHotHeight(int height);
	}
}
