/*
 * Tests the about screen and the update download behind it. A version check compares the installed
 * version with the server's offer, then either shows the offer's notes in a popup or reports the
 * app as current. Choosing the update downloads the package while a notification shows its
 * progress. installed rewrites the package info the app reads, so one server offer can count as
 * newer or as the same. checkUpdate opens the screen and taps the version button, and notification
 * renders the status bar notification so its texts can be read like views. The last two tests call
 * UpdateDownLoad directly to check the rates it reports and how a failed download ends.
 */
package com.evtelio.zbooking.ui.personal.about;

import static com.evtelio.zbooking.Screens.call;
import static com.evtelio.zbooking.Screens.fetch;
import static com.evtelio.zbooking.Screens.next;
import static com.evtelio.zbooking.Screens.popup;
import static com.evtelio.zbooking.Screens.text;
import static com.evtelio.zbooking.Screens.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.VersionUpdateResponseModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.http.UpdateDownLoad;
import com.evtelio.zbooking.ui.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private final Context mApp = RuntimeEnvironment.getApplication();

    /** Installs the app as the given version (the version the seed offers is the app's own, 1.1 = 2). */
    private void installed(int versionCode, String versionName) {
        // The mutable package info changes what the app reads as its own version for the rest of
        // the test.
        android.content.pm.PackageInfo app = shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName());
        app.versionCode = versionCode;
        app.versionName = versionName;
    }

    private AboutActivity checkUpdate() {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        screen.findViewById(R.id.btn_version).performClick();
        return screen;
    }

    /** The download notification as the status bar draws it. */
    private View notification() {
        Notification shown = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(112);
        // apply inflates the notification's RemoteViews into real views; null means no
        // notification with that id is showing.
        return shown == null ? null : shown.contentView.apply(mApp, new FrameLayout(mApp));
    }

    @Test
    public void anOlderAppGetsTheNotesAndDownloadsTheUpdateWithItsProgress() throws Exception {
        installed(1, "1.0");
        AboutActivity screen = checkUpdate();
        assertEquals("版本更新（1.0）", text(screen, R.id.btn_version));
        // The notes popup appears only after the server answers.
        until(() -> popup(R.id.text_content) != null);
        assertEquals("个人中心可更换头像\n修复已知问题", text(popup(R.id.text_content)));
        assertEquals("Version:1.1", text(popup(R.id.text_versionName)));

        popup(R.id.btn_update).performClick();
        // Both checks sit in one condition because the notification may not exist yet when polling
        // starts.
        until(() -> notification() != null && "100%".equals(text(notification(), R.id.text_rate)));
        assertEquals("下载完成", text(notification(), R.id.downloading_text));
        assertEquals(100, ((ProgressBar) notification().findViewById(R.id.progressbar_download)).getProgress());
    }

    @Test
    public void theSameVersionIsUpToDate() throws Exception {
        // Without installed, the app keeps its own version, which equals the offer.
        AboutActivity screen = checkUpdate();
        assertEquals("版本更新（1.1）", text(screen, R.id.btn_version));
        until(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theEntriesOpenTheSurveyAndThePages() throws Exception {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        screen.findViewById(R.id.btn_user).performClick();
        assertEquals(UserExperienceActivity.class.getName(), next(screen).getComponent().getClassName());
        screen.findViewById(R.id.btn_service_agreement).performClick();
        Intent page = next(screen);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Each page entry opens the web view with its address under "data".
        assertEquals("http://res.booking.example/h5/service.html", page.getStringExtra("data"));
        screen.findViewById(R.id.btn_newIntroduce).performClick();
        assertEquals("http://res.booking.example/h5/introduction.html", next(screen).getStringExtra("data"));
    }

    /** The rate after each block read: below 100 until the whole file is written, even when the announced size is short. */
    @Test
    public void theProgressReachesAHundredOnlyWhenTheFileIsWritten() throws Exception {
        VersionUpdateResponseModel.ClientUpgrade info = ((VersionUpdateResponseModel)
                call(answer -> ThreadPoolExecutor.getINSTANCE().checkVersion(1, 1, answer))).clientUpgrade;
        // The package is fetched separately, so it can be compared with what each download writes.
        byte[] update = fetch(info.downloadUrl);
        // The same file is downloaded twice: once with the server's size and once with an
        // announced "1K".
        for (String size : new String[] {info.size, "1K"}) {
            UpdateDownLoad download = new UpdateDownLoad();
            List<Integer> rates = new ArrayList<>();
            // This override of sendMessageAtTime, which the usual send and post calls reach,
            // records getRate() at each message instead of queueing it. Returning true reports the
            // message as accepted.
            Handler record = new Handler(Looper.getMainLooper()) {
                @Override
                public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                    rates.add(download.getRate());
                    return true;
                }
            };
            info.size = size;
            // downLoadUpdate finishes on this thread and returns the path of the written file.
            String path = download.downLoadUpdate(info, record);
            assertArrayEquals(update, Files.readAllBytes(new File(path).toPath()));
            assertEquals(Integer.valueOf(100), rates.get(rates.size() - 1));
            // Rates never fall, and every rate before the last is below 100. So [10, 55, 100]
            // passes and [40, 100, 100] fails.
            for (int i = 1; i < rates.size(); i++) {
                assertTrue(rates.toString(), rates.get(i) >= rates.get(i - 1) && (rates.get(i - 1) < 100));
            }
        }
    }

    @Test
    public void aFailedDownloadClearsItsNotificationAndSaysSo() throws Exception {
        VersionUpdateResponseModel.ClientUpgrade info = ((VersionUpdateResponseModel)
                call(answer -> ThreadPoolExecutor.getINSTANCE().checkVersion(1, 1, answer))).clientUpgrade;
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // the server no longer has the package; then no server answers at all
        for (String url : new String[] {info.downloadUrl + ".gone", "http://127.0.0.1:1/update.apk"}) {
            info.downloadUrl = url;
            // Clearing the toasts stops the second round from passing on the first round's failure
            // message.
            ShadowToast.reset();
            new UpdateDownLoad().updateVersion(info, screen);
            // updateVersion puts the notification up before it returns.
            assertTrue(notification() != null);
            // The round passes only when both hold: the notification is removed and the failure
            // toast is shown.
            until(() -> notification() == null && "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
