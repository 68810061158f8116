/*
 * Shows PopupWindow instances over an activity: centered, at a given offset, at the bottom, or
 * below an anchor view, most of them paired with a dimming view. Methods that accept a popup
 * create and configure it only when it is null. Callers keep the returned instance and pass it
 * back to reuse it, and the setup inside those branches applies only to the first call. Dimming
 * comes either from the shared static grayView, fetched through ViewUtils.getGrayView2, or from a
 * fresh overlay view added to the activity's content root. Dismiss listeners hide the dimming view
 * but never remove it from the hierarchy.
 */
package com.evtelio.zbooking.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evtelio.zbooking.R;

public class PopupWindowUtils {


    /**
     * Every call to ViewUtils.getGrayView2 here overwrites this field, and the dismiss listeners
     * read it only when dismissal happens. A dismiss therefore hides whichever gray view was
     * fetched last, not necessarily the one shown with that popup.
     */
    private static View grayView;

    /*居中*/
    public static PopupWindow showPopupWindow(Activity mActivity, PopupWindow mPopupWindow, View mView) {
        // A popup passed in skips this block and keeps its first listener and layout mode.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mView);
            mPopupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    grayView.setVisibility(View.GONE);
                }
            });
        }
        // The popup is shown first, then the gray view is fetched again and made visible on every
        // call, whether the popup is new or reused.
        mPopupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
        grayView = ViewUtils.getGrayView2(mActivity, mPopupWindow);
        grayView.setVisibility(View.VISIBLE);
        return mPopupWindow;
    }

    /*指定位置*/
    public static PopupWindow showPopupWindow(Activity mActivity, PopupWindow mPopupWindow, View mView, int px, int py) {
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mView);
            mPopupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    grayView.setVisibility(View.GONE);
                }
            });

        }
        // With NO_GRAVITY, px and py are measured from the window's top-left corner instead of
        // from the center.
        mPopupWindow.showAtLocation(mView, Gravity.NO_GRAVITY, px, py);
        grayView = ViewUtils.getGrayView2(mActivity, mPopupWindow);
        grayView.setVisibility(View.VISIBLE);
        return mPopupWindow;
    }

    /*居中*/
    public static PopupWindow showPopupWindow2(Activity mActivity, PopupWindow mPopupWindow, View mView) {
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mView);
            mPopupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            // The alpha-zero color gives a fully transparent background, and this variant shows no
            // gray view.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        mPopupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
        return mPopupWindow;
    }

    /*居中*/
    public static PopupWindow showPopupWindow3(Activity activity, PopupWindow mPopupWindow, View mView) {
        // The popup parameter is ignored: each call builds a new popup and adds another overlay to
        // the content root. Dismissal hides an overlay but leaves it attached.
        ViewGroup mRootView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        final View grayLayView = new View(activity);
        grayLayView.setBackgroundColor(activity.getResources().getColor(R.color.grey_lay));
        ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        grayLayView.setLayoutParams(param);
        grayLayView.setClickable(true);
        mRootView.addView(grayLayView);
        // Consuming every touch keeps taps on the overlay from reaching views beneath it. It does
        // not dismiss the popup, unlike showDownPopupWindows3.
        grayLayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        PopupWindow mPopupWindow1 = new PopupWindow(mView);
        mPopupWindow1.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Outside touches do not close this popup, so the caller needs the returned instance to
        // dismiss it.
        mPopupWindow1.setOutsideTouchable(false);
        mPopupWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                grayLayView.setVisibility(View.GONE);
            }
        });
        // The alpha 0x33 gives a partly transparent black behind the content, on top of the
        // overlay's own color.
        mPopupWindow1.setBackgroundDrawable(new ColorDrawable(0x33000000));
        mPopupWindow1.showAtLocation(mView, Gravity.CENTER, 0, 0);
        return mPopupWindow1;

    }


    /*居中*/
    public static PopupWindow showPopupWindow5(Activity mActivity, PopupWindow mPopupWindow, View mView) {
        // The passed popup is always replaced by a new one. Showing uses the decor view as the
        // parent instead of mView.
        mPopupWindow = new PopupWindow(mView);

        mPopupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                grayView.setVisibility(View.GONE);
            }
        });
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        grayView = ViewUtils.getGrayView2(mActivity, mPopupWindow);
        grayView.setVisibility(View.VISIBLE);
        return mPopupWindow;
    }

    public static PopupWindow showDownPopupWindows(Activity mActivity, PopupWindow mPopupWindow, View mView) {
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mView);
            // Full screen width and content height, shown at the bottom with the popwin_anim_style
            // animation.
            mPopupWindow.setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setOutsideTouchable(true);
            // The gray view is fetched only when the popup is created. Passing a non-null popup
            // before grayView has been set makes the call below throw NullPointerException.
            grayView = ViewUtils.getGrayView2(mActivity, mPopupWindow);

            mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);//设置动画的样式
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    grayView.setVisibility(View.GONE);
                }
            });
        }
        mPopupWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
        // On reuse only visibility is toggled; the gray view is not fetched again for an existing
        // popup.
        grayView.setVisibility(View.VISIBLE);
        return mPopupWindow;
    }

    public static PopupWindow showDownPopupWindows2(Activity mActivity, PopupWindow mPopupWindow, View mView) {
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mView);
            mPopupWindow.setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }
        // Same bottom placement and animation as showDownPopupWindows, but no dimming view is
        // involved.
        mPopupWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
        return mPopupWindow;
    }

    public static PopupWindow showDownPopupWindows3(final Activity activity, View mView) {

        // No popup is taken in, so each call creates a new popup and a new overlay.
        final PopupWindow mPopupWindow = new PopupWindow(mView);
        ViewGroup mRootView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        final View grayLayView = new View(activity);
        grayLayView.setBackgroundColor(activity.getResources().getColor(R.color.grey_lay));
        ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        grayLayView.setLayoutParams(param);
        grayLayView.setClickable(true);

        // The overlay is added before the popup is shown, so it sits under the popup window and
        // over the activity content.
        mRootView.addView(grayLayView);
        grayLayView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the overlay, including taps outside the popup, dismisses it, and
                // the dismiss listener then hides the overlay.
                mPopupWindow.dismiss();
                return true;
            }
        });
        mPopupWindow.setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                grayLayView.setVisibility(View.GONE);
            }
        });
        mPopupWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
        return mPopupWindow;
    }

    public static PopupWindow showViewDropPopupWindow(Activity mActivity, PopupWindow mPopupWindow, View mView, View dropView) {
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mView);
            // Sized to match the parent in both directions, with a transparent background and no
            // dimming view.
            mPopupWindow.setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        // Shown below dropView on every call. update() then applies the popup's current settings
        // to the showing window.
        mPopupWindow.showAsDropDown(dropView);
        mPopupWindow.update();
        return mPopupWindow;
    }

}
