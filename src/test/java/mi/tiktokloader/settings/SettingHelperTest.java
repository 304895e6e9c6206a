/*
 * Feeds one remote settings payload through RemoteSettings.fetch and checks what SettingHelper
 * then reports, counting each SettingUpdateEvent the shared event bus delivers. tearDown
 * unregisters the subscriber and resets the fetched settings so later tests start without either.
 */
package mi.tiktokloader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.eventbus.Subscribe;

import event.SettingUpdateEvent;
import mi.tiktokloader.utils.EventBusInstance;
import testsupport.RemoteSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingHelperTest {
    private int events;

    @Subscribe
    public void onSettingUpdate(SettingUpdateEvent event) {
        events++;
    }

    @After
    public void tearDown() throws Exception {
        EventBusInstance.Companion.getInstance().unregister(this);
        RemoteSettings.reset();
    }

    @Test
    public void remoteJsonTurnsFlagOnAndBrokenValuesFallBack() throws Exception {
        EventBusInstance.Companion.getInstance().register(this);
        // Each key maps to a JSON string: the ad block turns splash on, the common block gives
        // splash_time a non-number, and the parser block lacks its closing brace.
        RemoteSettings.fetch("{\"ad\": \"{\\\"splash\\\": 1}\", \"common\": \"{\\\"splash_time\\\": \\\"soon\\\"}\","
                + " \"parser\": \"{\\\"auto_paste\\\": 0\"}");
        assertEquals(1, events);
        assertTrue(SettingHelper.INSTANCE.isSplash());
        assertFalse(SettingHelper.INSTANCE.isNativeHomePage());
        assertEquals(8, SettingHelper.INSTANCE.getSplashTime());
        // The unparsable parser block is ignored whole: auto paste stays on despite its 0.
        assertTrue(SettingHelper.INSTANCE.isAutoPaste());
        assertEquals(1, SettingHelper.INSTANCE.getDyParserType());
    }
}
