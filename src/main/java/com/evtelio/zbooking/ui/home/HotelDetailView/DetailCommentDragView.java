/*
 * Stacks the review header over a list that fills the whole view and ties the header's position to
 * the list's scroll. onFinishInflate looks up both children by id and installs an item decoration
 * and a scroll listener, so both ids must be in the inflated layout. The decoration reserves the
 * header's measured height above the first item, and the listener slides the header up by the
 * tracked scroll distance. mScrolledY is shared by that listener and reSetScroll.
 */
package com.evtelio.zbooking.ui.home.HotelDetailView;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evtelio.zbooking.R;

/**
 * 点评弹窗的容器：评分头部（R.id.header）盖在点评列表（R.id.recyclerview）顶部，随列表滚动上移直至完全移出。
 * Like DetailDragView, the list fills the view and its first item is pushed down by the header's
 * height, and the header follows the tracked scroll through its translation; here the header
 * starts at the top.
 */
public class DetailCommentDragView extends ViewGroup {

	private RecyclerView recyclerView;
	private View headView;
	/**
	 * Sum of the dy deltas reported to onScrolled, floored at 0. It is never read back from the
	 * list, so only reSetScroll brings it back in line after a jump.
	 */
	private int mScrolledY;

	public DetailCommentDragView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		headView = findViewById(R.id.header);
		// The header is drawn over the list whatever their order in the layout.
		headView.bringToFront();
		setupItemDecorator();
		setupOnScrollListener();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children get the parent's own specs, so the header's height comes from its layout
		// params.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Header at the top at its measured height; the list is laid out under it over the full
		// area, and the header stays drawn on top.
		headView.layout(0, 0, r - l, headView.getMeasuredHeight());
		recyclerView.layout(0, 0, r - l, b - t);
	}

	private void setupItemDecorator() {
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
					RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				// 第一项下移头部的高度，列表从头部下方开始
				if (parent.getChildAdapterPosition(view) == 0) {
					// Only adapter position 0 gets the gap. With a 300 px header the first item
					// starts at y 300, so it sits just under the header until the list scrolls.
					outRect.top = headView.getMeasuredHeight();
				}
			}
		});
	}

	private void setupOnScrollListener() {
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// The floor at 0 keeps an overscrolled or bounced list from pushing the header
				// below its resting place.
				mScrolledY = Math.max(0, mScrolledY + dy);
				// 滚动超过头部高度后头部停在完全移出的位置
				headView.setTranslationY(-Math.min(mScrolledY, headView.getHeight()));
			}
		});
	}

	/**
	 * 回到顶部：头部复位，已滚动距离清零（在列表清空并滚回第0项之前调用）
	 */
	public void reSetScroll() {
		mScrolledY = 0;
		// Touch is not consumed for a down at or above headViewheight unless isScroll is set. The
		// band height comes from setHeadViewheight and the flag from setIsScroll, and onTouchEvent
		// reads both on every down.
		headView.setTranslationY(0);
	}
}
