/*
 * Tests editing the signed-in user's details. Names are saved and shown by the personal centre, a
 * phone number must be well formed and verified before it is saved, and a camera picture is
 * cropped, uploaded and set as the avatar. openEdit walks the path a user takes, from the centre
 * through the details screen to the edit screen. It builds each screen from the intent the
 * previous one started, so each screen gets the same extras it would in the app. save types a
 * phone number and taps next. MediaScanner answers the media store's scan call during the camera
 * test.
 */
package com.evtelio.zbooking.ui.personal;

import static com.evtelio.zbooking.Screens.crop;
import static com.evtelio.zbooking.Screens.fetch;
import static com.evtelio.zbooking.Screens.next;
import static com.evtelio.zbooking.Screens.popup;
import static com.evtelio.zbooking.Screens.signIn;
import static com.evtelio.zbooking.Screens.text;
import static com.evtelio.zbooking.Screens.until;
import static com.evtelio.zbooking.Screens.writePicture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PersonalMessageUpdateActivityTest {

    /** The personal details screen as the centre opens it, then its edit screen. */
    private static PersonalMessageUpdateActivity openEdit() {
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // The centre fills in the name once the user's details have loaded, and the test waits for
        // that before going on.
        until(() -> !text(centre, R.id.text_name).isEmpty());
        centre.findViewById(R.id.linear_personal).performClick();
        PersonalMessageActivity details = Robolectric.buildActivity(PersonalMessageActivity.class, next(centre)).setup().get();
        details.findViewById(R.id.text_update).performClick();
        return Robolectric.buildActivity(PersonalMessageUpdateActivity.class, next(details)).setup().get();
    }

    private static void save(Activity screen, String phone) {
        ((EditText) screen.findViewById(R.id.edit_phone)).setText(phone);
        screen.findViewById(R.id.btn_next).performClick();
    }

    @Test
    public void editedNamesAreSavedAndTheCentreShowsThem() throws Exception {
        // signIn(true) gives an account that already has details: the first name 小明 and the phone
        // 13912345678, which the save keeps unchanged.
        JSONObject account = signIn(true);
        PersonalMessageUpdateActivity edit = openEdit();
        assertEquals("小明", text(edit, R.id.edit_ming));
        ((EditText) edit.findViewById(R.id.edit_ming)).setText("小刚");
        ((EditText) edit.findViewById(R.id.edit_xing)).setText("赵");
        save(edit, "13912345678");
        // showedToast looks through every toast shown, not only the latest one.
        until(edit::isFinishing);
        assertTrue(ShadowToast.showedToast("修改成功"));
        assertEquals("小刚", account.getString("firstName"));
        assertEquals("赵", account.getString("lastName"));

        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // A fresh centre shows the family name before the given name: 赵 then 小刚.
        assertEquals("赵小刚", text(centre, R.id.text_name));
    }

    @Test
    public void aWrongOrUncheckedPhoneIsRefusedAndTheCheckOpens() throws Exception {
        JSONObject account = signIn(true);
        PersonalMessageUpdateActivity edit = openEdit();
        // Ten digits starting with 2 fail the format check before verification is looked at.
        save(edit, "2391234567");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // A well-formed number other than the account's own is marked unverified and is not saved.
        save(edit, "13711112222");
        assertEquals("未验证", text(edit, R.id.text_check));
        assertEquals("请先验证手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals("13912345678", account.getString("phone"));

        edit.findViewById(R.id.text_check).performClick();
        // The check screen opens for a result and gets the typed number as data_1, the extra that
        // PersonalCheckPhoneActivity reads.
        Intent check = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(PersonalCheckPhoneActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("13711112222", check.getStringExtra("data_1"));
    }

    /** Stand-in for the device's media provider, which the platform asks to scan a camera's output file (apps
     * targeting below 30): it scans nothing and answers the file's own address. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        /**
         * Returning true reports the provider as loaded; the remaining methods return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void theCameraPictureIsCroppedUploadedAndBecomesTheUsersAvatar() throws Exception {
        JSONObject account = signIn(true);
        // External storage is reported as mounted and the provider is registered before openEdit,
        // so both are in place when the camera option is taken.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        PersonalMessageUpdateActivity edit = openEdit();
        edit.findViewById(R.id.imgBtn_head).performClick();
        popup(R.id.btn_camera).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture is written where the camera intent's EXTRA_OUTPUT points, as a camera app
        // would. The result carries no data, so the screen must read that file.
        writePicture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0xff22aa44);
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        byte[] cropped = crop(edit, 0xff44aa22);

        // Both the server account and the local User must hold the same new address before the
        // upload is checked. The null test avoids calling equals on a missing value.
        until(() -> account.getString("headImg") != null && account.getString("headImg").equals(User.getUser().getHeadImg()));
        assertArrayEquals(cropped, fetch(account.getString("headImg")));
    }
}
