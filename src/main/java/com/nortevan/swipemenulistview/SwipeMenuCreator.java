/*
 * Callback that fills a given SwipeMenu with its items.
 */
package com.nortevan.swipemenulistview;

/**
 * 滑动菜单创建者，创建菜单
 */

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
