/*
 * Collects a row's menu items in insertion order; getMenuItems hands out the live list itself, not
 * a copy.
 */
package com.nortevan.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的滑动菜单：按添加顺序排列的菜单项，下标即点击回调里的 index
 */
public class SwipeMenu {

    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
