// Replaces com.astuetz.PagerSlidingTabStrip (Maven Central 1.0.1 lacks setViewPager(ViewPager, int)): a scrolling row of tabs, one per pager page.
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int TEXT_COLOR = Color.rgb(0x66, 0x66, 0x66);
	private static final int SELECTED_COLOR = Color.rgb(35, 164, 255);

	private final LinearLayout mTabsContainer;
	private final Paint mIndicatorPaint = new Paint();
	private final int mIndicatorHeight;
	private final int mTabPadding;

	private ViewPager mPager;
	private int mSelected;
	private ViewPager.OnPageChangeListener mDelegate;

	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (mDelegate != null) {
				mDelegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			select(position);
			if (mDelegate != null) {
				mDelegate.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mDelegate != null) {
				mDelegate.onPageScrollStateChanged(state);
			}
		}
	};

	/**
	 * The library reads indicator color, heights and tab padding from its psts XML attributes.
	 * This stub passes attrs only to the base view and uses fixed values: a 3dp indicator and 16dp
	 * tab padding.
	 */
	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		float density = context.getResources().getDisplayMetrics().density;
		mIndicatorHeight = (int) (3 * density);
		mTabPadding = (int) (16 * density);
		mIndicatorPaint.setColor(SELECTED_COLOR);
	}

	/**
	 * Builds one tab per page of the pager's adapter, titled with getPageTitle, and makes
	 * currentPosition the selected page.
	 */
	public void setViewPager(ViewPager pager, int currentPosition) {
		if (mPager != null) {
			mPager.removeOnPageChangeListener(mPageListener);
		}
		mPager = pager;
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// A pager without an adapter gives zero tabs here, whereas the library's setViewPager
		// throws IllegalStateException.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		}
		// Added alongside the pager's other listeners, whereas the library calls
		// setOnPageChangeListener and so replaces any listener the pager already had.
		pager.addOnPageChangeListener(mPageListener);
		if (count > 0) {
			int position = Math.max(0, Math.min(currentPosition, count - 1));
			pager.setCurrentItem(position, false);
			select(position);
		}
	}

	/** The listener gets the pager's page events, which the strip also follows. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegate = listener;
	}

	private void select(int position) {
		mSelected = position;
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? SELECTED_COLOR : TEXT_COLOR);
		}
		final View tab = mTabsContainer.getChildAt(position);
		if (tab != null) {
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
				}
			});
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = mTabsContainer.getChildAt(mSelected);
		if (tab != null) {
			// 选中页签下方的指示条
			canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(),
					getHeight(), mIndicatorPaint);
		}
	}
}
