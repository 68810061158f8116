/*
 * Draws a vertical picker whose rows come from a WheelViewAdapter. buildItems fills an off-screen
 * LinearLayout with the rows around currentItem, and onDraw translates it so currentItem sits in
 * the middle band, shifted by scrollingOffset. Touch drags and Scroller-driven flings both feed
 * doScroll, which moves the offset, makes a new item current when it passes the middle, and clamps
 * at the ends. When motion ends, justify animates the leftover offset to zero through the same
 * scrollStep runnable. Any change of current item marks the rows dirty, so the next draw rebuilds
 * them.
 */
package com.evtelio.zbooking.choicebox;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.evtelio.zbooking.utils.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Wheel picker: the adapter's item views are stacked in a column that is drawn, not added as
 * children, with the current item in the middle band. Dragging or flinging moves the column; each
 * time another item reaches the middle it becomes current and the changing listeners are told, and
 * when the wheel stops it settles on a whole item.
 */
public class WheelView extends View {

	/**
	 * Five rows tall by default: the current one plus two above and two below.
	 */
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/** Item height used while there is no item to measure */
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
	/**
	 * Duration in milliseconds of the settle animation.
	 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	/**
	 * Taken from the first row; stays 0 until a row measures taller than zero, and getItemHeight
	 * falls back meanwhile.
	 */
	private int itemHeight = 0;
	/** How far the column has moved up from the current item, in pixels */
	private int scrollingOffset;

	/** The item views, first one at index firstItem; rebuilt when itemsDirty */
	private LinearLayout itemsLayout;
	/**
	 * Adapter index of itemsLayout's first child; may be negative, as rows above index 0 are empty
	 * items.
	 */
	private int firstItem;
	private boolean itemsDirty = true;
	/**
	 * Rows removed in buildItems wait here to be handed back to the adapter as convertView.
	 */
	private List<View> recycled = new LinkedList<View>();

	private Scroller scroller;
	/**
	 * Scroller position already applied through doScroll; each step applies only the difference.
	 */
	private int lastScrollY;
	/**
	 * True while the running Scroller animation is a settle rather than a fling, which changes how
	 * scrollStep ends.
	 */
	private boolean justifying;
	private VelocityTracker velocityTracker;
	private float downY;
	/**
	 * Touch y already turned into scrolling; it moves only by whole pixels, so fractions carry
	 * over to the next move.
	 */
	private float lastTouchY;
	private boolean dragging;
	private int touchSlop;
	private int minimumFlingVelocity;
	private int maximumFlingVelocity;

