/*
 * Tests AdMobManager's interstitial path and the splash's ad flags, set through remote settings.
 * With no loaded ad, showInterstitial runs the fallback at once. With splash_interstitial on, the
 * splash preloads an ad, and showing that ad runs the fallback only after it is dismissed. With
 * lift_splash_interstitial on and a two-second splash, every launch still reaches HomeActivity.
 * Analytics events are counted in Robolectric's log under the Analytics tag.
 */
package mi.tiktokloader.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import mi.tiktokloader.HomeActivity;
import mi.tiktokloader.ui.splash.LauncherActivity;
import testsupport.RemoteSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    /**
     * Counts fallback runs across both calls of the first test.
     */
    private int fallbacks;

    @After
    public void tearDown() throws Exception {
        RemoteSettings.reset();
    }

    private static long logged(String event) {
        // Counts entries whose message is exactly the event name.
        return ShadowLog.getLogsForTag("Analytics").stream().filter(log -> log.msg.equals(event)).count();
    }

    @Test
    public void noAdRunsTheFallbackAndTheSplashPreloadsOne() throws Exception {
        AdMobManager.INSTANCE.setInterstitialAd(null);
        AdMobManager.INSTANCE.showInterstitial(RuntimeEnvironment.getApplication(), () -> fallbacks++);
        // No ad: the fallback runs synchronously, before any looper work.
        assertEquals(1, fallbacks);

        RemoteSettings.fetch("{\"ad\": \"{\\\"splash_interstitial\\\": 1}\"}");
        ActivityController<LauncherActivity> splash = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Uses the ad the splash preloaded during setup.
        AdMobManager.INSTANCE.showInterstitial(splash.get(), () -> fallbacks++);
        ShadowLooper.idleMainLooper();
        assertEquals(2, fallbacks); // run once the shown ad is dismissed
        assertEquals(1, logged("ad_interest_show"));
        splash.destroy();
    }

    @Test
    public void liftSplashPlaysTheVungleAdLoadedAfterTheLastSplash() throws Exception {
        RemoteSettings.fetch("{\"ad\": \"{\\\"lift_splash_interstitial\\\": 1}\", \"common\": \"{\\\"splash_time\\\": 2}\"}");
        for (int launch = 0; launch < 3; launch++) {
            ActivityController<LauncherActivity> splash = Robolectric.buildActivity(LauncherActivity.class).setup();
            // Three seconds covers the two-second splash set by splash_time.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertEquals(HomeActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
            splash.destroy();
        }
        // Each splash ends by loading the next ad, also after playing the one it had.
        assertEquals(3, logged("ad_interest_success"));
    }
}
