/*
 * Runs LoaderCore against a MockWebServer started through Sites, on a plain AppCompatActivity with
 * a Robolectric WebView. The server answers a /v/ video page with JSON naming a play URL on its
 * own port. It serves 40 000 bytes for /ok.mp4 and for images, a throttled 400 000 bytes for
 * /slow.mp4, and 404 otherwise. The recorder listener keeps the parsed bean and a text trail of
 * download events. Each test polls the main looper until the awaited event arrives, then checks
 * the saved file, its MediaStore entry and the database row.
 */
package mi.tiktokloader.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.res.StorageUtils;
import app.res.ViewIds;
import bility.dy.downloader.R;
import com.chad.library.adapter.base.BaseViewHolder;
import download.model.TikTokBean;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;
import listener.LinkListener;
import mi.tiktokloader.db.database.AppDataBase;
import mi.tiktokloader.loader.fetcher.WebViewChecker;
import mi.tiktokloader.ui.home.HomeLoadingListAdapter;
import model.DownloadItem;

import java.io.File;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.Sites;

/** Downloads as the app joins them: a parsed link, the result dialog's pick, then LoaderCore's download. */
@RunWith(RobolectricTestRunner.class)
public class LoaderCoreDownloadTest {
    /**
     * Written from download threads while the test reads it, hence a copy-on-write list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private TikTokBean bean;
    private MockWebServer server;
    private AppCompatActivity activity;
    private WebView webView;
    private LoaderCore core;

    /**
     * Records only what the tests check: progress with its percentage and an update with its
     * download state number; parse success keeps the bean.
     */
    private final LinkListener recorder = new LinkListener() {
        public void onParseStart(String link) { }
        public void onParseError(String link) { events.add("parseError"); }
        public void onParseCancel(String link) { }
        public void onParseSuccess(TikTokBean model) { bean = model; }
        public void onDownloadStart(TikTokBean model) { events.add("start"); }
        public void onDownloadProgress(TikTokBean model) { events.add("progress " + model.getProgress()); }
        public void onDownloadUpdate(TikTokBean model) { events.add("state " + model.getDownloadState()); }
        public void onDownloadSuccess(TikTokBean model) { events.add("success"); }
    };