	private Paint linePaint = new Paint();
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/**
	 * Any data change from the adapter rebuilds the rows and remeasures.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateItems();
		}

		@Override
		public void onInvalidated() {
			invalidateItems();
		}
	};

	/**
	 * Runs once per animation frame while the Scroller is active, turning its position into
	 * doScroll deltas.
	 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// A fling that has run into either end stops there.
			if (!justifying && isPushingEnd()) {
				scroller.forceFinished(true);
				more = false;
			}
			// When motion ends, a finished fling leads into a settle, and a finished settle zeroes
			// the offset so the item sits exactly in the band.
			if (more && !scroller.isFinished()) {
				postOnAnimation(this);
			} else if (justifying) {
				justifying = false;
				scrollingOffset = 0;
				invalidate();
			} else {
				justify();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		linePaint.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		// The shadows fade from nearly opaque white at the view's edges to fully transparent at
		// the band.
		int[] fade = new int[] { 0xF0FFFFFF, 0x00FFFFFF };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, fade);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, fade);
	}

	/**
	 * Sets how many items show at once (the middle one is the current item).
	 */
	public void setVisibleItems(int count) {
		// Height depends on this count, so a relayout is needed, not just a redraw.
		visibleItems = count;
		invalidateItems();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// The old adapter's observer is removed so its later changes no longer rebuild this wheel.
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Views of the old adapter are not handed to the new one.
		recycled.clear();
		if (itemsLayout != null) {
			itemsLayout.removeAllViews();
		}
		invalidateItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item and tells the changing listeners. Ignored while the adapter has
	 * no item at index.
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		// Cancels any fling or settle and zeroes the offset even when index is already current, so
		// the item snaps into the band.
		stopScrolling();
		// Listeners hear only real changes.
		if (index != currentItem) {
			setCurrentItemInternal(index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * Rows are built around currentItem, so changing it marks them dirty; onDraw rebuilds them on
	 * the next frame without a new layout pass.
	 */
	private void setCurrentItemInternal(int index) {
		int old = currentItem;
		currentItem = index;
		itemsDirty = true;
		invalidate();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	/**
	 * Used when the row count or row contents may change size, so both measure and draw rerun.
	 */
	private void invalidateItems() {
		itemsDirty = true;
		requestLayout();
		invalidate();
	}

	/**
	 * Fills itemsLayout with the views from half the visible count plus one above the current item
	 * to as many below it; positions outside the adapter get empty items.
	 */
	private void buildItems() {
		if (itemsLayout == null) {
			itemsLayout = new LinearLayout(getContext());
			itemsLayout.setOrientation(LinearLayout.VERTICAL);
		}
		// All current rows go to the recycle list before the column is refilled.
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			recycled.add(itemsLayout.getChildAt(i));
		}
		itemsLayout.removeAllViews();
		// Cleared before the null check, so with no adapter the column stays empty until the next
		// invalidation.
		itemsDirty = false;
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		// One extra row beyond the visible half on each side, so a row is already there when the
		// column slides by part of an item. Example: 5 visible rows give half 3, so rows
		// currentItem-3 through currentItem+3, seven in all, are built.
		int half = visibleItems / 2 + 1;
		firstItem = currentItem - half;
		for (int i = firstItem; i <= currentItem + half; i++) {
			// Recycled views are taken in order whatever index they showed before; the adapter
			// rewrites their text.
			View convertView = recycled.isEmpty() ? null : recycled.remove(0);
			View view = null;
			if (i >= 0 && i < count) {
				view = viewAdapter.getItem(i, convertView, itemsLayout);
			}
			if (view == null) {
				view = viewAdapter.getEmptyItem(convertView, itemsLayout);
			}
			// The adapter may return null even for an empty item; a blank view of item height then
			// holds the row.
			if (view == null) {
				// Keeps the following items in their rows.
				view = new View(getContext());
				view.setMinimumHeight(getItemHeight());
			}
			itemsLayout.addView(view);
		}
	}

	private void measureItems(int widthSpec) {
		// Unspecified height lets every row take its natural height; the column ends up taller
		// than the view and is clipped when drawn.
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The first row sets the item height for all rows, and a zero height never replaces an
		// earlier good one.
		if (itemsLayout.getChildCount() > 0 && itemsLayout.getChildAt(0).getMeasuredHeight() > 0) {
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
		}
	}

	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		// 40dp fallback before any row has been measured.
		return ViewUtils.dipTopx(getContext(), DEFAULT_ITEM_HEIGHT_DP);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int horizontalPadding = getPaddingLeft() + getPaddingRight();

		// Rows are rebuilt on every measure pass so the width reflects the current data.
		buildItems();
		// Horizontal padding is taken off before the rows are measured, so they fit inside it.
		int itemsWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - horizontalPadding), widthMode);
		measureItems(itemsWidthSpec);

		// Widest row plus padding, then bounded by the spec: EXACTLY takes the given size and
		// AT_MOST caps it.
		int width = Math.max(itemsLayout.getMeasuredWidth() + horizontalPadding, getSuggestedMinimumWidth());
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		// Example: 40px rows and 5 visible items with no padding give 200px.
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// itemsLayout is not a child, so the framework never lays it out; this does so after every
		// layout pass of the wheel.
		layoutItems();
	}

