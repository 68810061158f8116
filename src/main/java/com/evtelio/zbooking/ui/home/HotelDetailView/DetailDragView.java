/*
 * Stacks a header view over a full-size HotelDetailRecyclerView and moves the header up as the
 * list scrolls. The first onMeasure computes the header's resting top, mTop. It hands that value
 * to the recycler as its head height, adds an item decoration that pushes item 0 down to leave
 * room for the header, and adds a scroll listener. The listener keeps a running scroll total in
 * mScrolledY. It translates the header, fades tempView in favor mode, and reports each position to
 * the DragViewScroll delegate. Touches on the title area are forwarded to the recycler, and the
 * layout values are saved and restored through a Bundle.
 */
package com.evtelio.zbooking.ui.home.HotelDetailView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.apkfuns.logutils.LogUtils;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.utils.ViewUtils;

public class DetailDragView extends ViewGroup {

	private HotelDetailRecyclerView recyclerView;
	private View headView, titleView, tempView;
	/**
	 * Y position at which the header is laid out. It is computed once in onMeasure or restored
	 * from saved state.
	 */
	private int mTop;
	protected int mHeightHeader;

	private OnScrollListenerStikky mOnScrollerListenerStikky;
	private RecyclerView.ItemDecoration mItemDecoration;
	/**
	 * Running vertical scroll total. Integer.MIN_VALUE marks it as unknown until the next
	 * onScrolled recalculates it.
	 */
	private int mScrolledY;
	private DragViewScroll delegateOnScroll;
	private RelativeLayout distanceLayout;
	/**
	 * Gates the one-time setup in onMeasure. It is saved and restored so that a restored view does
	 * not redo that setup.
	 */
	private boolean isAddHead = false;
	private static String INSTANCE_STATE = "INSTANCE_STATE",
			MTOP = "mTop", HEIGHTHEADER = "mHeightHeader",
			ISADDHEAD = "isAddHead", SCROLLEY = "mScrolledY";
	private boolean favor = false;

	public DetailDragView(Context context) {
		super(context);
	}

	public DetailDragView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetailDragView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		recyclerView = (HotelDetailRecyclerView) this
				.findViewById(R.id.recyclerview);
		headView = this.findViewById(R.id.header);
		distanceLayout = (RelativeLayout) findViewById(R.id.rl_distance);

		titleView = headView.findViewById(R.id.ll_titlebg);
		tempView = this.findViewById(R.id.rl_headtmp);

