/*
 * Drives the app-open ad held by BaseApplication's AppOpenAdManager through the process lifecycle.
 * Remote settings that switch the splash ad on make the manager load an ad. Each return of the app
 * to the foreground shows that ad, and its dismissal loads a fresh one; the test checks this by
 * comparing the private appOpenAd object before and after. An ad loaded more than four hours
 * earlier is not shown and is replaced. AdTrafficGuard blocks loads after repeated clicks until it
 * is restarted, and tearDown resets both so neither leaks into other tests.
 */
package mi.tiktokloader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import fraud.AdTrafficGuard;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import mi.tiktokloader.ui.splash.LauncherActivity;
import testsupport.RemoteSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {
    /**
     * Settings JSON whose ad entry is itself a JSON string, hence the escaped inner quotes, with
     * splash set to 1.
     */
    private static final String SPLASH_ON = "{\"ad\": \"{\\\"splash\\\": 1}\"}";

    @After
    public void tearDown() throws Exception {
        RemoteSettings.reset();
        AdTrafficGuard.INSTANCE.start();
    }

    /**
     * Reads a private field declared on the object's own class; a field inherited from a
     * superclass would not be found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static BaseApplication.AppOpenAdManager manager() throws Exception {
        return (BaseApplication.AppOpenAdManager) field(BaseApplication.getInstance(), "appOpenAdManager");
    }

    /**
     * ProcessLifecycleOwner reports pause and stop after a short delay, so the clock moves a
     * second between the activity's pause and stop; only then does the app see a move to the
     * background.
     */
    private static void toBackground(ActivityController<?> activity) {
        activity.pause();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.stop();
    }

    @Test
    public void shownOnReturnToForegroundOnceThenReloaded() throws Exception {
        // Earlier tests' applications still observe the (static) process lifecycle: only this one may.
        Field registry = ProcessLifecycleOwner.class.getDeclaredField("registry");
        registry.setAccessible(true);
        registry.set(ProcessLifecycleOwner.get(), new LifecycleRegistry(ProcessLifecycleOwner.get()));
        ProcessLifecycleOwner.get().getLifecycle().addObserver(BaseApplication.getInstance());
        Robolectric.setupContentProvider(InitializationProvider.class, "bility.dy.downloader.androidx-startup");
        RemoteSettings.fetch(SPLASH_ON);
        // Created but not started, so the ad can load before any foreground event.
        ActivityController<LauncherActivity> splash = Robolectric.buildActivity(LauncherActivity.class).create();
        ShadowLooper.idleMainLooper();
        BaseApplication.AppOpenAdManager ads = manager();
        Object first = field(ads, "appOpenAd");
        assertNotNull("the settings event loads the ad", first);

        splash.start().resume();
        // The ad is on screen as soon as the activity resumes; running the queued main-thread work
        // then dismisses it.
        assertTrue(ads.getIsShowingAd());
        ShadowLooper.idleMainLooper();
        assertFalse(ads.getIsShowingAd());
        Object second = field(ads, "appOpenAd");
        assertNotNull("a new ad loads after dismissal", second);
        assertNotSame(first, second);

        toBackground(splash);
        // Background, then foreground again: the reloaded ad is shown, and a third one replaces it
        // afterwards.
        splash.restart().resume();
        assertTrue(ads.getIsShowingAd());
        ShadowLooper.idleMainLooper();
        assertNotSame(second, field(ads, "appOpenAd"));

        // An ad older than four hours is not shown; a new one loads.
        ads.setLoadTimeMillis(System.currentTimeMillis() - 5 * 3_600_000L);
        Object stale = field(ads, "appOpenAd");
        toBackground(splash);
        splash.restart().resume();
        // The stale ad is not shown on this return; the main-thread work then loads a replacement.
        assertFalse(ads.getIsShowingAd());
        ShadowLooper.idleMainLooper();
        assertNotNull(field(ads, "appOpenAd"));
        assertNotSame(stale, field(ads, "appOpenAd"));
        toBackground(splash);
        splash.destroy();
    }

    @Test
    public void trafficGuardStopsTheLoadAfterTooManyClicks() throws Exception {
        // Three clicks are enough for the guard to refuse the load that follows.
        for (int i = 0; i < 3; i++) {
            AdTrafficGuard.INSTANCE.onAdClicked();
        }
        RemoteSettings.fetch(SPLASH_ON);
        BaseApplication app = BaseApplication.getInstance();
        app.loadSplashAd(app);
        ShadowLooper.idleMainLooper();
        assertNull(field(manager(), "appOpenAd"));

        // Restarting the guard lets the same call load the ad.
        AdTrafficGuard.INSTANCE.start();
        app.loadSplashAd(app);
        ShadowLooper.idleMainLooper();
        assertNotNull(field(manager(), "appOpenAd"));
    }
}
