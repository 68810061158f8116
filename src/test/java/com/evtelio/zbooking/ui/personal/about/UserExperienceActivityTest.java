/*
 * Tests the survey screen, which sends its answers as five question and answer pairs that the
 * server adds to the account's "surveys" list. GROUPS lists every radio group on the screen.
 * Tapping the first button of each group answers all the choice questions, which leaves only the
 * free-text field edit_fourth.
 */
package com.evtelio.zbooking.ui.personal.about;

import static com.evtelio.zbooking.Screens.signIn;
import static com.evtelio.zbooking.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserExperienceActivityTest {

    private static final int[] GROUPS = {R.id.rg_one, R.id.rg_second_1, R.id.rg_second_2, R.id.rg_second_3, R.id.rg_second_4,
            R.id.rg_second_5, R.id.rg_second_6, R.id.rg_third_1, R.id.rg_third_2, R.id.rg_third_3, R.id.fifth_1, R.id.fifth_2_2};

    @Test
    public void theAnswersAreSentAsFiveQuestions() throws Exception {
        JSONObject account = signIn(true);
        UserExperienceActivity screen = Robolectric.buildActivity(UserExperienceActivity.class).setup().get();
        for (int group : GROUPS) {
            ((RadioGroup) screen.findViewById(group)).getChildAt(0).performClick();
        }
        ((EditText) screen.findViewById(R.id.edit_fourth)).setText("希望支持更多城市");
        screen.findViewById(R.id.btn_submit).performClick();
        until(screen::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The first stored survey is a list of five entries.
        JSONArray survey = account.getJSONArray("surveys").getJSONArray(0);
        assertEquals(5, survey.size());
        assertEquals("1.您对“蜘蛛订房Z-Booking”的总体感受打分，您会给多少分？", survey.getJSONObject(0).getString("question"));
        // The first option of question one is saved as "5分".
        assertEquals("5分", survey.getJSONObject(0).getString("answer"));
        // The typed text is the fourth answer, at index 3.
        assertEquals("希望支持更多城市", survey.getJSONObject(3).getString("answer"));
        // Question two gathers the six rg_second groups, one answer line each, joined with "\n".
        assertEquals(6, survey.getJSONObject(1).getString("answer").split("\n").length);
    }

    @Test
    public void eachQuestionMustBeAnswered() throws Exception {
        JSONObject account = signIn(true);
        UserExperienceActivity screen = Robolectric.buildActivity(UserExperienceActivity.class).setup().get();
        screen.findViewById(R.id.btn_submit).performClick();
        // With nothing chosen, question one is reported first.
        assertEquals("第一题为必选题哦！", ShadowToast.getTextOfLatestToast());
        for (int group : GROUPS) {
            ((RadioGroup) screen.findViewById(group)).getChildAt(0).performClick();
        }
        screen.findViewById(R.id.btn_submit).performClick();
        // With every group answered, the empty text field is the only thing left to report.
        assertEquals("第四题为必答题哦！", ShadowToast.getTextOfLatestToast());
        // A refused submit writes no surveys key at all.
        assertNull(account.get("surveys"));
    }
}