	private void layoutItems() {
		int width = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
		// Rows are remeasured at the exact content width so each fills it and centred text lands
		// in the middle.
		measureItems(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
		itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// Middle of the padded area; the current item's band is centred on it.
		int center = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom()) / 2;
		int itemHeight = getItemHeight();
		int bandTop = center - itemHeight / 2;

		if (getItemsCount() > 0) {
			// Catches rows made dirty by a current-item change, which does not go through measure.
			if (itemsDirty || itemsLayout == null) {
				buildItems();
				layoutItems();
			}
			canvas.save();
			// Clipped to the padded area because the column is taller than the view.
			canvas.clipRect(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(),
					height - getPaddingBottom());
			// Row currentItem sits currentItem-firstItem rows down the column, so shifting up by
			// that many rows puts its top at bandTop, less the scroll offset. Example: half 3,
			// 40px rows, bandTop 80 and offset 10 give a shift of 80-120-10 = -50, so the current
			// row's top lands at 70.
			canvas.translate(getPaddingLeft(),
					bandTop - (currentItem - firstItem) * itemHeight - scrollingOffset);
			itemsLayout.draw(canvas);
			canvas.restore();
		}

		// Items fade out towards the edges; lines mark the band of the current item.
		topShadow.setBounds(0, 0, width, bandTop);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, bandTop + itemHeight, width, height);
		bottomShadow.draw(canvas);
		canvas.drawLine(0, bandTop, width, bandTop, linePaint);
		canvas.drawLine(0, bandTop + itemHeight, width, bandTop + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Still returns true, so the gesture is consumed rather than passed on.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		// One tracker lasts from the first event until up or cancel recycles it.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops a running fling or settle; the gesture that follows decides what next.
			scroller.forceFinished(true);
			removeCallbacks(scrollStep);
			justifying = false;
			downY = y;
			lastTouchY = y;
			dragging = false;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement within the touch slop counts as a tap and does not scroll.
			if (!dragging && Math.abs(y - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// A finger moving up gives a positive delta, which moves the column up and brings
				// later items to the middle.
				int delta = (int) (lastTouchY - y);
				if (delta != 0) {
					doScroll(delta);
					// Only the whole pixels applied are taken off, so fractions of a pixel are not
					// lost between moves.
					lastTouchY -= delta;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Velocity in pixels per second, capped at the system maximum.
			velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
			float velocityY = velocityTracker.getYVelocity();
			// Only a real drag released faster than the system minimum flings.
			if (dragging && Math.abs(velocityY) > minimumFlingVelocity) {
				fling(velocityY);
			} else {
				// Settles on the item nearest the middle (also after a tap that stopped a fling).
				justify();
			}
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture still ends on a whole item.
			justify();
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		return true;
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Moves the column up by delta pixels (down when negative); the item nearest the middle becomes
	 * current, so the offset stays within half an item either way.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		// Rounds to the nearest row. Example: 40px rows, offset 0 and delta 25 give offset 25, one
		// step, so the next item becomes current and the offset left is 25-40 = -15.
		int steps = Math.round((float) scrollingOffset / itemHeight);
		int position = currentItem + steps;
		// Steps past either end are clamped, and the overshoot stays in the offset.
		if (position < 0) {
			position = 0;
		} else if (position > count - 1) {
			position = count - 1;
		}
		int offset = scrollingOffset - (position - currentItem) * itemHeight;
		// At the ends the offset may overshoot by at most half an item. Example: current 0, 40px
		// rows and offset -30 round to position -1, which is clamped to 0, and the offset -30 is
		// cut to -20.
		if (position == 0 && offset < 0) {
			offset = Math.max(offset, -itemHeight / 2);
		} else if (position == count - 1 && offset > 0) {
			offset = Math.min(offset, itemHeight / 2);
		}
		scrollingOffset = offset;
		// A position change notifies listeners and redraws through setCurrentItemInternal;
		// otherwise only a redraw is needed.
		if (position != currentItem) {
			setCurrentItemInternal(position);
		} else {
			invalidate();
		}
	}

	private boolean isPushingEnd() {
		// True once the overshoot at an end reaches the half-item limit doScroll allows, so
		// further movement that way has no effect.
		int half = getItemHeight() / 2;
		return (currentItem == 0 && scrollingOffset <= -half)
				|| (currentItem == getItemsCount() - 1 && scrollingOffset >= half);
	}

	private void fling(float velocityY) {
		lastScrollY = 0;
		justifying = false;
		// Velocity is negated to match the drag direction: a downward flick gives a negative y and
		// moves the column down. The range of half of Integer.MAX_VALUE each way is wide enough
		// that the wheel's own end check, not the Scroller, stops the fling.
		scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
		removeCallbacks(scrollStep);
		postOnAnimation(scrollStep);
	}

	/**
	 * Settles on the current item, the one nearest the middle.
	 */
	private void justify() {
		// Scrolls back by exactly the leftover offset, which doScroll keeps within half an item,
		// so the current item stays current.
		int distance = -scrollingOffset;
		// Already aligned, so there is nothing to animate.
		if (distance == 0) {
			return;
		}
		// Each animation starts the Scroller at 0, so lastScrollY is reset to measure deltas from
		// there.
		lastScrollY = 0;
		justifying = true;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		// Only one step chain runs at a time; a pending step from an earlier animation is dropped.
		removeCallbacks(scrollStep);
		postOnAnimation(scrollStep);
	}

	/**
	 * Lets setCurrentItem jump straight to an item without animation.
	 */
	private void stopScrolling() {
		scroller.forceFinished(true);
		removeCallbacks(scrollStep);
		justifying = false;
		scrollingOffset = 0;
		invalidate();
	}
}
