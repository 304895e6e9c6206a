/*
 * Declares the storage operations for download records: inserts that report assigned ids, one-shot
 * and change-tracking reads, deletes and a batch update. All of them return RxJava sources except
 * deleteAll, which returns nothing.
 */
package app.download.dao;

import model.DownloadItem;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;

public interface DownloadInfoDao {

    @NotNull
    Single<List<Long>> insertAll(@NotNull List<DownloadItem> downloadItems);

    @NotNull
    Observable<List<DownloadItem>> observeAll();

    @NotNull
    Flowable<List<DownloadItem>> observeUnread();

    @NotNull
    Single<Long> insert(@NotNull DownloadItem downloadItem);

    @NotNull
    Single<List<DownloadItem>> loadAll();

    @NotNull
    Single<Unit> delete(@NotNull DownloadItem downloadItem);

    void deleteAll(@NotNull List<DownloadItem> downloadItems);

    @NotNull
    Single<Integer> update(@NotNull List<DownloadItem> downloadItems);
}
