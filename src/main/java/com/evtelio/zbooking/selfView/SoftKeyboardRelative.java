/*
 * Watches its own bottom edge across layout passes. Every change of bottom goes raw to
 * onSoftChange, while a large drop below the tallest bottom seen is reported once as a keyboard
 * show, and its recovery once as a hide.
 */
package com.evtelio.zbooking.selfView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evtelio.zbooking.utils.ViewUtils;

/**
 * 根布局：通过自身底边的变化判断软键盘弹出或收起（窗口需为 adjustResize），并通知监听者。
 * The tallest bottom seen is taken as the keyboard-free height; a bottom more than 100dp above it
 * means the keyboard is shown.
 */
public class SoftKeyboardRelative extends RelativeLayout {

    /** 软键盘弹出 */
    private static final int KEYBOARD_STATE_SHOW = -3;
    /** 软键盘收起 */
    private static final int KEYBOARD_STATE_HIDE = -2;

    private onKybdsChangeListener mListener;
    /**
     * Tallest bottom so far; it only grows.
     */
    private int mMaxBottom;
    /**
     * 0 until the first layout, which is why the first pass reports no change.
     */
    private int mOldBottom;
    /**
     * Last reported keyboard state, so the listener hears only transitions.
     */
    private boolean mKeyboardShown;

    public SoftKeyboardRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnkbdStateListener(onKybdsChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mOldBottom != 0 && b != mOldBottom && mListener != null) {
            // New bottom first, then the previous one.
            mListener.onSoftChange(b, mOldBottom);
        }
        mOldBottom = b;
        mMaxBottom = Math.max(mMaxBottom, b);
        // Example: tallest bottom 1920px and bottom now 1100px; at density 3 the 100dp threshold
        // is 300px, and 820 > 300, so the keyboard counts as shown.
        boolean shown = mMaxBottom - b > ViewUtils.dipTopx(getContext(), 100);
        if (shown != mKeyboardShown) {
            mKeyboardShown = shown;
            if (mListener != null) {
                mListener.onKeyBoardStateChange(shown ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
            }
        }
    }

    public interface onKybdsChangeListener {
        void onSoftChange(int bottom, int oldBottom);

        void onKeyBoardStateChange(int state);
    }
}