		// A press counts as a tap when the x and y movement between down and up totals under 40
		// px. Each move event adds 2.3 to both stored start coordinates, so a still finger with 9
		// move events drifts 41.4 in total and stops counting as a tap.
		titleView.setOnTouchListener(new OnTouchListener() {
			float preX = 0f;
			float preY = 0f, lastMoveY = 0;
			boolean isBottom = true;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					preX = event.getX();
					preY = event.getY();
					recyclerView.setIsScroll(true);
					break;
				case MotionEvent.ACTION_UP:
					recyclerView.setIsScroll(false);
					if (Math.abs(preX - event.getX())
							+ Math.abs(preY - event.getY()) < 40f) {
						titleView.callOnClick();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					preX += 2.3;
					preY += 2.3;
					if (lastMoveY < event.getY())
						isBottom = true;
					else
						isBottom = false;
					lastMoveY = event.getY();
					break;

				default:
					break;
				}

				// The forwarded copy has y moved down by the recycler's head height. The recycler
				// receives the copy instead of the original, and if it throws, the touch is still
				// reported as consumed.
				float ey = event.getY() + recyclerView.getHeadViewheight();
				MotionEvent event2 = MotionEvent.obtain(event.getDownTime(),
						event.getEventTime(), event.getAction(), event.getX(),
						ey, event.getMetaState());
				boolean isScroll=true;
				try{
					isScroll=recyclerView.onTouchEvent(event2);
				}catch(Exception e){
					e.printStackTrace();
				}
				return isScroll;
			}
		});
		super.onFinishInflate();
	}

	/**
	 * Converts local x and y to screen coordinates using this view's screen origin, then tests
	 * them against the view's screen bounds, with the right and bottom edges excluded.
	 */
	private boolean isViewHit(View view, int x, int y) {
		int[] viewLocation = new int[2];
		view.getLocationOnScreen(viewLocation);
		int[] parentLocation = new int[2];
		this.getLocationOnScreen(parentLocation);
		int screenX = parentLocation[0] + x;
		int screenY = parentLocation[1] + y;
		return screenX >= viewLocation[0]
				&& screenX < viewLocation[0] + view.getWidth()
				&& screenY >= viewLocation[1]
				&& screenY < viewLocation[1] + view.getHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured first so that headView's measured height is known when mTop is
		// computed below.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(
				resolveSizeAndState(width, widthMeasureSpec, 0),
				resolveSizeAndState(height, heightMeasureSpec, 0));
		if (!isAddHead) {
			// Example: a height of 1920 px, a header of 600 px and 50 dp at density 3 (150 px)
			// give mTop = 1920 - 600 - 150 = 1170.
			mTop = height
					- headView.getMeasuredHeight()
					- ViewUtils.dipTopx(getContext(),
							50);
			mHeightHeader = mTop;
			recyclerView.setHeadViewheight(mHeightHeader);
			setupItemDecorator();
			setupOnScrollListener();
			if (delegateOnScroll != null) {
				delegateOnScroll.scroll(mScrolledY, mTop);
			}
			isAddHead = true;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The header is laid out at its resting mTop, and scrolling moves it only through
		// setTranslationY. The recycler fills the whole view.
		headView.layout(0, mTop, r - l, mTop + headView.getMeasuredHeight());
		recyclerView.layout(0, 0, r - l, b - t);
	}

	public interface DragViewScroll {

		void scroll(int y, int tranY);
	}

	/**
	 * Dropping mHeightHeader to 0 shrinks item 0's offset to just the header height.
	 * clearOnScrollListeners removes every scroll listener on the recycler, so the header stops
	 * following the list.
	 */
	public void cluearHei() {
		mHeightHeader = 0;
		setupItemDecorator();
		recyclerView.clearOnScrollListeners();
	}

	private void setupItemDecorator() {
		RecyclerView.LayoutManager layoutManager = recyclerView
				.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager) {
			LinearLayoutManager llm = ((LinearLayoutManager) layoutManager);
			int orientation = llm.getOrientation();

			switch (orientation) {
			case LinearLayoutManager.VERTICAL:
				// Dropping the old decoration keeps its offset from being added twice.
				if (mItemDecoration != null) {
					recyclerView.removeItemDecoration(mItemDecoration);
				}
				mItemDecoration = new RecyclerView.ItemDecoration() {
					@Override
					public void getItemOffsets(Rect outRect, View view,
							RecyclerView parent, RecyclerView.State state) {
						super.getItemOffsets(outRect, view, parent, state);
						// Only adapter position 0 gets the offset, which leaves a gap of
						// mHeightHeader plus the header height above the list for the header to
						// sit in.
						if (parent.getChildAdapterPosition(view) == 0) {
							outRect.top = mHeightHeader
									+ headView.getMeasuredHeight();
						}

					}
				};
				recyclerView.addItemDecoration(mItemDecoration);
				break;
			// Horizontal lists throw, and layout managers other than LinearLayoutManager get no
			// decoration at all.
			case LinearLayoutManager.HORIZONTAL:
				throw new IllegalStateException(
						"Horizontal LinearLayoutManager not supported");
			}
		}
	}

	public void setFavor(boolean favor) {
		this.favor = favor;
	}

	private int getDistanceHeight() {
		int headPx = distanceLayout.getHeight();
		// Outside favor mode, a 2.5 dp gap is added to the distance layout's current height.
		int emptyPx = favor ? 0 : ViewUtils
				.dipTopx(getContext(), 2.5f);
		return headPx + emptyPx;
	}

	private int calculateScrollRecyclerView() {
		View firstChild = recyclerView.getChildAt(0);
		int positionFirstItem = recyclerView
				.getChildAdapterPosition(firstChild);

		int heightDecorator = 0;
		// Once item 0 is no longer the first child on screen, the decorated gap height is added to
		// the recycler's own scroll offset.
		if (positionFirstItem != 0) {
			heightDecorator = mHeightHeader + getDistanceHeight();
		}
		int heightsPx = recyclerView.computeVerticalScrollOffset();
		return heightDecorator + heightsPx;
	}

	private void setupOnScrollListener() {
		if (mOnScrollerListenerStikky != null) {
			recyclerView.removeOnScrollListener(mOnScrollerListenerStikky);
		}
		// Resetting to the sentinel makes the next onScrolled recalculate the total from the
		// recycler instead of adding dy to an old value.
		mScrolledY = Integer.MIN_VALUE;
		mOnScrollerListenerStikky = new OnScrollListenerStikky();
		recyclerView.addOnScrollListener(mOnScrollerListenerStikky);
	}

	private class OnScrollListenerStikky extends RecyclerView.OnScrollListener {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			if (mScrolledY == Integer.MIN_VALUE) {
				mScrolledY = calculateScrollRecyclerView();
			} else {
				mScrolledY += dy;
			}
			// Example: mHeightHeader 1170 and a distance height of 150 give distanceH 1320. A
			// scroll of 1400 pins the header at -1320, makes tempView opaque white, and reports a
			// translation of 0. A scroll of 500 reports 1170 - 500 + 150 = 820.
			int distanceH = mHeightHeader + getDistanceHeight();

			if (Math.abs(mScrolledY) >= distanceH) {// 滚动超过高度了；

				if (delegateOnScroll != null) {
					delegateOnScroll.scroll(mScrolledY, 0);
				}

				headView.setTranslationY(-distanceH);
				tempView.setBackgroundColor(Color.argb(255, 255, 255, 255));

			} else {// 小于；

				int shouldTrY = mHeightHeader - mScrolledY
						+ getDistanceHeight();
				if (delegateOnScroll != null) {
					delegateOnScroll.scroll(mScrolledY, shouldTrY);
				}

				// 处理背景颜色透明度
				if (favor) {
					// The alpha stays at or below 0 until the scroll ratio reaches 240/255, then
					// climbs to 255. For example, a ratio of 0.98 gives 249.9, then (15 - 5.1) /
					// 15 * 255 = 168.3, which becomes alpha 168.
					float alpha = 255f * ((float) mScrolledY / distanceH);

					alpha = (15 - (255 - alpha)) / 15 * 255;
					if (alpha > 0) {
						tempView.setBackgroundColor(Color.argb((int) (alpha),
								255, 255, 255));
					} else {
						tempView.setBackgroundColor(Color.argb(0, 255, 255,
								255));
					}
				}
				// Below the threshold, the header moves up by exactly the scrolled amount.
				headView.setTranslationY(-mScrolledY);
			}

		}
	}

	public int getmScrolledY() {
		return mScrolledY;
	}

	public void setDelegateOnScroll(DragViewScroll delegateOnScroll) {
		this.delegateOnScroll = delegateOnScroll;
	}

	@Override
	protected Parcelable onSaveInstanceState() {

		// The super state is wrapped in the Bundle beside this view's fields, and restore unwraps
		// it under the same key.
		Bundle bundle = new Bundle();
		bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());
		bundle.putInt(MTOP, mTop);
		bundle.putInt(HEIGHTHEADER, mHeightHeader);
		bundle.putBoolean(ISADDHEAD, isAddHead);
		bundle.putInt(SCROLLEY, mScrolledY);
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		LogUtils.i("onRestoreInstanceState");

		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			mTop = bundle.getInt(MTOP, mTop);
			mHeightHeader = bundle.getInt(HEIGHTHEADER, mHeightHeader);
			isAddHead = bundle.getBoolean(ISADDHEAD, isAddHead);
			mScrolledY = bundle.getInt(SCROLLEY, mScrolledY);

			// setupOnScrollListener sets mScrolledY back to the sentinel, so the restored scroll
			// value is replaced by a fresh calculation on the next scroll.
			recyclerView.setHeadViewheight(mHeightHeader);
			// This removes every listener on the recycler, not only the sticky one, before the
			// decoration and listener are installed again.
			recyclerView.clearOnScrollListeners();
			setupItemDecorator();
			setupOnScrollListener();

			super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE));
			return;
		}
		super.onRestoreInstanceState(state);
	}
}
