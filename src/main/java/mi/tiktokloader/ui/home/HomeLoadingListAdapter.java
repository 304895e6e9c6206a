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

/**
 * List of downloads in progress. Each row shows the cover, title, progress and a remove button.
 */
public final class HomeLoadingListAdapter extends BaseQuickAdapter<TikTokBean, BaseViewHolder> {
    @NotNull
    private Context context;
    @NotNull
    private Function0<Unit> itemDataChange;

    /**
     * Sets the item to progress 100 first, so itemDataChange runs with the new value. Only after
     * that is cancelDownload called with the video URL.
     */
    private static final void onRemoveClick(TikTokBean tikTokBean, HomeLoadingListAdapter homeLoadingListAdapter, View view) {
        Intrinsics.checkNotNullParameter(tikTokBean, "$item");
        Intrinsics.checkNotNullParameter(homeLoadingListAdapter, "this$0");
        tikTokBean.setProgress(100);
        homeLoadingListAdapter.itemDataChange.invoke();
        DownloadUtils.INSTANCE.cancelDownload(tikTokBean.getVideoUrl());
    }

    public HomeLoadingListAdapter(@NotNull Context context, @NotNull Function0<Unit> itemDataChange) {
        super(R.layout.item_downloading_list);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(itemDataChange, "itemDataChange");
        this.context = context;
        this.itemDataChange = itemDataChange;
    }

    @Override
    protected void convert(@NotNull BaseViewHolder baseViewHolder, @NotNull TikTokBean tikTokBean) {
        Intrinsics.checkNotNullParameter(baseViewHolder, "helper");
        Intrinsics.checkNotNullParameter(tikTokBean, "item");
        ImageLoader.INSTANCE.load(this.context, (ImageView) baseViewHolder.getView(R.id.cover), tikTokBean.getCoverUrl(), DialogUtils.dpToPx(5.0f));
        baseViewHolder.setText(R.id.path, tikTokBean.getTitle());
        View view = baseViewHolder.getView(R.id.progress_bar);
        ((ProgressBar) view).setProgress(tikTokBean.getProgress());
        View view2 = baseViewHolder.getView(R.id.download_remove);
        ((ImageView) view2).setOnClickListener(clicked -> onRemoveClick(tikTokBean, this, clicked));
    }
}
