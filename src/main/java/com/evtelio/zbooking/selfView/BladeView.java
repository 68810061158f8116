/*
 * Vertical index bar: onDraw stacks the labels in equal rows, and onTouchEvent maps the finger's y
 * to a row by the same fraction. Each newly touched label is reported once and stays highlighted
 * until the finger lifts.
 */
package com.evtelio.zbooking.selfView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母索引条："热门" 和 A-Z 自上而下平分高度，按下或滑过某一项时回调该项文字。
 */
public class BladeView extends View {

    /**
     * Row order follows this array, and both drawing and touch index it by the same fraction of
     * the view's height.
     */
    private static final String[] LABELS = { "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    private OnItemClickListener mOnItemClickListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 当前按住的项，-1 表示没有 */
    private int mChoose = -1;

    public BladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mChoose != -1) {
            // 按住时加深背景
            canvas.drawColor(Color.argb(0x40, 0, 0, 0));
        }
        int width = getWidth();
        // Row height is a float so 27 rows fill the height exactly, without rounding gaps.
        float itemHeight = (float) getHeight() / LABELS.length;
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < LABELS.length; i++) {
            // Size is reset for each label: 80% of the row height, at most 12dp, so short views
            // shrink the letters.
            mPaint.setTextSize(Math.min(itemHeight * 0.8f, 12 * density));
            // "热门" is shrunk until it fits the bar's width.
            float textWidth = mPaint.measureText(LABELS[i]);
            if (textWidth > width) {
                // Scales the size by the width ratio. Example: text 40px wide in a 30px bar is
                // drawn at 0.75 of the size, then remeasured for centring.
                mPaint.setTextSize(mPaint.getTextSize() * width / textWidth);
                textWidth = mPaint.measureText(LABELS[i]);
            }
            mPaint.setColor(i == mChoose ? Color.rgb(0x2A, 0x8B, 0xE8) : Color.rgb(0x66, 0x66, 0x66));
            Paint.FontMetrics metrics = mPaint.getFontMetrics();
            // Ascent is negative, so this centres the text's ascent-to-descent box vertically in
            // row i.
            float baseline = itemHeight * i + (itemHeight - metrics.ascent - metrics.descent) / 2;
            canvas.drawText(LABELS[i], (width - textWidth) / 2, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Row from the touch's fraction of the height. Example: height 540 and y 100 give
        // 100/540*27 = 5.0, row 5, "E". Casting truncates toward zero, so y slightly above the top
        // still gives row 0, while y below the bottom gives 27 or more and is ignored.
        int index = (int) (event.getY() / getHeight() * LABELS.length);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            // Reports only when the finger enters a different row, so sliding within one row calls
            // the listener once.
            if (index != mChoose && index >= 0 && index < LABELS.length) {
                mChoose = index;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(LABELS[index]);
                }
                invalidate();
            }
            break;
        // Up, cancel and any other action clear the highlight.
        default:
            mChoose = -1;
            invalidate();
            break;
        }
        return true;
    }

    public interface OnItemClickListener {
        void onItemClick(String s);
    }
}
