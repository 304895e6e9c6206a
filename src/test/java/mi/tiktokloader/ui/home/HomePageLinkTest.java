/*
 * Runs links through the home page's input against a MockWebServer that serves bodies from the
 * pages map and logs each requested path; links naming other hosts still reach it, as the request
 * log shows. Each test submits text by setting the input and clicking start, then polls with
 * waitFor until the start text, the CheckingResultDialog or the request log shows the outcome.
 * Parser choice comes from remote settings written to a temporary file named by the
 * remote.config.file property and reread by SettingHelper.init. WebView-checked links are
 * completed by calling the page bridge registered as java_obj directly.
 */
package mi.tiktokloader.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;
import bility.dy.downloader.R;
import checkresult.CheckingResultDialog;
import mi.tiktokloader.HomeActivity;
import mi.tiktokloader.db.database.AppDataBase;
import mi.tiktokloader.loader.fetcher.WebViewChecker;
import mi.tiktokloader.settings.SettingHelper;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.Sites;

/** Jobs 4-10: links submitted on the home page as the app joins it, the sites served locally. */
@RunWith(RobolectricTestRunner.class)
public class HomePageLinkTest {
    /**
     * Response body per request path; absent paths get 404.
     */
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    /**
     * Concurrent collections because the server's dispatcher writes from its own threads while the
     * test reads on the main thread.
     */
    private final List<String> requested = new CopyOnWriteArrayList<>();
    private MockWebServer server;
    private ActivityController<HomeActivity> home;
    /**
     * Created on the first remoteSettings call; null means no test changed settings.
     */
    private File remoteConfig;

