/*
 * Adds a floating section header to a ListView. onMeasure and onLayout size the header and place
 * it at the top; configureHeaderView asks the adapter for the state of the first visible row and
 * moves, fades and retitles the header to match; dispatchDraw then paints it over the rows.
 * Nothing shows until both a header view and an adapter implementing PinnedHeaderAdapter are set.
 */
package com.evtelio.zbooking.selfView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 顶部固定分组标题的 ListView：当前分组的标题一直画在列表顶部，下一组到达时被向上推走。
 * The header view is set with setPinnedHeaderView and is drawn, not added as a child; the adapter
 * (a PinnedHeaderAdapter) decides per first visible row whether it shows and writes its text.
 */
public class PinnedHeaderListView extends ListView {

    /** 不显示 */
    private static final int PINNED_HEADER_GONE = 0;
    /** 显示在顶部 */
    private static final int PINNED_HEADER_VISIBLE = 1;
    /** 被下一组推上去 */
    private static final int PINNED_HEADER_PUSHED_UP = 2;

    /**
     * Null when the list's adapter does not implement PinnedHeaderAdapter, which turns
     * configureHeaderView into a no-op.
     */
    private PinnedHeaderAdapter mAdapter;
    private View mHeaderView;
    /**
     * Set by configureHeaderView and read in dispatchDraw; stays true until a later call hides it.
     */
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        // A fading edge would be drawn over the pinned header.
        setFadingEdgeLength(0);
        // The new header still has to be measured and laid out before it can be drawn.
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is measured like a child of the list, and its size is kept for every
            // later layout.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // Starts at the top; configureHeaderView then moves it if a section is being pushed
            // off.
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            // Rows may have moved in this layout, so the header state is recomputed for the first
            // visible row.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * 根据第一个可见行设置固定标题的位置和内容（由适配器的 onScroll 调用）
     */
    public void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null) {
            return;
        }
        // An empty list hides the header without asking the adapter.
        if (getCount() == 0) {
            mHeaderViewVisible = false;
            return;
        }
        int state = mAdapter.getPinnedHeaderState(position);
        switch (state) {
        case PINNED_HEADER_GONE:
            mHeaderViewVisible = false;
            break;
        case PINNED_HEADER_VISIBLE:
            // Full opacity while the header rests at the top.
            mAdapter.configurePinnedHeader(mHeaderView, position, 255);
            // Laid out again only when it was left pushed up, so a plain scroll within a section
            // does no extra layout.
            if (mHeaderView.getTop() != 0) {
                mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            }
            mHeaderViewVisible = true;
            break;
        case PINNED_HEADER_PUSHED_UP:
            // The first row is its section's last: the header sits on that row's bottom edge and
            // fades as it is pushed out.
            View firstView = getChildAt(0);
            int y = 0;
            int alpha = 255;
            // While the first row's bottom is at or below the header's height there is still room,
            // so the header stays at 0 with full alpha.
            if (firstView != null && firstView.getBottom() < mHeaderViewHeight) {
                y = firstView.getBottom() - mHeaderViewHeight;
                // Alpha falls with the share of the header still visible. Example: a 40px header
                // over a row ending at 30 gives y = -10 and alpha 255*30/40 = 191.
                alpha = 255 * (mHeaderViewHeight + y) / mHeaderViewHeight;
            }
            mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
            if (mHeaderView.getTop() != y) {
                mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
            }
            mHeaderViewVisible = true;
            break;
        default:
            break;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the rows so it covers them.
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            // Drawn where its last layout put it, even though it is not a child of the list.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    /**
     * 由列表的适配器实现
     */
    public interface PinnedHeaderAdapter {
        /**
         * @return 0 不显示，1 显示在顶部，2 被下一组推上去
         */
        int getPinnedHeaderState(int position);

        /**
         * Writes the title of position's section into header.
         */
        void configurePinnedHeader(View header, int position, int alpha);
    }
}
