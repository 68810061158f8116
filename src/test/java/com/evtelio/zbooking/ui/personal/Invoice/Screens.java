package com.evtelio.zbooking.ui.personal.Invoice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtelio.zbooking.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** What the invoice tests do on the screens. */
final class Screens {

    private Screens() {
    }

    static <T extends Activity> ActivityController<T> open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** What the popup window on show holds, or null when none shows. */
    static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window != null && window.isShowing() ? window.getContentView() : null;
    }

    /** The fragment's list in an InvoiceChooseActivity (the activity's own layout has an unused list of that id). */
    static ListView chooseList(Activity choose) {
        return choose.findViewById(R.id.frameLayout_fragment).findViewById(R.id.listview_invoice);
    }

    /** The texts of that view in each row the list shows. */
    static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(id);
            if (name != null) {
                texts.add(((TextView) name).getText().toString());
            }
        }
        return texts;
    }

    /** The row showing that text (a list position counts the pull-down header). */
    static int position(ListView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(id);
            if (name != null && text.equals(((TextView) name).getText().toString())) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void tapRow(ListView list, int id, String text) {
        int position = position(list, id, text);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** Taps the 删除 the row's swipe menu shows. */
    static void swipeDelete(ListView list, int id, String text) {
        ViewGroup row = (ViewGroup) list.getChildAt(position(list, id, text) - list.getFirstVisiblePosition());
        View delete = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        assertEquals("删除", ((TextView) delete).getText().toString());
        delete.performClick();
    }
}
