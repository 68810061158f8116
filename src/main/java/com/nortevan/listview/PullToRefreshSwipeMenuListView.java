/*
 * Extends XListView with per-row swipe menus by wrapping the caller's adapter and handling the
 * gesture stream itself in dispatchTouchEvent. MenuAdapter hands each caller view to a MenuRow
 * that also owns a menu built by the SwipeMenuCreator. On the first move past the touch slop,
 * dispatchTouchEvent decides between a vertical list scroll and a horizontal row drag; a drag
 * moves the row's offset, and the release snaps the row open or shut. mOpenedRow is shared by the
 * touch code, the adapter and the menu clicks and names the one row left open. The next down
 * outside its menu closes it and swallows that whole gesture.
 */
package com.nortevan.listview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.nortevan.swipemenulistview.SwipeMenu;
import com.nortevan.swipemenulistview.SwipeMenuCreator;
import com.nortevan.swipemenulistview.SwipeMenuItem;

import net.nova123.lib.ui.pulltorefresh.XListView;

import java.util.List;

/**
 * 可下拉刷新、上拉加载（继承 XListView）的列表，每一行向左滑动露出由 SwipeMenuCreator 创建的菜单。
 * Each row the adapter returns is wrapped in a MenuRow holding the row and its menu; dragging a row
 * sideways moves both, and a release past half the menu width leaves it open.
 */
public class PullToRefreshSwipeMenuListView extends XListView {

    /**
     * Undecided: no move has yet passed the slop.
     */
    private static final int TOUCH_STATE_NONE = 0;
    /**
     * A horizontal row drag owns the gesture; the list sees none of it.
     */
    private static final int TOUCH_STATE_X = 1;
    /**
     * A vertical gesture, left entirely to the list for scrolling and pull-to-refresh.
     */
    private static final int TOUCH_STATE_Y = 2;
    /** The gesture only closed an open menu and is swallowed. */
    private static final int TOUCH_STATE_CLOSING = 3;

