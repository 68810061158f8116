/*
 * Drives the feedback screen as it is reached from the customer service screen: a tap there starts
 * the feedback activity, and open() builds that activity from the intent the tap produced. One
 * test types text, submits, and checks the success toast and the entry stored on the signed-in
 * account. The other checks that clearing the text disables the send button again, and that text
 * carrying a surrogate pair is refused with a toast and nothing is stored.
 */
package com.evtelio.zbooking.ui.personal;

import static com.evtelio.zbooking.Screens.next;
import static com.evtelio.zbooking.Screens.signIn;
import static com.evtelio.zbooking.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ui.personal.about.CustomerServiceCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Robolectric records the started intent without running it, so the feedback screen is built
     * from next(service) and gets whatever extras the service screen put on that intent.
     */
    private static FeedbackActivity open() {
        CustomerServiceCenterActivity service = Robolectric.buildActivity(CustomerServiceCenterActivity.class).setup().get();
        service.findViewById(R.id.btn_feedback).performClick();
        return Robolectric.buildActivity(FeedbackActivity.class, next(service)).setup().get();
    }

    @Test
    public void feedbackFromCustomerServiceIsSentAndKept() throws Exception {
        JSONObject account = signIn(true);
        FeedbackActivity screen = open();
        // The send button starts disabled while the feedback field is empty.
        assertFalse(screen.findViewById(R.id.btn_next).isEnabled());
        ((EditText) screen.findViewById(R.id.edit_feedback)).setText("早餐可以更丰富");
        screen.findViewById(R.id.btn_next).performClick();
        // Submitting completes asynchronously, so the toast and the stored entry are checked only
        // once the screen has begun finishing.
        until(screen::isFinishing);
        assertTrue(ShadowToast.showedToast("提交成功，感谢您的反馈"));
        JSONObject kept = account.getJSONArray("feedback").getJSONObject(0);
        assertEquals("早餐可以更丰富", kept.getString("content"));
        // The kept entry also carries the terminal type the screen sends, compared as the string
        // "2".
        assertEquals("2", kept.getString("terminalType"));
    }

    @Test
    public void emptyTextCannotBeSentAndEmojiIsRefused() throws Exception {
        JSONObject account = signIn(true);
        FeedbackActivity screen = open();
        EditText text = screen.findViewById(R.id.edit_feedback);
        text.setText("很好");
        // Text is set and then cleared so the check covers the button turning disabled again after
        // it had text, not only its starting state.
        text.setText("");
        assertFalse(screen.findViewById(R.id.btn_next).isEnabled());
        // The escaped pair is one supplementary character (UTF-16 surrogates) appended to
        // otherwise accepted text.
        text.setText("很好\uD83D\uDE00");
        screen.findViewById(R.id.btn_next).performClick();
        assertEquals("暂不支持输入表情符号", ShadowToast.getTextOfLatestToast());
        // A refused submission must leave the account with no feedback key at all, not merely an
        // empty array.
        assertNull(account.get("feedback"));
    }
}
