/*
 * Checks the cold start. The package's launch intent opens LauncherActivity, and the splash waits
 * out its countdown before it starts HomeActivity and finishes itself. The home screen then has
 * its link field and bottom bar. A second splash, left with back before its countdown ends, starts
 * nothing. The main looper's clock is moved by hand, so the timings are exact.
 */
package mi.tiktokloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import app.res.ViewIds;

import java.util.concurrent.TimeUnit;

import mi.tiktokloader.ui.splash.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherCountsDownThenOpensHome() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest, so this checks which activity is the launcher one.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());

        // Taken before setup, which may itself advance the clock; the wait below is measured from
        // here.
        long start = SystemClock.uptimeMillis();
        ActivityController<LauncherActivity> splash = Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        // Without remote settings the splash lasts its default 8 seconds.
        ShadowLooper.idleMainLooper(start + 7_500 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        // At 7.5 s nothing has been started yet; one more second passes the 8 s mark.
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself as it hands over to home.
        assertTrue(splash.get().isFinishing());

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        assertNotNull(home.get().findViewById(ViewIds.input_link));
        assertNotNull(home.get().findViewById(ViewIds.bottomBar));
        home.destroy();
        splash.destroy();

        // Left with back before its countdown ends, the splash opens no home screen.
        ActivityController<LauncherActivity> left = Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        left.get().onBackPressed();
        // Destroyed well before ten seconds pass, so a countdown left running would start home
        // within the wait below.
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