    @Before
    public void setUp() throws Exception {
        server = Sites.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requested.add(request.getPath());
                String body = pages.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws Exception {
        home.pause().stop().destroy();
        server.shutdown();
        AppDataBase.getInstance().close();
        AppDataBase.setInstance(null);
        // Settings are reset while the property still names the file, so init reads the "{}".
        if (remoteConfig != null) {
            remoteSettings("{}");
            System.clearProperty("remote.config.file");
        }
    }

    @Test
    public void emptyOrUrlLessTextIsRefusedWithAToast() {
        submit("");
        assertEquals(string(R.string.link_is_empty), ShadowToast.getTextOfLatestToast());
        submit("look at this video");
        assertEquals(string(R.string.link_invalid), ShadowToast.getTextOfLatestToast());
        // Refused text never leaves the waiting state and sends no request.
        assertEquals(string(R.string.start_check_link), startText());
        assertTrue(requested.isEmpty());
    }

    @Test
    public void failedOrCancelledChecksReturnToWaiting() throws Exception {
        String waiting = string(R.string.start_check_link);
        submit("http://www.tiktok.com:" + server.getPort() + "/@a/video/404");
        // The checking label shows right after the click.
        assertEquals(string(R.string.check_link), startText());
        waitFor(() -> waiting.equals(startText()));
        // A page without the data the parser needs also ends the check.
        pages.put("/@a/video/html", "<html><body>Sign in</body></html>");
        submit("http://www.tiktok.com:" + server.getPort() + "/@a/video/html");
        waitFor(() -> waiting.equals(startText()));
        dyParserType(0); // Douyin links the OK way, parsed by DYParse2
        pages.put("/captcha", "<html><body>Verify you are human</body></html>");
        submit("http://v.douyin.com:" + server.getPort() + "/captcha");
        waitFor(() -> waiting.equals(startText()));
        // share links the OK way, parsed by DYParse reading render data only
        remoteSettings("{\"parser\": \"{\\\"dy_parser_type\\\": 2, \\\"dy_web_parser_ab\\\": 2}\"}");
        submit("http://v.douyin.com:" + server.getPort() + "/captcha");
        waitFor(() -> waiting.equals(startText()));

        pages.put("/@a/video/3", ttJson("Cancelled"));
        submit("http://www.tiktok.com:" + server.getPort() + "/@a/video/3");
        // A second click while checking cancels, and the label returns to waiting at once.
        home.get().findViewById(ViewIds.startButton).performClick();
        assertEquals(waiting, startText());
        // The response may still arrive; after it, no result dialog appears.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(home.get().getSupportFragmentManager().findFragmentByTag("CheckingResultDialog"));
    }

    @Test
    public void tikTokLinkShowsTheResultDialog() {
        pages.put("/@a/video/1", ttJson("Cat video"));
        // The URL is taken out of the surrounding words.
        submit("Watch http://www.tiktok.com:" + server.getPort() + "/@a/video/1 now");
        assertEquals(string(R.string.check_link), startText());
        View dialog = waitForDialog();
        assertEquals("Cat video", text(dialog, ViewIds.desc));
        assertEquals("tt_user", text(dialog, ViewIds.nickname));
        // The ttJson response has one play URL, so only the high quality row shows.
        assertEquals(View.VISIBLE, dialog.findViewById(ViewIds.video_quality_high).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(ViewIds.video_quality_middle).getVisibility());
        // The cover from the response is loaded from the server.
        waitFor(() -> requested.contains("/tt.jpg"));
        assertEquals(string(R.string.start_check_link), startText());
    }

    @Test
    public void aResultThatArrivesWhileTheAppIsAwayDoesNotBlockTheNextLink() throws Exception {
        pages.put("/@a/video/6", ttJson("Away"));
        submit("http://www.tiktok.com:" + server.getPort() + "/@a/video/6");
        home.pause().stop(); // the result dialog can't be shown now
        waitFor(() -> requested.contains("/@a/video/6"));
        // The result arrives while stopped; the same link submitted after resuming must still get
        // its dialog.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        home.restart().start().resume();
        submit("http://www.tiktok.com:" + server.getPort() + "/@a/video/6");
        assertEquals("Away", text(waitForDialog(), ViewIds.desc));
    }

    @Test
    public void douyinLinkOnTheOkPathShowsItsQualities() throws Exception {
        dyParserType(0); // Douyin links the OK way, parsed by DYParse2
        View dialog = openDouyin("/dy1");
        assertEquals("Dance", text(dialog, ViewIds.desc));
        assertEquals("dy_user", text(dialog, ViewIds.nickname));
        // The two bitRateList entries become the quality labels with their width and height, 1080
        // by 1920 and 720 by 1280.
        assertEquals(string(R.string.no_watermark, 1080, 1920), text(dialog, ViewIds.video_quality_high_text));
        assertEquals(string(R.string.no_watermark, 720, 1280), text(dialog, ViewIds.video_quality_middle_text));
        waitFor(() -> requested.contains("/dy.jpg"));

        ((DialogFragment) home.get().getSupportFragmentManager().findFragmentByTag("CheckingResultDialog")).dismiss();
        // The first dialog is dismissed so waitForDialog finds the new one.
        dyParserType(2); // share links the OK way, parsed by DYParse: a page with only a <video>
        // The title's text before " -" becomes the description and the source src the only
        // quality, labelled without a size.
        pages.put("/fb", "<html><head><title>Sunset -\u6296\u97f3</title></head><body><video mediatype=\"video\">"
                + "<source src=\"" + cdn("/fb.mp4") + "\"></video></body></html>");
        submit("http://v.douyin.com:" + server.getPort() + "/fb");
        dialog = waitForDialog();
        assertEquals("Sunset", text(dialog, ViewIds.desc));
        assertEquals(string(R.string.no_watermark_text), text(dialog, ViewIds.video_quality_high_text));
        assertEquals(View.GONE, dialog.findViewById(ViewIds.video_quality_middle).getVisibility());
    }

    @Test
    public void pickedQualityIsDownloadedAndListed() throws Exception {
        dyParserType(0); // Douyin links the OK way, parsed by DYParse2
        pages.put("/mid.mp4", "video bytes");
        View dialog = openDouyin("/dy2");
        // The home page's loading list, where a picked quality is queued as a download.
        HomeLoadingListAdapter list = (HomeLoadingListAdapter) ((RecyclerView) home.get()
                .findViewById(ViewIds.loadingRecyclerView)).getAdapter();
        dialog.findViewById(ViewIds.video_quality_middle).performClick();
        // The picked middle quality's URL is queued with the page's description as title.
        assertEquals(cdn("/mid.mp4"), list.getData().get(0).getVideoUrl());
        assertEquals("Dance", list.getData().get(0).getTitle());
        waitFor(() -> requested.contains("/mid.mp4"));
        // Only the picked file is fetched.
        assertFalse(requested.contains("/hi.mp4"));
        waitFor(() -> list.getData().isEmpty()); // done at 100 %
        waitFor(() -> AppDataBase.getInstance().getDownloadInfoDao().loadAll()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingGet().size() == 1); // and recorded
        // Picking a quality closes the result dialog.
        assertNull(home.get().getSupportFragmentManager().findFragmentByTag("CheckingResultDialog"));
    }

    @Test
    public void webViewPathParsesTheBridgedPageOrTimesOut() throws Exception {
        String album = "http://v.douyin.com:" + server.getPort() + "/album";
        // Under the default settings this link is loaded into the WebView, whose container becomes
        // visible.
        submit(album);
        WebView web = home.get().findViewById(ViewIds.webview);
        assertEquals(album, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, home.get().findViewById(ViewIds.webviewContainer).getVisibility());
        String detail = "{\"awemeType\":68,\"desc\":\"Album\",\"images\":[{\"urlList\":[\"" + cdn("/a1.jpg")
                + "\"]},{\"urlList\":[\"" + cdn("/a2.jpg") + "\"]}]}";
        // Calls the bridge as the page's script would, passing HTML whose RENDER_DATA entry under
        // "45" holds a detail with awemeType 68 and two images, which is shown as an album.
        bridge(web).showSource(album, renderData("{\"1\":{},\"45\":{\"aweme\":{\"detail\":" + detail + "}}}"));
        View dialog = waitForDialog();
        assertEquals("Album", text(dialog, ViewIds.desc));
        assertEquals(string(R.string.download_album), text(dialog, ViewIds.video_quality_high_text));
        assertEquals(View.GONE, dialog.findViewById(ViewIds.video_quality_middle).getVisibility());
        home.pause().stop().destroy(); // a new home page answers the parsed link from the page recorded for it
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        web = home.get().findViewById(ViewIds.webview);
        submit(album);
        assertEquals("Album", text(waitForDialog(), ViewIds.desc));
        // The new page loads nothing, so the answer came from what was recorded for this link.
        assertNull(shadowOf(web).getLastLoadedUrl());

        String silent = "http://v.douyin.com:" + server.getPort() + "/silent";
        submit(silent);
        // The page reports that it started but never hands back its source.
        shadowOf(web).getWebViewClient().onPageStarted(web, silent, null);
        home.get().findViewById(R.id.core_iv_discover).performClick(); // the panel asks the page for its HTML
        // The request is a javascript: URL calling java_obj.showSource with the link.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.java_obj.showSource('" + silent));
        // At 29 seconds it is still checking; by 31 the check has timed out and the label is back
        // to waiting.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertEquals(string(R.string.check_link), startText());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(string(R.string.start_check_link), startText());
        home.get().findViewById(R.id.core_iv_close).performClick();
        // Closing the panel hides the WebView container a moment later.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, home.get().findViewById(ViewIds.webviewContainer).getVisibility());

        submit(silent); // a cancelled check stops asking the page for its HTML
        shadowOf(web).getWebViewClient().onPageStarted(web, silent, null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        home.get().findViewById(ViewIds.startButton).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // After the cancel the view ends on about:blank rather than on a further javascript: call.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void kuaishouPageIsParsedByKsParse() throws Exception {
        String link = "http://v.kuaishou.com:" + server.getPort() + "/k1";
        // The page's HTML is handed over through the bridge; its title, video src and poster give
        // the description, the one quality and the cover that is then requested.
        submit(link);
        bridge(home.get().findViewById(ViewIds.webview)).showSource(link, "<html><head><title>Ks clip</title></head>"
                + "<body><video src=\"" + cdn("/ks.mp4") + "\" poster=\"" + cdn("/ks.jpg") + "\"></video></body></html>");
        View dialog = waitForDialog();
        assertEquals("Ks clip", text(dialog, ViewIds.desc));
        assertEquals(View.VISIBLE, dialog.findViewById(ViewIds.video_quality_high).getVisibility());
        waitFor(() -> requested.contains("/ks.jpg"));
    }

    @Test
    public void autoPasteSubmitsANewClipboardLinkOnce() {
        pages.put("/@a/video/2", ttJson("Pasted"));
        ClipboardManager clipboard = (ClipboardManager) home.get().getSystemService(Context.CLIPBOARD_SERVICE);
        // A clipboard link is submitted when the screen resumes.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "http://www.tiktok.com:" + server.getPort() + "/@a/video/2"));
        home.pause().resume();
        assertEquals("Pasted", text(waitForDialog(), ViewIds.desc));
        // A second resume with the same clip sends nothing new: the path is requested once.
        home.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, requested.stream().filter("/@a/video/2"::equals).count());
    }

    private View openDouyin(String path) {
        // Two bitRateList entries give the high and middle qualities; the detail sits under "34"
        // with description, author and cover.
        String bitRates = "[{\"playApi\":\"" + cdn("/hi.mp4") + "\",\"width\":1080,\"height\":1920},"
                + "{\"playApi\":\"" + cdn("/mid.mp4") + "\",\"width\":720,\"height\":1280}]";
        pages.put(path, renderData("{\"34\":{\"aweme\":{\"detail\":{\"desc\":\"Dance\","
                + "\"authorInfo\":{\"nickname\":\"dy_user\",\"avatarThumb\":{\"urlList\":[\"" + cdn("/av.jpg") + "\"]}},"
                + "\"video\":{\"playApi\":\"" + cdn("/hi.mp4") + "\",\"coverUrlList\":[\"" + cdn("/dy.jpg") + "\"],"
                + "\"bitRateList\":" + bitRates + "}}}}}"));
        submit("http://v.douyin.com:" + server.getPort() + path);
        return waitForDialog();
    }

    private String ttJson(String title) {
        // JSON served for the /@a/video/ paths: code 0 and a data object with title, cover, play
        // URL and author.
        return "{\"code\":0,\"data\":{\"title\":\"" + title + "\",\"cover\":\"" + cdn("/tt.jpg") + "\",\"play\":\""
                + cdn("/tt.mp4") + "\",\"author\":{\"nickname\":\"tt_user\",\"unique_id\":\"u\",\"avatar\":\"" + cdn("/av.jpg") + "\"}}}";
    }

    private static String renderData(String json) {
        // The JSON is URL-encoded inside the RENDER_DATA script, so the parser must decode it
        // before reading it.
        return "<html><body><script id=\"RENDER_DATA\" type=\"application/json\">" + URLEncoder.encode(json, StandardCharsets.UTF_8)
                + "</script></body></html>";
    }

    private String cdn(String path) {
        // A link on host cdn.example.com; requests to it land on this server, as the request log
        // checks show.
        return Sites.link(server, "cdn.example.com", path);
    }

    private void dyParserType(int type) throws Exception {
        remoteSettings("{\"parser\": \"{\\\"dy_parser_type\\\": " + type + "}\"}");
    }

    /** Remote settings (key -> JSON string) fetched as the app does. */
    private void remoteSettings(String json) throws Exception {
        // The first call creates the temp file and points remote.config.file at it; later calls
        // only overwrite it.
        if (remoteConfig == null) {
            remoteConfig = File.createTempFile("remote", ".json");
            remoteConfig.deleteOnExit();
            System.setProperty("remote.config.file", remoteConfig.getPath());
        }
        Files.write(remoteConfig.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // init rereads the settings from the file; the main looper is idled so any posted update
        // is handled before the next step.
        SettingHelper.INSTANCE.init();
        ShadowLooper.idleMainLooper();
    }

    private static WebViewChecker.JsBridge bridge(WebView web) {
        // The object the WebView exposes to scripts as java_obj, the name the javascript: call
        // above uses.
        return (WebViewChecker.JsBridge) shadowOf(web).getJavascriptInterface("java_obj");
    }

    private void submit(String text) {
        ((EditText) home.get().findViewById(ViewIds.input_link)).setText(text);
        home.get().findViewById(ViewIds.startButton).performClick();
    }

    private View waitForDialog() {
        // Polls until the result dialog's fragment is added, then returns its view.
        waitFor(() -> home.get().getSupportFragmentManager().findFragmentByTag("CheckingResultDialog") != null);
        CheckingResultDialog dialog = (CheckingResultDialog) home.get().getSupportFragmentManager()
                .findFragmentByTag("CheckingResultDialog");
        assertNotNull(dialog.getView());
        return dialog.getView();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 1000 tries 20 ms apart, about 20 seconds, idling the main looper so posted results
        // run; the last check fails the test if the condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private String startText() {
        return text(home.get().findViewById(android.R.id.content), ViewIds.startText);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String string(int id, Object... args) {
        return home.get().getString(id, args);
    }
}
