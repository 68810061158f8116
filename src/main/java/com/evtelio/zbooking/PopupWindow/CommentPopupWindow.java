/*
 * Popup for writing a review: the constructor stores the activity and inflates popupwindow_comment
 * as contentView, with no listeners or data bound here.
 */
package com.evtelio.zbooking.PopupWindow;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ui.home.popu.BasePopuWindowView;

/**
 * 写点评
 */
public class CommentPopupWindow extends BasePopuWindowView{


    public CommentPopupWindow(FragmentActivity mActivity) {
        this.activity = mActivity;
        initView();
    }

    @Override
    public void initView() {
        contentView = View.inflate(activity, R.layout.popupwindow_comment, null);
    }
}
