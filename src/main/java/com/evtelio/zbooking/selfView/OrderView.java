/*
 * Sizes a HotelDetailListView inside this frame once its children are inflated. It computes a
 * header height from the window height and adds a transparent header of that height, minus a
 * divider, with an image centred at its bottom. Because the header sits at the top of the list, it
 * pushes the first list row down the screen.
 */
package com.evtelio.zbooking.selfView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ui.WelcomeActivity;
import com.evtelio.zbooking.ui.home.HotelDetailView.HotelDetailListView;
import com.evtelio.zbooking.utils.CommonUtils;
import com.evtelio.zbooking.utils.ViewUtils;

public class OrderView extends FrameLayout {
    public static final int PERSONCENTER_TITLE_HEIGHT = 45;
    public static final int ITEM_LISTVIEW_HEIGHT=185;
    /**
     * Set in pixels on each inflate and shared by all instances; it stays 0 until the first
     * onFinishInflate runs.
     */
    public static int LISTVIEW_DIVIDER_HEIGHT = 0;
    private int headHeight;
    private HotelDetailListView mListView;
    private  boolean isFirst =false;
    private  int height;



    public OrderView(Context context) {
        super(context);
    }

    public OrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        mListView = (HotelDetailListView) findViewById(R.id.listView_order);

        height  = CommonUtils.getWindowHeigh(getContext());
        // Window height less 230dp and less the status bar height, with
        // WelcomeActivity.STATUSBAR_HEIGHT read as it stands at this moment. For example, a 1920px
        // window at density 3 with a 72px status bar gives 1920 − 690 − 72 = 1158px.
        headHeight = height - ViewUtils.dipTopx(getContext(),230)- WelcomeActivity.STATUSBAR_HEIGHT ;
        mListView.setHeadViewheight(headHeight,WelcomeActivity.STATUSBAR_HEIGHT);
        LISTVIEW_DIVIDER_HEIGHT = ViewUtils.dipTopx(getContext(),20);

        LinearLayout linearLayout  = new LinearLayout(getContext());
        // The header is 20dp shorter than headHeight, so with the numbers above it is 1158 − 60 =
        // 1098px.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,headHeight - LISTVIEW_DIVIDER_HEIGHT);
        linearLayout.setLayoutParams(param);
        linearLayout.setBackgroundColor(Color.TRANSPARENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.mipmap.up2);
        linearLayout.addView(imageView);
        mListView.addHeaderView(linearLayout);
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
