/*
 * Takes a shared link, picks one of three page checkers by the link's kind and the Douyin parser
 * setting, and parses the fetched HTML with a parser chosen for that link. A parsed task is
 * downloaded at once, as images when it has images and as one video otherwise, and loaderCallback
 * hears of each stage. After a successful download, a video-only task is saved to media and a
 * DownloadItem row is written off the main thread.
 */
package mi.tiktokloader.loader

import analytics.Analytics
import android.content.Context
import android.util.Log
import android.webkit.WebView
import mc.CheckCallback
import io.reactivex.Observable
import io.reactivex.SingleObserver
import download.DialogUtils
import download.ImageDownloader
import download.MediaSaver
import model.DownloadItem
import io.reactivex.disposables.Disposable
import link.LinkClassifier
import listener.LinkListener
import mi.tiktokloader.db.database.AppDataBase
import mi.tiktokloader.loader.fetcher.OKChecker
import mi.tiktokloader.loader.fetcher.TTOKChecker
import mi.tiktokloader.loader.fetcher.WebViewChecker
import mi.tiktokloader.loader.parser.ParseFactory
import mi.tiktokloader.settings.SettingHelper
import mi.tiktokloader.utils.DownloadUtils
import download.model.TikTokBean
import download.model.TikTokBeanKt.hasImages

class LoaderCore(private var context: Context, private var webview: WebView, var loaderCallback: LinkListener) {
    /**
     * Created on first use, which is either the first TikTok link or the first cancel.
     */
    private val ttChecker by lazy {
        TTOKChecker()
    }
    private var webViewChecker: WebViewChecker? = WebViewChecker(webview);
    private var okChecker: OKChecker? = OKChecker();

    /**
     * The three link tests run in order and the first match wins. A share link that is also a
     * TikTok link therefore goes to okChecker, and only the remaining TikTok links reach
     * ttChecker. isCancel is read only when no test matches, so with a recognised link a new check
     * starts whatever isCancel says.
     */
    fun checkOrCancelLink(link: String, isCancel: Boolean = false) {
        if (isWebViewLink(link)) {
            webViewChecker?.check(link, object : CheckCallback {
                override fun onFailure(link: String) {
                    Analytics.logEvent("check_failed")
                    loaderCallback.onParseError(link)
                }

                override fun onStart(link: String) {
                    loaderCallback.onParseStart(link)
                    Log.d("LoaderCore", "onCheckStart")
                }

                override fun verify(link: String, html: String, callback: ((Boolean) -> Unit)?) {
                    // If ParseFactory has no parser for the link, this callback is never invoked.
                    parse(link, html) { callback?.invoke(it) }
                }

            })
        } else if (isOkLink(link)) {
            // Same callbacks as the WebView branch; only the checker doing the fetch differs.
            okChecker?.check(link, object : CheckCallback {
                override fun onFailure(link: String) {
                    Analytics.logEvent("check_failed")
                    loaderCallback.onParseError(link)
                }

                override fun onStart(link: String) {
                    loaderCallback.onParseStart(link)
                    Log.d("LoaderCore", "onCheckStart")
                }

                override fun verify(link: String, html: String, callback: ((Boolean) -> Unit)?) {
                    parse(link, html) { callback?.invoke(it) }
                }
            })
        } else if (isTtLink(link)) {
            ttChecker.check(link, object : CheckCallback {
                override fun onFailure(link: String) {
                    Analytics.logEvent("check_failed")
                    loaderCallback.onParseError(link)
                }

                override fun onStart(link: String) {
                    loaderCallback.onParseStart(link)
                    Log.d("LoaderCore", "onCheckStart")
                }

                override fun verify(link: String, html: String, callback: ((Boolean) -> Unit)?) {
                    parse(link, html) { callback?.invoke(it) }
                }
            })
        } else {
            // Cancels all three checkers, which also creates ttChecker if it was never used.
            if (isCancel) {
                Analytics.logEvent("check_cancel")
                webViewChecker?.cancel()
                okChecker?.cancel()
                ttChecker.cancel()
            }
        }
    }


