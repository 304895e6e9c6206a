/*
 * Screen that shows the list of downloaded items by hosting DownloadedListFragment. It sets up a
 * toolbar with a back icon and closes when the home button is pressed.
 */
package mi.tiktokloader.ui.download.downloaded;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.res.BaseActivity;

import bility.dy.downloader.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DownloadedListActivity extends BaseActivity {
    @NotNull
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        // The layout has to contain fragmentContainer, the target of the fragment transaction in
        // onCreate.
        return R.layout.activity_video_downloaded;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, DownloadedListFragment.Companion.newInstance(), "DownloadedListFragment").commit();
        // getToolbar and setStatusBarColor come from BaseActivity, so the toolbar exists once
        // super.onCreate has returned.
        Toolbar toolbar = getToolbar();
        toolbar.setTitle(R.string.downloaded);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setStatusBarColor(R.color.colorPrimary);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Pressing the home or back arrow closes the screen; the item is still passed to super
        // afterwards, so its result is what gets returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
