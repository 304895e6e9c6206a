/*
 * Turns on both home page ad kinds through remote settings and checks, with the main looper clock
 * moved by hand, that the page's ad container gets exactly one view, the native template, and
 * never a second. The page fragment is detached and reattached so the timer from the first view
 * and the one from the new view both run.
 */
package mi.tiktokloader.ui.home;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.res.ViewIds;
import bility.dy.downloader.R;

import java.util.concurrent.TimeUnit;

import mi.tiktokloader.HomeActivity;
import mi.tiktokloader.ad.views.TemplateView;
import testsupport.RemoteSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeBannerTest {
    @After
    public void tearDown() throws Exception {
        RemoteSettings.reset();
    }

    @Test
    public void firstEnabledKindAfterFiveSecondsAndNoSecondOne() throws Exception {
        RemoteSettings.fetch("{\"ad\": \"{\\\"native_home_page\\\": 1, \\\"banner_home_page\\\": 1}\"}");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Two seconds pass before the page's view is remade, so the first timer is already
        // running.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The page's view is made again: the first view's timer and the new one's both reach the new container.
        FragmentManager fragments = home.get().getSupportFragmentManager();
        HomePageFragment page = (HomePageFragment) fragments.getFragments().get(0);
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        ViewGroup container = page.requireView().findViewById(ViewIds.adContainer);
        // Nothing is shown yet at two seconds.
        assertEquals(0, container.getChildCount());

        // By six seconds in, one template view is shown.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(1, container.getChildCount());
        TemplateView template = container.findViewById(R.id.my_template);
        assertEquals(View.VISIBLE, template.getVisibility());
        // At ten seconds, after both timers, still only one child.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(1, container.getChildCount());
        home.pause().stop().destroy();
    }
}