    private fun parse(link: String, html: String, callback: (Boolean) -> Unit) {
        val parser = ParseFactory.parserFor(link)
        if (parser != null) {
            // The first lambda gets the parser's Boolean, which is passed back to the checker;
            // true is also reported as a parse cancel. The second lambda gets the finished task.
            parser.parse(context, link, html, {
                callback(it)
                if (it) {
                    loaderCallback.onParseCancel(link)
                }
            }) { taskModel ->
                startDownload(taskModel)
                loaderCallback.onParseSuccess(taskModel)
                Analytics.logEvent("parse_success")
            }
        }
    }

    /**
     * A video-only task is handed to MediaSaver before its database row is written. An error in
     * this chain is shown, so the task does not pass for saved.
     */
    private fun insertTaskAsync(taskModel: TikTokBean) {
        // Saving and inserting run together on the io scheduler, and the save comes first, so the
        // insert is reached only if saveVideo returns without throwing.
        Observable.fromCallable {
            if (!hasImages(taskModel)) {
                MediaSaver.saveVideo(context, taskModel.filePath, 0L, 0L)
            }
            // insertDb subscribes its own Single, so an insert failure goes to DbInsertObserver,
            // which only prints it, and not to the showError handler below.
            insertDb(taskModel)
        }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                // do nothing
            }, {
                DialogUtils.showError(it.toString())
            })
    }

    private fun insertDb(taskModel: TikTokBean) {
        println("aaa ===== insertDb")
        println("taskModel ===== ${taskModel.videoUrl}")
        val model = DownloadItem()
        model.fileCoverUrl = taskModel.coverUrl
        model.fileDownloadUrl = taskModel.videoUrl
        model.fileDownloadTime = System.currentTimeMillis()
        model.fileName = taskModel.title
        model.fileLocalPath = taskModel.filePath
        // Image paths are stored as one comma-joined string, e.g. ["a.jpg","b.jpg"] becomes
        // "a.jpg,b.jpg"; a null list is stored as an empty string.
        model.fileLocalImgPaths = taskModel.imgLocalPath?.joinToString(",") ?: ""
        model.extra = taskModel.extra
        AppDataBase.getInstance().downloadInfoDao.insert(model)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(DbInsertObserver())
    }


    /**
     * Receives the result of the row insert; both outcomes are only printed, and the subscription
     * is not kept.
     */
    private class DbInsertObserver : SingleObserver<Long> {
        override fun onSubscribe(d: Disposable) {
        }

        override fun onSuccess(value: Long) {
            println("aaa ===== onSuccess")
        }

        override fun onError(e: Throwable) {
            println("aaa ===== error")
        }
    }


    /**
     * Image tasks report through DownloadProgressListener; video tasks report through
     * DownloadCallback, whose events are filtered by video URL.
     */
    private fun startDownload(taskModel: TikTokBean) {
        if (hasImages(taskModel)) {
            ImageDownloader.INSTANCE.download(taskModel, DownloadProgressListener(taskModel))
        } else {
            DownloadUtils.startDownload(taskModel, DownloadCallback(taskModel))
        }
    }

    /**
     * Passes ImageDownloader events on to loaderCallback and stores progress and state on the task
     * itself, where listeners read them.
     */
    private inner class DownloadProgressListener(private val taskModel: TikTokBean) :
        ImageDownloader.DownloadListener {
        override fun onStart() {
            taskModel.downloadState = 0
            Log.d("LoaderCore", "download start")
            loaderCallback.onDownloadStart(taskModel)
        }

        override fun onSuccess() {
            loaderCallback.onDownloadSuccess(taskModel)
            insertTaskAsync(taskModel)
        }

        override fun onProgress(progress: Float) {
            // Fractional progress is truncated, so 42.9 is reported as 42.
            val percent = progress.toInt()
            taskModel.progress = percent
            taskModel.downloadState = 0
            Log.d("LoaderCore", "download onProgress  $percent")
            loaderCallback.onDownloadProgress(taskModel)
        }

        /**
         * Passing the task's own videoUrl lets DownloadCallback's URL check pass, so the task ends
         * with downloadState 2 and the message is shown.
         */
        override fun onError(msg: String) {
            // A failed image ends the album as a failed video download ends.
            DownloadCallback(taskModel).onError(taskModel.videoUrl, msg)
        }
    }

    /**
     * Each callback drops any event whose URL differs from the task's videoUrl, which includes a
     * null URL unless videoUrl is null as well.
     */
    private inner class DownloadCallback(private val taskModel: TikTokBean) :
        download.DownloadCallback {
        override fun onSuccess(url: String?) {
            if (url != taskModel.videoUrl) {
                return
            }

            loaderCallback.onDownloadSuccess(taskModel)
            Log.d("LoaderCore", "download complete")
            Analytics.logEvent("download_success")
            insertTaskAsync(taskModel)
        }

        override fun onStart(url: String) {
        }

        override fun onProgress(url: String?, progress: Int) {
            if (url != taskModel.videoUrl) {
                return
            }
            taskModel.progress = progress
            taskModel.downloadState = 0
            Log.d("LoaderCore", "download onProgress  $progress")
            loaderCallback.onDownloadProgress(taskModel)
        }

        override fun onError(url: String?, msg: String) {
            if (url != taskModel.videoUrl) {
                return
            }
            // Only this path sets state 2; the start and progress handlers write 0.
            taskModel.downloadState = 2
            loaderCallback.onDownloadUpdate(taskModel)
            Analytics.logEvent("download_error")
            DialogUtils.showError(msg)
        }

        /**
         * Resets the task to state 0 and reports a download start, not an error.
         */
        override fun onFailure(url: String?) {
            if (url != taskModel.videoUrl) {
                return
            }
            taskModel.downloadState = 0
            Log.d("LoaderCore", "download start")
            loaderCallback.onDownloadStart(taskModel)
        }

    }


    /**
     * Each test logs an analytics event whenever it returns true, so calling it is not free of
     * side effects.
     */
    companion object {
        /**
         * Because && binds tighter than ||, a Douyin link matches only when the parser type is 1,
         * while any Kuaishou or Zili link matches.
         */
        fun isWebViewLink(link: String): Boolean {
            // 打开了抖音的webView链接解析
            if (LinkClassifier.isDouyin(link) && SettingHelper.getDyParserType() == 1
                || LinkClassifier.isKuaishou(link)
                || LinkClassifier.isZili(link)) {
                // Sets one platform flag, checked in the same order as the condition;
                // return@logEvent leaves the event without a flag.
                Analytics.logEvent("check_with_web") {
                    if (LinkClassifier.isDouyin(link)) putInt("douyin", 1)
                    else if (LinkClassifier.isKuaishou(link)) putInt("kuaishou", 1)
                    else if (LinkClassifier.isZili(link)) putInt("zili", 1)
                    else return@logEvent
                }
                return true
            }

            return false
        }

        /**
         * Matches a Douyin link when the parser type is 0, or any share link on any platform; the
         * event then carries the douyin flag, the tt flag or neither.
         */
        fun isOkLink(link: String): Boolean {
            // 打开了抖音的ok链接解析
            if (LinkClassifier.isDouyin(link) && (SettingHelper.getDyParserType() == 0) || LinkClassifier.isShareLink(link)) {
                Analytics.logEvent("check_with_ok") {
                    if (LinkClassifier.isDouyin(link)) putInt("douyin", 1)
                    else if (LinkClassifier.isTikTok(link)) putInt("tt", 1)
                    else return@logEvent
                }
                return true
            }

            return false
        }

        /**
         * Reached only for TikTok links that isOkLink rejected; it logs the same event name as
         * isOkLink, always with the tt flag.
         */
        fun isTtLink(link: String): Boolean {
            if (LinkClassifier.isTikTok(link)) {
                Analytics.logEvent("check_with_ok") {
                    putInt("tt", 1)
                }
                return true
            }
            return false
        }
    }

}
