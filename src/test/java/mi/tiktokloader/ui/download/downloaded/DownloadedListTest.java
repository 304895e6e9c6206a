/*
 * Tests the downloaded list against rows written to the real database and files of set size in the
 * app's download directory, on both the home page and DownloadedListActivity. Helpers insert rows,
 * open screens through Robolectric controllers and poll with await while idling the main looper,
 * since database work runs on the io scheduler. Each opened controller is kept in screens so
 * tearDown can destroy it before closing and clearing the shared database. The list helpers skip
 * the banner header that sits at adapter position 0.
 */
package mi.tiktokloader.ui.download.downloaded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.roughike.bottombar.BottomBar;

import app.download.dao.DownloadInfoDao;
import app.res.StorageUtils;
import app.res.ViewIds;
import bility.dy.downloader.R;
import io.reactivex.schedulers.Schedulers;
import mi.tiktokloader.HomeActivity;
import mi.tiktokloader.db.database.AppDataBase;
import mi.tiktokloader.ui.gallery.GalleryActivity;
import mi.tiktokloader.ui.play.VideoPlayActivity;
import model.DownloadItem;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The downloaded list with rows in the real database, from the screens that host it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers opened by a test, destroyed in tearDown; screens a test destroys itself are left
     * out so they are not torn down twice.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void freshDatabase() {
        // Screens of earlier tests may have left the shared instance open on their own files.
        AppDataBase.setInstance(null);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // Closed only after the screens are destroyed, then cleared so the next test does not
        // reuse this closed instance.
        AppDataBase.getInstance().close();
        AppDataBase.setInstance(null);
    }

    private static DownloadInfoDao dao() {
        return AppDataBase.getInstance().getDownloadInfoDao();
    }

    /**
     * Only the length is set, so the file reads as zeros; the row's size label comes from it, e.g.
     * 1_572_864 bytes is 1.5 × 1_048_576 and shows as "1.50M".
     */
    private File file(String name, int bytes) throws Exception {
        File file = new File(StorageUtils.INSTANCE.getDownloadDir(app), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
        return file;
    }

    private DownloadItem video(String title, String path) {
        // The author nickname gives the row's "@amy" label and the uid 7 ends up in the profile
        // link.
        String extra = "{\"dy_data\":{\"authorInfo\":{\"nickname\":\"amy\",\"uid\":\"7\"}}}";
        return insert(new DownloadItem(0, title, "http://cdn.example.com/v", "", path, 1, 0, "", extra));
    }

    private DownloadItem album(String... paths) {
        // Album paths are joined with commas; the row shows their count, e.g. three paths give
        // "x3".
        return insert(new DownloadItem(0, "album", "", "", "", 2, 0, String.join(",", paths), null));
    }

    private static DownloadItem insert(DownloadItem item) {
        // Blocks until the io-scheduler write completes, then the returned id replaces the 0 the
        // item was built with.
        item.setId(dao().insert(item).subscribeOn(Schedulers.io()).blockingGet());
        return item;
    }

    private static List<DownloadItem> rows() {
        return dao().loadAll().subscribeOn(Schedulers.io()).blockingGet();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 1000 tries 20 ms apart, about 20 seconds, idling the main looper each time so
        // results posted back from background work get handled; the final check fails the test if
        // the condition never held.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The screen's downloaded list once its rows (count) are shown; its adapter has the banner header first. */
    private RecyclerView list(Activity screen, int count) throws Exception {
        RecyclerView list = screen.findViewById(ViewIds.recyclerView);
        // count + 1 because of the header, and the last row must also have a bound view holder so
        // its views can be read.
        await(() -> list.getAdapter().getItemCount() == count + 1 && list.findViewHolderForAdapterPosition(count) != null);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // position + 1 skips the header; the view holder must already be bound, which list()
        // waited for.
        return list.findViewHolderForAdapterPosition(position + 1).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsRowsNewestFirstWithSizeCountAndAuthor() throws Exception {
        video("clip", file("clip.mp4", 1_572_864).getPath());
        album("a.jpg", "b.jpg", "c.jpg");
        HomeActivity home = open(HomeActivity.class, null);
        RecyclerView list = list(home, 2);
        // The album, inserted last, is row 0, so rows run newest first.
        assertEquals("album", text(row(list, 0), R.id.path));
        assertEquals("x3", text(row(list, 0), R.id.file_size));
        // The album row has no extra data, so its avatar is hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.avatar_container).getVisibility());
        assertEquals("clip", text(row(list, 1), R.id.path));
        assertEquals("1.50M", text(row(list, 1), R.id.file_size));
        assertEquals("@amy", text(row(list, 1), R.id.tv_name));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.avatar_container).getVisibility());
        assertEquals(View.GONE, home.findViewById(ViewIds.emptyView).getVisibility());
        // Tapping the avatar opens the profile link built from uid 7.
        row(list, 1).findViewById(R.id.avatar_container).performClick();
        assertEquals("snssdk1128://user/profile/7", shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(app).checkActivities(true); // where no app handles the profile link, nothing happens
        row(list, 1).findViewById(R.id.avatar_container).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyListShowsEmptyViewUnderToolbar() throws Exception {
        ActivityController<DownloadedListActivity> controller = Robolectric.buildActivity(DownloadedListActivity.class).setup();
        screens.add(controller.recreate()); // the recreated screen holds its one restored list
        DownloadedListActivity screen = controller.get();
        // Exactly one DownloadedListFragment after recreation, so the restored list is not joined
        // by a second.
        assertEquals(1, screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DownloadedListFragment).count());
        // With no rows only the header is present, so this waits for count 1 and position 0.
        list(screen, 0);
        await(() -> screen.findViewById(ViewIds.emptyView).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.downloaded), screen.getToolbar().getTitle().toString());
    }

    @Test
    public void rowsOpenThePlayerAtTheirPositionTheGalleryOrTheMissingFileToast() throws Exception {
        video("clip", file("clip.mp4", 1000).getPath());
        album("a.jpg", "b.jpg");
        // The file for "gone" is never created, so its row points at a missing file.
        video("gone", new File(StorageUtils.INSTANCE.getDownloadDir(app), "gone.mp4").getPath());
        // Newest first: row 0 is "gone", row 1 the album, row 2 the clip.
        RecyclerView list = list(open(DownloadedListActivity.class, null), 3);

        row(list, 2).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the tapped row's list position, 2, not its adapter position.
        assertEquals(2, play.getIntExtra("param_position", -1));
        VideoPlayActivity player = open(VideoPlayActivity.class, play);
        ShadowLooper.idleMainLooper();
        assertEquals("clip", player.getToolbar().getTitle().toString());
        assertNotNull(((PlayerView) player.findViewById(ViewIds.playerView)).getPlayer());

        row(list, 1).performClick();
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), gallery.getStringArrayListExtra("param_pics"));

        row(list, 0).performClick();
        // A missing file starts nothing and shows a toast instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("file not exist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreMenuSharesAndDeletesRowsThenTheirDatabaseRowsAndFiles() throws Exception {
        File clip = file("clip.mp4", 1000);
        File a = file("a.jpg", 10);
        File b = file("b.jpg", 10);
        video("clip", clip.getPath());
        album(a.getPath(), b.getPath());
        DownloadedListActivity screen = open(DownloadedListActivity.class, null);
        RecyclerView list = list(screen, 2);
        row(list, 0).findViewById(R.id.more).performClick();
        Menu albumMenu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        row(list, 1).findViewById(R.id.more).performClick();
        Menu videoMenu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // The album menu has one item, used below to delete; the video menu has share, save to
        // album and delete.
        assertEquals(1, albumMenu.size());
        assertEquals(3, videoMenu.size());

        click(videoMenu.getItem(0));
        // Share starts a chooser whose wrapped ACTION_SEND carries the file as a content URI from
        // the app's file provider.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("bility.dy.downloader.fileprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertEquals(app.getString(R.string.item_save_album), videoMenu.getItem(1).getTitle().toString());
        click(videoMenu.getItem(1));
        // Saving reports success with a toast, waited for because it does not appear at once.
        await(() -> app.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.item_delete), videoMenu.getItem(2).getTitle().toString());
        click(videoMenu.getItem(2));
        click(albumMenu.getItem(0));
        // Both rows leave the adapter at once, leaving only the header, while both database rows
        // are still present.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(2, rows().size());
        // Database rows and files are removed only once the looper clock moves on; then the clip
        // and both album files are gone.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        await(() -> rows().isEmpty() && !clip.exists() && !a.exists() && !b.exists());
        await(() -> screen.findViewById(ViewIds.emptyView).getVisibility() == View.VISIBLE);
    }

    private static void click(MenuItem item) {
        // Runs the item's hidden invoke method so its click handling fires without the popup being
        // shown.
        ReflectionHelpers.callInstanceMethod(item, "invoke");
    }

    @Test
    public void returningFromAViewerShowsTheRateDialogOnceEver() throws Exception {
        video("clip", file("clip.mp4", 1000).getPath());
        for (int round = 0; round < 2; round++) {
            // Latest dialog before this round, to prove the second round adds none.
            Dialog before = ShadowDialog.getLatestDialog();
            ActivityController<DownloadedListActivity> screen = Robolectric.buildActivity(DownloadedListActivity.class).setup();
            screens.add(screen);
            // Tapping the row starts a viewer.
            row(list(screen.get(), 1), 0).performClick();
            assertNotNull(shadowOf(app).getNextStartedActivity());
            // Back from the viewer: the screen is paused, stopped, then restarted and resumed.
            screen.pause().stop().restart().start().resume();
            ShadowLooper.idleMainLooper();
            if (round == 1) {
                assertSame(before, ShadowDialog.getLatestDialog());
                continue;
            }
            AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(rate.isShowing());
            // Accepting opens the store page for this package and sets sp_rate in the "pref"
            // preferences, after which round 1 shows no dialog.
            rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent store = shadowOf(app).getNextStartedActivity();
            assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
            assertTrue(app.getSharedPreferences("pref", 0).getBoolean("sp_rate", false));
        }
    }

    @Test
    public void leavingOrOpeningTheListMarksRowsReadAndTheBadgeDropsToZero() throws Exception {
        video("clip", file("clip.mp4", 1000).getPath());
        ActivityController<DownloadedListActivity> downloads = Robolectric.buildActivity(DownloadedListActivity.class).setup();
        list(downloads.get(), 1);
        // This screen is destroyed here and never added to screens.
        downloads.pause().stop().destroy();
        // Leaving the list marks its row read.
        await(() -> rows().get(0).getFileRead() == 1);

        album("a.jpg");
        video("new", file("new.mp4", 1000).getPath());
        HomeActivity home = open(HomeActivity.class, null);
        BottomBar bar = home.findViewById(ViewIds.bottomBar);
        // The badge is the second child of the second tab's frame and counts unread rows, here the
        // two new ones.
        TextView badge = (TextView) ((FrameLayout) bar.getTabAtPosition(1)).getChildAt(1);
        await(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));
        list(home, 3);
        // Opening the downloads tab and leaving it marks every row read; the badge hides and shows
        // "0".
        bar.getTabAtPosition(1).performClick();
        ShadowLooper.idleMainLooper();
        bar.getTabAtPosition(0).performClick();
        await(() -> badge.getVisibility() == View.GONE && "0".equals(badge.getText().toString()));
        for (DownloadItem row : rows()) {
            assertEquals(1, row.getFileRead());
        }

        screens.remove(screens.size() - 1).pause().stop().destroy(); // a closed home page follows the rows no more
        video("later", file("later.mp4", 1000).getPath());
        // Time for any update to arrive; the badge must stay "0".
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals("0", badge.getText().toString());
    }
}