    @Before
    public void setUp() throws Exception {
        // Clears the database singleton so this test's own application data folder is used.
        AppDataBase.setInstance(null);
        server = Sites.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/v/")) {
                    String play = "http://cdn.example.com:" + server.getPort() + path.substring(2) + ".mp4";
                    return new MockResponse().setBody("{\"data\":{\"title\":\"clip\",\"cover\":\"\",\"play\":\"" + play + "\"}}");
                }
                if (path.equals("/ok.mp4") || path.endsWith(".jpg")) {
                    return new MockResponse().setBody(new Buffer().write(new byte[40_000]));
                }
                if (path.equals("/slow.mp4")) {
                    // 8192 bytes every 100 ms: the 400 000 bytes take about five seconds, leaving
                    // time to cancel in the middle.
                    return new MockResponse().setBody(new Buffer().write(new byte[400_000])).throttleBody(8192, 100, TimeUnit.MILLISECONDS);
                }
                // Missing media such as /missing.mp4 and /missing end here, which drives the error
                // tests.
                return new MockResponse().setResponseCode(404);
            }
        });
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        webView = new WebView(activity);
        core = new LoaderCore(activity, webView, recorder);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        AppDataBase.getInstance().close();
        AppDataBase.setInstance(null);
    }

    /**
     * Polls up to 1000 times, 20 ms apart (about twenty seconds), running posted main-thread work
     * each round; on timeout it returns without failing and leaves the asserts after it to report.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The result dialog's first card: the high quality, or the album. */
    private void pickInDialog() throws InterruptedException {
        waitFor(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
        // Once parsing succeeds, the result dialog is the first fragment.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The click starts the download; the bean then arrives through onParseSuccess.
        dialog.getDialog().findViewById(ViewIds.video_quality_high).performClick();
        waitFor(() -> bean != null);
    }

    private void downloadVideo(String name) throws InterruptedException {
        core.checkOrCancelLink(Sites.link(server, "tiktok.com", "/v/" + name), false);
        pickInDialog();
    }

    private static List<DownloadItem> rows() {
        return AppDataBase.getInstance().getDownloadInfoDao().loadAll().subscribeOn(Schedulers.io()).blockingGet();
    }

    /** Published entries of that name; their dates are in seconds, as the MediaStore keeps them. */
    private int mediaStoreEntries(String displayName) {
        // Counts only published entries (is_pending = 0) in the external files collection.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"date_modified"}, "_display_name = ? AND is_pending = 0", new String[]{displayName}, null)) {
            while (c.moveToNext()) {
                // A value in milliseconds would exceed the current time in seconds and fail here.
                assertTrue(c.getLong(0) <= System.currentTimeMillis() / 1000);
            }
            return c.getCount();
        }
    }

    /** An album page opened as the app does by default: the WebView hands its HTML to the JS bridge. */
    private void downloadAlbum(String id, String images) throws Exception {
        String detail = "{\"awemeType\":68,\"desc\":\"cats\",\"images\":[" + images + "]}";
        // The detail JSON is URL-encoded inside the RENDER_DATA script.
        String html = "<head></head><body><script id=\"RENDER_DATA\" type=\"application/json\">"
                + URLEncoder.encode("{\"34\":{\"aweme\":{\"detail\":" + detail + "}}}", "utf-8") + "</script></body>";
        String link = Sites.link(server, "www.douyin.com", "/video/" + id);
        core.checkOrCancelLink(link, false);
        ((WebViewChecker.JsBridge) shadowOf(webView).getJavascriptInterface("java_obj")).showSource(link, html);
        pickInDialog();
    }

    @Test
    public void videoIsSavedToTheDownloadDirRegisteredAndRecorded() throws Exception {
        downloadVideo("ok");
        // The row is the last thing to appear, so this waits for the whole download.
        waitFor(() -> !rows().isEmpty());

        File file = new File(bean.getFilePath());
        assertEquals(new File(StorageUtils.INSTANCE.getDownloadDir(activity)), file.getParentFile());
        assertEquals(40_000, file.length());
        assertTrue(events.toString(), events.contains("progress 100") && events.contains("success"));
        // Exactly one published MediaStore entry for the saved file's name.
        assertEquals(1, mediaStoreEntries(file.getName()));
        DownloadItem row = rows().get(0);
        assertEquals(file.getPath(), row.getFileLocalPath());
        assertEquals(bean.getVideoUrl(), row.getFileDownloadUrl());
        assertEquals("clip", row.getFileName());
        // New downloads are stored as unread.
        assertEquals(0, row.getFileRead());
    }

    @Test
    public void albumOfTwoImagesIsTwoFilesAndOneRow() throws Exception {
        String img = "http://cdn.example.com:" + server.getPort() + "/";
        // An image entry with no URL is skipped.
        downloadAlbum("68", "{\"urlList\":[\"" + img + "a.jpg\"]},{\"urlList\":[]},{\"urlList\":[\"" + img + "b.jpg\"]}");
        waitFor(() -> !rows().isEmpty());

        File dir = new File(StorageUtils.INSTANCE.getDownloadDir(activity));
        // Names are the desc text plus the index among the images kept, so the skipped empty entry
        // leaves no gap: cats0 and cats1.
        File first = new File(dir, "cats0.jpg");
        File second = new File(dir, "cats1.jpg");
        assertEquals(40_000, first.length());
        assertEquals(40_000, second.length());
        // Two images: progress reaches 50 after the first and 100 after the second.
        assertEquals("[start, progress 50, progress 100, success]", events.toString());
        assertEquals(1, mediaStoreEntries("cats1.jpg"));
        List<DownloadItem> rows = rows();
        assertEquals(1, rows.size());
        // One row lists both paths joined by a comma, in album order.
        assertEquals(first.getPath() + "," + second.getPath(), rows.get(0).getFileLocalImgPaths());
    }

    @Test
    public void albumWithAMissingImageEndsInTheErrorCallbackWithNoRow() throws Exception {
        downloadAlbum("69", "{\"urlList\":[\"http://cdn.example.com:" + server.getPort() + "/missing\"]}");
        waitFor(() -> events.contains("state 2"));

        // The 404 ends the album right after start, with state 2 and no progress.
        assertEquals("[start, state 2]", events.toString());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void failingUrlEndsInTheErrorCallbackWithNoRow() throws Exception {
        downloadVideo("missing");
        waitFor(() -> events.contains("state 2"));

        // The failed request yields only the state-2 update, with no start event.
        assertEquals("[state 2]", events.toString());
        assertEquals(2, bean.getDownloadState());
        // The error also shows a toast, and no partial file is left behind.
        assertEquals("net error", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(bean.getFilePath()).exists());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void loadingListRemoveButtonCancelsTheDownload() throws Exception {
        downloadVideo("slow");
        waitFor(() -> !events.isEmpty());
        // Counts calls of the adapter's change callback.
        int[] changes = {0};
        HomeLoadingListAdapter adapter = new HomeLoadingListAdapter(activity, () -> {
            changes[0]++;
            return Unit.INSTANCE;
        });
        adapter.setNewData(Collections.singletonList(bean));
        BaseViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        // Binding the row ties its remove button to this bean's download.
        adapter.bindViewHolder(holder, 0);

        holder.itemView.findViewById(R.id.download_remove).performClick();
        assertEquals(1, changes[0]);
        assertEquals(100, bean.getProgress());
        // The cancelled download reports through onFailure, which LoaderCore passes on as a download start.
        waitFor(() -> events.contains("start"));

        // The cancelled download saves nothing: no success event, no file, no row.
        assertFalse(events.contains("success"));
        assertFalse(new File(bean.getFilePath()).exists());
        assertTrue(rows().isEmpty());
    }
}
