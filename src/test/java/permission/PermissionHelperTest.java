/*
 * Robolectric tests of the storage permission step on the home page. Each test builds
 * HomeActivity, types "no link" into the first fragment's link field and asks PermissionHelper for
 * read and write storage. A granted answer, or permissions that are already held, lead to a
 * submit, which shows the "No valid link found" toast. A denied answer leaves no toast at all. The
 * request is read back from the shadow activity and answered through the activity's
 * onRequestPermissionsResult.
 */
package permission;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import app.res.ViewIds;

import mi.tiktokloader.HomeActivity;
import mi.tiktokloader.ui.home.HomePageFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home page's storage step below API 33: PermissionHelper with HomePageFragment as its callback. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    /**
     * Two permissions, so answer sends a two-entry result array, one result per entry.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    /**
     * Only request() builds this, so every test must call it before tearDown destroys it.
     */
    private ActivityController<HomeActivity> home;

    @After
    public void tearDown() {
        home.destroy();
    }

    /** Requests storage for the home page with "no link" typed; returns the request the system got, if any. */
    private ShadowActivity.PermissionsRequest request() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Takes the fragment at index 0; the cast fails if HomeActivity puts a different fragment
        // first.
        HomePageFragment page = (HomePageFragment) home.get().getSupportFragmentManager().getFragments().get(0);
        ((EditText) page.requireView().findViewById(ViewIds.input_link)).setText("no link");
        PermissionHelper.Companion.create(page).request(STORAGE);
        // Lets any main-looper work from the request run before the last request is read back.
        ShadowLooper.idleMainLooper();
        // Null when nothing reached the system, which alreadyHeldSubmitsAtOnce relies on.
        return shadowOf(home.get()).getLastRequestedPermission();
    }

    /** The system's answer goes back through the activity to the fragment and its own PermissionHelper. */
    private void answer(ShadowActivity.PermissionsRequest asked, int result) {
        // Reuses the request's own code and permission list so the answer matches what was asked.
        // Both entries get the same result, so a partial grant is never tested.
        home.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {result, result});
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void grantedSubmitsTheLink() {
        answer(request(), PERMISSION_GRANTED);
        // With "no link" typed, this toast is the visible sign that the link was submitted.
        assertEquals("No valid link found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedSubmitsNothing() {
        answer(request(), PERMISSION_DENIED);
        // Null means no toast was shown at all during this test.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alreadyHeldSubmitsAtOnce() {
        // Granted before the request, so no system request is recorded and the submit runs at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        assertNull(request());
        assertEquals("No valid link found", ShadowToast.getTextOfLatestToast());
    }
}