    /**
     * Called once per new MenuRow; when null the menu stays empty, its width is 0 and the rows
     * cannot be swiped.
     */
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    /**
     * Distance in px a finger must move before a gesture counts as horizontal or vertical.
     */
    private int mTouchSlop;
    private int mTouchState = TOUCH_STATE_NONE;
    /**
     * Down position in this list's coordinates; later moves are measured from here.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Row offset at the down, so dragging an already open row continues from where it stands
     * instead of jumping to 0.
     */
    private int mStartOffset;
    /**
     * Row under the last down; null over the header, the footer or empty space.
     */
    private MenuRow mTouchRow;
    /**
     * At most one row is left open. It is cleared when the adapter changes, when the row is
     * reused, when a menu item is clicked, and when the next down closes it.
     */
    private MenuRow mOpenedRow;

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows of the old adapter go away, so any open row is forgotten.
        mOpenedRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * The menu row under (x, y), or null over the header, the footer or empty space.
     */
    private MenuRow findRow(int x, int y) {
        // Positions count header views as well; a header is not a MenuRow, so it yields null
        // below.
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // Child indices start at the first visible position, so a touch on position 12 with 10
        // first visible is child 2.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Handled in dispatch rather than in interception so the state machine sees every event
        // before the list and its rows do.
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            // Each gesture starts undecided, whatever the previous one ended in.
            mTouchState = TOUCH_STATE_NONE;
            mTouchRow = findRow((int) mDownX, (int) mDownY);
            // 菜单已打开时，点在菜单以外的地方只收起菜单
            if (mOpenedRow != null && (mOpenedRow != mTouchRow
                    || mDownX < mOpenedRow.getLeft() + mOpenedRow.getWidth() - mOpenedRow.getOffset())) {
                // A down outside the open menu closes it. With the row at left 0, width 1080 and
                // offset 240, the menu starts at x 840, so a down at 700 closes it while one at
                // 900 reaches the menu item.
                mOpenedRow.smoothScrollTo(0);
                mOpenedRow = null;
                mTouchState = TOUCH_STATE_CLOSING;
                // Consuming the down hides it from the list and the rows, so the tap that closes a
                // menu never also clicks a row.
                return true;
            }
            mStartOffset = mTouchRow != null ? mTouchRow.getOffset() : 0;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mTouchState == TOUCH_STATE_CLOSING) {
                // Every move of a closing gesture is swallowed.
                return true;
            }
            // Decided once per gesture, and only over a row whose menu has been measured with some
            // width.
            if (mTouchState == TOUCH_STATE_NONE && mTouchRow != null && mTouchRow.getMenuWidth() > 0) {
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // Vertical is tested first, so a diagonal move past the slop on both axes goes to
                // the list.
                if (dy > mTouchSlop) {
                    mTouchState = TOUCH_STATE_Y;
                } else if (dx > mTouchSlop) {
                    mTouchState = TOUCH_STATE_X;
                    if (getParent() != null) {
                        // Keeps an enclosing scroller, such as a pager, from taking over the
                        // horizontal drag.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // The list and its rows drop the gesture: no press, click or long press.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // The cancel goes through the normal dispatch so the list and the pressed row
                    // drop their press state.
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
            }
            if (mTouchState == TOUCH_STATE_X) {
                // Dragging left increases the offset: start 0, down at x 500 and now at x 380
                // gives 120.
                int offset = mStartOffset + (int) (mDownX - ev.getX());
                // Clamped to 0..menu width, so the row cannot move right of its place or past a
                // fully shown menu.
                mTouchRow.setOffset(Math.max(0, Math.min(offset, mTouchRow.getMenuWidth())));
                // Consuming the move keeps the list from scrolling while a row is dragged.
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The closing gesture ends here, and the up is swallowed too.
            if (mTouchState == TOUCH_STATE_CLOSING) {
                mTouchState = TOUCH_STATE_NONE;
                return true;
            }
            if (mTouchState == TOUCH_STATE_X) {
                mTouchState = TOUCH_STATE_NONE;
                // 超过菜单宽度一半则打开，否则收起
                if (mTouchRow.getOffset() > mTouchRow.getMenuWidth() / 2) {
                    // Strictly more than half opens it: with a 240 px menu, offset 121 opens and
                    // 120 closes.
                    mTouchRow.smoothScrollTo(mTouchRow.getMenuWidth());
                    mOpenedRow = mTouchRow;
                } else {
                    mTouchRow.smoothScrollTo(0);
                    // A row dragged shut is no longer the open one.
                    if (mOpenedRow == mTouchRow) {
                        mOpenedRow = null;
                    }
                }
                // The up of a drag is swallowed, so no click fires on the row.
                return true;
            }
            break;
        default:
            break;
        }
        // Undecided and vertical gestures, and downs not swallowed above, go through the list's
        // normal handling.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Gives the list MenuRows around the caller's rows and forwards everything else.
     */
    private class MenuAdapter implements WrapperListAdapter {

        /**
         * The caller's adapter. Every query below is forwarded to it unchanged; only getView
         * wraps.
         */
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            // A recycled MenuRow keeps its menu: menus are built once per new row, and the creator
            // gets no position.
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                // The caller gets its own earlier view back as convertView, so its recycling still
                // works inside the wrapper.
                row.setContentView(mAdapter.getView(position, row.getContentView(), parent));
                // A reused row starts closed.
                row.setOffset(0);
                // The reused row is shown closed, so it cannot stay the open one.
                if (mOpenedRow == row) {
                    mOpenedRow = null;
                }
            } else {
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                // A new row builds a fresh menu; the caller's view is created with no convertView.
                row = new MenuRow(getContext(), mAdapter.getView(position, null, parent), menu);
            }
            // Refreshed on every bind, so a menu click reports the row's current adapter position.
            row.setPosition(position);
            return row;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types are forwarded, so the list only recycles a MenuRow among rows of the same
            // type, and the content passed back as convertView matches.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers register straight on the caller's adapter, so its data changes reach the
            // list without passing through this wrapper.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }

    /**
     * One row: the caller's view across the full width and the menu laid out just past its right
     * edge. The offset moves both left, so the menu slides in as the row slides out.
     */
    private class MenuRow extends ViewGroup {

        private View mContentView;
        /**
         * Holds the item views side by side; its measured width is the menu width.
         */
        private final LinearLayout mMenuView;
        private final SwipeMenu mMenu;
        private int mPosition;
        /**
         * Pixels the row is moved left: 0 when closed, the menu width when fully open.
         */
        private int mOffset;
        /**
         * Running snap animation, if any; a direct setOffset or a new smoothScrollTo cancels it so
         * two sources never write the offset at once.
         */
        private ValueAnimator mAnimator;

        MenuRow(Context context, View contentView, SwipeMenu menu) {
            super(context);
            mMenu = menu;
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                // The index i is bound into each item's click listener and passed on as the item
                // index.
                mMenuView.addView(createItemView(context, items.get(i), i));
            }
            setContentView(contentView);
            // The menu is added after the content; setContentView always inserts the content at
            // index 0, so this order holds when the content is swapped.
            addView(mMenuView);
        }

        private View createItemView(Context context, SwipeMenuItem item, final int index) {
            TextView textView = new TextView(context);
            // Width comes from the item, and the height fills the row because the menu is measured
            // at exactly the row's height.
            textView.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(),
                    ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setBackground(item.getBackground());
            textView.setText(item.getTitle());
            textView.setTextColor(item.getTitleColor());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closed first: the listener usually changes the data behind this row.
                    setOffset(0);
                    // Only clears mOpenedRow when it refers to this row, leaving another open row
                    // alone.
                    if (mOpenedRow == MenuRow.this) {
                        mOpenedRow = null;
                    }
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                    }
                }
            });
            return textView;
        }

        View getContentView() {
            return mContentView;
        }

        void setContentView(View contentView) {
            // When the caller returns the same view, nothing is removed or added, which avoids a
            // needless relayout.
            if (contentView == mContentView) {
                return;
            }
            if (mContentView != null) {
                removeView(mContentView);
            }
            mContentView = contentView;
            // Index 0 keeps the content first in the child order, below the menu.
            addView(contentView, 0);
        }

        void setPosition(int position) {
            mPosition = position;
        }

        int getMenuWidth() {
            // 0 until the first measure pass; the touch code treats a 0 width as no menu.
            return mMenuView.getMeasuredWidth();
        }

        int getOffset() {
            return mOffset;
        }

        void setOffset(int offset) {
            // Cancels any running snap so it cannot overwrite the offset set here.
            if (mAnimator != null) {
                mAnimator.cancel();
                mAnimator = null;
            }
            applyOffset(offset);
        }

        private void applyOffset(int offset) {
            mOffset = offset;
            // Content and menu move by the same amount; because the menu is laid out just past the
            // right edge, an offset equal to its width brings it fully into view.
            mContentView.setTranslationX(-offset);
            mMenuView.setTranslationX(-offset);
        }

        void smoothScrollTo(int offset) {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            // Starts from the current offset, even mid-drag or mid-animation. A snap from 180 to
            // 240 runs 200 ms and applies each step without cancelling itself.
            mAnimator = ValueAnimator.ofInt(mOffset, offset);
            mAnimator.setDuration(200);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    applyOffset((Integer) animation.getAnimatedValue());
                }
            });
            mAnimator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            // A bounded width is made exact so the content always spans the full row.
            int widthSpec = widthMode == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
                    : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            ViewGroup.LayoutParams params = mContentView.getLayoutParams();
            // A fixed layout height is honored exactly; MATCH_PARENT and WRAP_CONTENT are
            // negative, so both measure the content unbounded at its natural height.
            int heightSpec = params != null && params.height >= 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mContentView.measure(widthSpec, heightSpec);
            int height = mContentView.getMeasuredHeight();
            // Unspecified width lets the menu take the sum of its item widths; its height is
            // pinned to the content's.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // The row reports only the content's size, so the menu lies outside the row's bounds
            // and stays hidden while the offset is 0.
            setMeasuredDimension(mContentView.getMeasuredWidth(), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            mContentView.layout(0, 0, width, height);
            // With a 1080 px row and a 240 px menu, the menu spans x 1080..1320 until the offset
            // slides it in.
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
        }
    }

    /**
     * XListView's refresh / load-more listener, named through this class by its callers.
     */
    public interface IXListViewListener extends XListView.IXListViewListener {
    }

    /**
     * Called after the row has already been closed and forgotten as the open row.
     */
    public interface OnMenuItemClickListener {
        /**
         * @param position the row's position in the caller's adapter
         * @param index    the item's index in the menu
         */
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
