/*
 * Tests the first-time details screen. A given name, a family name, a mobile number and an
 * optional avatar are saved to the signed-in account, and then the price preference screen starts.
 * type fills the three fields and taps next, so each call is one submit attempt. The first test
 * opens the screen with "data_1" set to 555 and checks that this value and the uploaded avatar
 * address are passed on. The second opens it with no extras and sends the form twice. The third
 * checks which field is reported first.
 */
package com.evtelio.zbooking.ui.personal;

import static com.evtelio.zbooking.Screens.crop;
import static com.evtelio.zbooking.Screens.fetch;
import static com.evtelio.zbooking.Screens.next;
import static com.evtelio.zbooking.Screens.popup;
import static com.evtelio.zbooking.Screens.signIn;
import static com.evtelio.zbooking.Screens.until;
import static com.evtelio.zbooking.Screens.writePicture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.ui.personal.preference.PreferencePriceActivity;
import com.evtelio.zbooking.utils.SharePreferenceUtils;
import com.evtelio.zbooking.utils.SystemCameraUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PersonalMessageSettingActivityTest {

    /**
     * ming ends up as the account's firstName and xing as its lastName.
     */
    private static void type(Activity screen, String ming, String xing, String phone) {
        ((EditText) screen.findViewById(R.id.edit_ming)).setText(ming);
        ((EditText) screen.findViewById(R.id.edit_xing)).setText(xing);
        ((EditText) screen.findViewById(R.id.edit_phone)).setText(phone);
        screen.findViewById(R.id.btn_next).performClick();
    }

    @Test
    public void theNewUserSetsAnAvatarFromTheGalleryAndTheirDetails() throws Exception {
        JSONObject account = signIn(false);
        PersonalMessageSettingActivity screen = Robolectric.buildActivity(PersonalMessageSettingActivity.class,
                new Intent().putExtra("data_1", 555)).setup().get();

        screen.findViewById(R.id.imgBtn_head).performClick();
        // The avatar popup's photo button starts a pick activity for a result, which is read back
        // below.
        popup(R.id.btn_photo).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(screen.getCacheDir(), "gallery/beach.jpg");
        writePicture(picture, 0xff3366cc);
        // A picture written to the cache directory comes back as the pick result's data URI, the
        // way a gallery would return it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The bytes that crop returns are what must be uploaded as the avatar.
        byte[] cropped = crop(screen, 0xffcc6633);
        // the screen has the picture's address once it drops the cropped file
        until(() -> !new File(SystemCameraUtils.PHOTO_DIR, "soult.jpg").exists());
        // fetch downloads from the address the account now holds, which shows the server stored
        // the cropped image.
        assertArrayEquals(cropped, fetch(account.getString("headImg")));

        // Clearing the pick and any other earlier starts makes next return the intent that the
        // submit started.
        shadowOf(screen).clearNextStartedActivities();
        type(screen, "小红", "张", "13612345678");
        Intent next = next(screen);
        assertEquals(PreferencePriceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(555, next.getIntExtra("data_1", 0));
        // The uploaded avatar's address is passed on as data_2, and 555 goes on unchanged as
        // data_1.
        assertEquals(account.getString("headImg"), next.getStringExtra("data_2"));
        assertEquals("小红", account.getString("firstName"));
        assertEquals("张", account.getString("lastName"));
        assertEquals("13612345678", account.getString("phone"));
        // The locally stored user info is flagged as well, not only the server account.
        assertTrue(SharePreferenceUtils.getUserInfo(screen).hasPersonalMessage);
    }

    @Test
    public void openedOutsideSignUpTheFormCanBeSentAgainAfterASave() throws Exception {
        JSONObject account = signIn(false);
        PersonalMessageSettingActivity screen = Robolectric.buildActivity(PersonalMessageSettingActivity.class).setup().get();
        type(screen, "小红", "张", "13612345678");
        assertEquals(PreferencePriceActivity.class.getName(), next(screen).getComponent().getClassName());
        assertEquals("小红", account.getString("firstName"));
        // back on this screen the user can change and send the details again
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_next).getVisibility());
        // The progress bar is hidden again, so the screen is not left waiting on the first save.
        assertEquals(View.GONE, screen.findViewById(R.id.progressbar2).getVisibility());
        type(screen, "小兰", "张", "13612345678");
        next(screen);
        // The second send overwrites the first name on the server.
        assertEquals("小兰", account.getString("firstName"));
    }

    @Test
    public void aNameAndAMobileNumberAreRequired() throws Exception {
        JSONObject account = signIn(false);
        PersonalMessageSettingActivity screen = Robolectric.buildActivity(PersonalMessageSettingActivity.class).setup().get();
        // With both names empty, the name is reported even though the number is valid.
        type(screen, "", "", "13612345678");
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        // An empty family name is accepted, so the empty number is reported next.
        type(screen, "小红", "", "");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Ten digits, one fewer than the accepted number's eleven, are refused as malformed.
        type(screen, "小红", "", "1361234567");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts starts a screen or writes to the account.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(account.getString("firstName"));
    }
}
