/*
 * Starts and cancels video downloads through the DownloadImpl instance for the application and
 * relays the library's events to a DownloadCallback. startDownload gives the bean a target path
 * when it has none, builds a listener adapter and enqueues the video URL with that path. Every
 * forwarded event is posted to the main looper, so the callback runs on the main thread whatever
 * thread the library reports from. cancelDownload hands a URL to the same instance's cancel.
 */
package mi.tiktokloader.utils

import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.res.StorageUtils
import com.download.library.Extra
import com.download.library.DownloadImpl
import com.download.library.DownloadListenerAdapter
import download.DownloadCallback
import download.model.TikTokBean
import mi.tiktokloader.BaseApplication
import java.io.File

object DownloadUtils {
    /**
     * Built once when the object is first used. Runnables posted here run on the main thread in
     * the order they were posted, so callbacks for one download arrive in the order the library
     * reported them.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private fun postToMainThread(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    fun cancelDownload(url: String) {
        DownloadImpl.getInstance(BaseApplication.companion.application).cancel(url)
    }

    fun startDownload(tikTokBean: TikTokBean, downloadListener: DownloadCallback) {
        val videoUrl = tikTokBean.videoUrl
        val downloadDir = StorageUtils.getDownloadDir(BaseApplication.companion.application)
        var filePath = tikTokBean.filePath
        // The bean is changed in place. An empty filePath gets a name made from the current epoch
        // milliseconds plus ".mp4", and both fileName and filePath are written back, so a later
        // call with the same bean reuses that path.
        if (filePath.isEmpty()) {
            val fileName = System.currentTimeMillis().toString() + ".mp4"
            tikTokBean.fileName = fileName
            filePath = File(downloadDir, fileName).absolutePath
            tikTokBean.filePath = filePath
        }

        val downloadCallback: DownloadListenerAdapter =
            object : DownloadListenerAdapter() {
                override fun onDownloadStatusChanged(extra: Extra?, downloadStatus: Int) {
                    super.onDownloadStatusChanged(extra, downloadStatus)
                    // Only the codes listed here are forwarded, and any other status is ignored.
                    // 1004 and 1006 both go to onFailure.
                    when (downloadStatus) {
                        1004, 1006 -> {
                            val downloadRunnable: Runnable = object : Runnable {
                                override fun run() {
                                    // Reports the bean's videoUrl captured before enqueueing, not
                                    // a URL taken from the library's Extra.
                                    downloadListener.onFailure(videoUrl)
                                }
                            }
                            postToMainThread(downloadRunnable)
                        }

                        1005 -> {
                            val downloadRunnable: Runnable = object : Runnable {
                                override fun run() {
                                    downloadListener.onSuccess(videoUrl)
                                }
                            }
                            postToMainThread(downloadRunnable)
                        }

                        1007 -> {
                            val downloadRunnable: Runnable = object : Runnable {
                                override fun run() {
                                    // The "net error" message is fixed and carries no detail from
                                    // the library.
                                    downloadListener.onError(videoUrl, "net error")
                                }
                            }
                            postToMainThread(downloadRunnable)
                        }
                    }
                }

                override fun onResult(
                    e: Throwable?, uri: Uri?,
                    url: String?,
                    extra: Extra?
                ): Boolean {
                    // Adds nothing beyond the adapter's default, and its return value goes back to
                    // the library unchanged.
                    return super.onResult(e, uri, url, extra)
                }

                override fun onStart(
                    url: String?,
                    userAgent: String?,
                    contentDisposition: String?,
                    mimetype: String?,
                    contentLength: Long,
                    extra: Extra?
                ) {
                    super.onStart(url, userAgent, contentDisposition, mimetype, contentLength, extra)
                    val downloadRunnable: Runnable = object : Runnable {
                        override fun run() {
                            // url here comes from the library and may be null; then the bean's videoUrl is reported.
                            downloadListener.onStart(url ?: videoUrl)
                        }
                    }
                    postToMainThread(downloadRunnable)
                }

                override fun onProgress(url: String?, downLoadSize: Long, totalSize: Long, usedTime: Long) {
                    super.onProgress(url, downLoadSize, totalSize, usedTime)
                    // downLoadSize and totalSize are captured when this event fires, so each
                    // posted runnable reports its own event's numbers even if it runs later. The
                    // url is passed on as given and may be null, unlike in onStart.
                    val downloadRunnable: Runnable = object : Runnable {
                        override fun run() {
                            // Percent of bytes received, e.g. 512 of 2048 gives 25. An unknown
                            // totalSize (zero or less) gives 0.
                            downloadListener.onProgress(
                                url,
                                if (totalSize > 0) (((downLoadSize * 1.0) / totalSize) * 100.0).toInt() else 0
                            )
                        }
                    }
                    postToMainThread(downloadRunnable)
                }
            }
        // The adapter above receives the status, start and progress events for this task, and the
        // call returns as soon as the task is queued.
        DownloadImpl.getInstance(BaseApplication.companion.application).with(videoUrl).target(filePath).enqueue(downloadCallback)
    }
}
