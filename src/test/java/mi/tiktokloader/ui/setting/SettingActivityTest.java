/*
 * Robolectric tests of SettingActivity. The first test puts two files of known size in the
 * download directory and adds one DownloadItem row for each, then opens the screen. It checks the
 * toolbar, the status bar colour and the cache size shown, then drives the clear-cache dialog:
 * Cancel must leave rows and files, OK must empty both and show 0.0M. The second test puts a
 * sentence containing a link on the clipboard, taps the detect button, and expects the link in the
 * latest dialog's message. AppDataBase's shared instance is set to null before each test and
 * closed and set to null after it.
 */
package mi.tiktokloader.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import app.res.StorageUtils;
import app.res.ViewIds;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.file.Files;

import mi.tiktokloader.db.database.AppDataBase;
import model.DownloadItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Each test builds this itself, and tearDown destroys it.
     */
    private ActivityController<SettingActivity> screen;

    @Before
    public void freshDatabase() {
        // Screens of earlier tests may have left the shared instance open on their own files.
        AppDataBase.setInstance(null);
    }

    @After
    public void tearDown() {
        // The screen is destroyed before the database it reads is closed, and only then is the
        // instance set to null, as freshDatabase also does.
        screen.destroy();
        AppDataBase.getInstance().close();
        AppDataBase.setInstance(null);
    }

    private int rows() {
        // Counts rows by loading the whole table; blockingGet makes the test thread wait for the
        // query run on the io scheduler.
        return AppDataBase.getInstance().getDownloadInfoDao().loadAll().subscribeOn(Schedulers.io()).blockingGet().size();
    }

    private TextView size() {
        return screen.get().findViewById(ViewIds.tvCacheSize);
    }

    /**
     * Each call opens the dialog afresh through the button and clicks the chosen action on the
     * newest dialog; the cast holds only while that dialog is a MaterialDialog.
     */
    private void press(WhichButton which) {
        screen.get().findViewById(ViewIds.btnClearCache).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(dialog, which).performClick();
    }

    @Test
    public void showsCacheSizeCancelKeepsOkClears() throws Exception {
        File dir = new File(StorageUtils.INSTANCE.getDownloadDir(RuntimeEnvironment.getApplication()));
        File a = new File(dir, "a.mp4"), b = new File(dir, "b.jpg");
        // 1 << 20 is 1,048,576 bytes (1 MiB) and 1 << 19 is 524,288 (half of that), so the two
        // files total 1.5 MiB, which the screen must show as 1.5M.
        Files.write(a.toPath(), new byte[1 << 20]);
        Files.write(b.toPath(), new byte[1 << 19]);
        for (File f : new File[] {a, b}) {
            DownloadItem item = new DownloadItem();
            item.setFileLocalPath(f.getPath());
            AppDataBase.getInstance().getDownloadInfoDao().insert(item).subscribeOn(Schedulers.io()).blockingGet();
        }
        // Built after the files and rows exist, so the first size shown already counts both files.
        screen = Robolectric.buildActivity(SettingActivity.class).setup();
        assertEquals("Settings", screen.get().getToolbar().getTitle().toString());
        assertNotNull(screen.get().getToolbar().getNavigationIcon());
        // parseColor turns a six-digit colour into an opaque ARGB int, so the window colour must
        // also be fully opaque to be equal.
        assertEquals(Color.parseColor("#1565C0"), screen.get().getWindow().getStatusBarColor());
        assertEquals("1.5M", size().getText().toString());

        press(WhichButton.NEGATIVE);
        // Runs pending main-looper work so that any effect of Cancel lands before rows and files
        // are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(2, rows());
        assertTrue(a.exists() && b.exists());

        press(WhichButton.POSITIVE);
        // The clear is awaited by polling: up to 1000 rounds of 20 ms (about 20 s), each idling
        // the main looper so posted updates reach the TextView. If the text never changes, the
        // assertions that follow fail.
        for (int i = 0; i < 1000 && !"0.0M".contentEquals(size().getText()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("0.0M", size().getText().toString());
        assertEquals(0, rows());
        // The directory itself must survive the clear: if it were deleted, listFiles would return
        // null and this line would throw.
        assertEquals(0, dir.listFiles().length);
    }

    @Test
    public void detectClipboardShowsTheCopiedLink() {
        screen = Robolectric.buildActivity(SettingActivity.class).setup();
        ClipboardManager clip = (ClipboardManager) screen.get().getSystemService(Context.CLIPBOARD_SERVICE);
        // The link sits inside other words, and contains accepts either the bare URL or the whole
        // text in the message.
        clip.setPrimaryClip(ClipData.newPlainText("", "Watch https://v.douyin.com/abc/ now"));
        screen.get().findViewById(ViewIds.btnDetectClipboard).performClick();
        ShadowLooper.idleMainLooper();
        // Assumes the latest dialog shows its text in the framework's android.R.id.message view;
        // otherwise message is null.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("https://v.douyin.com/abc/"));
    }
}
