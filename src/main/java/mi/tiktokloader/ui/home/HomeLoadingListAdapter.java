/*
 * RecyclerView adapter for videos that are still downloading. Each row shows the cover with
 * rounded corners, the title and a progress bar. A remove button marks the item finished, notifies
 * the owner through itemDataChange, and cancels the download by its video URL.
 */
package mi.tiktokloader.ui.home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import bility.dy.downloader.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import download.DialogUtils;
import download.ImageLoader;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import mi.tiktokloader.utils.DownloadUtils;

import download.model.TikTokBean;

import org.jetbrains.annotations.NotNull;

public final class HomeLoadingListAdapter extends BaseQuickAdapter<TikTokBean, BaseViewHolder> {
    @NotNull
    private Context context;
    @NotNull
    private Function0<Unit> itemDataChange;

    /**
     * Sets the item to progress 100 first, so itemDataChange runs with the new value. Only after
     * that is cancelDownload called with the video URL.
     */
    private static final void onRemoveClick(TikTokBean item, HomeLoadingListAdapter adapter, View view) {
        Intrinsics.checkNotNullParameter(item, "$item");
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        item.setProgress(100);
        adapter.itemDataChange.invoke();
        DownloadUtils.INSTANCE.cancelDownload(item.getVideoUrl());
    }

    public HomeLoadingListAdapter(@NotNull Context context, @NotNull Function0<Unit> itemDataChange) {
        // Every row inflates item_downloading_list, which must contain cover, path, progress_bar
        // and download_remove.
        super(R.layout.item_downloading_list);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(itemDataChange, "itemDataChange");
        this.context = context;
        this.itemDataChange = itemDataChange;
    }

    @Override
    protected void convert(@NotNull BaseViewHolder helper, @NotNull TikTokBean item) {
        Intrinsics.checkNotNullParameter(helper, "helper");
        Intrinsics.checkNotNullParameter(item, "item");
        // The corner radius is 5 dp converted to pixels for the current screen density.
        ImageLoader.INSTANCE.load(this.context, helper.getView(R.id.cover), item.getCoverUrl(), DialogUtils.dpToPx(5.0f));
        helper.setText(R.id.path, item.getTitle());
        ProgressBar progressBar = helper.getView(R.id.progress_bar);
        // The bar takes the item's progress as is; the remove handler sets it to 100.
        progressBar.setProgress(item.getProgress());
        ImageView removeButton = helper.getView(R.id.download_remove);
        // A new listener is attached on every bind, so a recycled row always acts on the item it
        // currently shows.
        removeButton.setOnClickListener(clicked -> onRemoveClick(item, this, clicked));
    }
}
