/*
 * Shows the settings screen, reports how much space the files in the download directory take, and
 * lets the user wipe that directory together with all stored download records. On create, the
 * buttons get their click handlers and the size label is filled once. The clear-cache button opens
 * a confirmation dialog. Its OK loads every download record on an IO thread, deletes those records
 * and the directory's files, and then resets the label on the main thread. The size calculation
 * and the clear step both write the same label through formatSize.
 */
package mi.tiktokloader.ui.setting

import analytics.Analytics
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import app.res.BaseActivity
import app.res.StorageUtils
import app.res.ViewIds
import bility.dy.downloader.R
import download.ClipboardHelper
import mi.tiktokloader.db.database.AppDataBase
import model.DownloadItem
import permission.PermissionHelper
import com.afollestad.materialdialogs.MaterialDialog
import java.io.File
import java.text.DecimalFormat

class SettingActivity : BaseActivity() {

    private val mPermissionHelper: PermissionHelper by lazy { PermissionHelper.getInstance(this) }

    // 清空缓存
    private fun showClearCacheDialog() {
        Analytics.logEvent("setting_clear_cache_show")
        val dialog = MaterialDialog(this)
        dialog.title(R.string.warning)
        dialog.message(R.string.warning_content)
        dialog.positiveButton(null, "OK") {
            Analytics.logEvent("setting_clear_cache_ok")
            // onSuccess arrives on the IO thread, and deleteCacheEntries subscribes from there, so
            // its create block also runs off the main thread. A failed load goes to the empty
            // onError, which leaves the records, the files and the label unchanged.
            AppDataBase.getInstance().downloadInfoDao.loadAll()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(object : io.reactivex.SingleObserver<List<DownloadItem>> {
                    override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                    }

                    override fun onSuccess(list: List<DownloadItem>) {
                        deleteCacheEntries(list)
                    }

                    override fun onError(e: Throwable) {
                    }
                })
        }
        dialog.negativeButton(null, "Cancel") {}
        dialog.show()
    }

    /**
     * The records are removed first, then each direct entry of the download directory. File.delete
     * fails on a non-empty subdirectory, so such entries survive. Only the completion is moved to
     * the main thread, because it touches a view.
     */
    private fun deleteCacheEntries(list: List<DownloadItem>) {
        io.reactivex.Observable
            .create<String> { emitter ->
                AppDataBase.getInstance().downloadInfoDao.deleteAll(list)
                val dir = File(StorageUtils.getDownloadDir(this))
                if (dir.exists()) {
                    val files = dir.listFiles()
                    // listFiles returns null if the path is not a directory or on an I/O error, so
                    // this check skips deletion instead of throwing.
                    if (!files.isNullOrEmpty()) {
                        for (f in files) {
                            f.delete()
                        }
                    }
                }

                // Nothing is ever emitted, so onNext never runs. An exception thrown above reaches
                // the empty onError, and the label then keeps its old size.
                emitter.onComplete()
            }.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<String> {
                override fun onSubscribe(d: io.reactivex.disposables.Disposable) {

                }

                override fun onNext(s: String) {}
                override fun onError(e: Throwable) {}
                override fun onComplete() {
                    Log.d("SettingActivity", "delete success")
                    // The label is set to 0.0 without measuring the directory again, even if some
                    // entries could not be deleted.
                    findViewById<TextView>(ViewIds.tvCacheSize).text = formatSize(0f)
                }

            })

    }

    /**
     * Converts bytes to megabytes with one decimal: 3,145,728 / (1 shl 20 = 1,048,576) gives
     * "3.0", which is passed into the size_m string.
     */
    private fun formatSize(size: Float): String {
        return getString(R.string.size_m, DecimalFormat("0.0").format(size / (1 shl 20)).toString())
    }

    /**
     * Sums the lengths of direct entries only. A subdirectory entry's length does not include the
     * files inside it.
     */
    private fun updateCacheSize() {
        val dir = File(StorageUtils.getDownloadDir(this))
        var size = 0f
        if (dir.exists()) {
            val files = dir.listFiles()
            if (!files.isNullOrEmpty()) {
                for (f in files) {
                    size += f.length().toFloat()
                }
            }
        }
        findViewById<TextView>(ViewIds.tvCacheSize).text = formatSize(size)
        // Logged here, so the event fires once per onCreate, after the size is shown.
        Analytics.logEvent("setting_start")
    }

    private fun setupViews() {
        val toolbar = getToolbar()
        toolbar.setTitle(R.string.setting)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        setStatusBarColor(R.color.colorPrimary)

        findViewById<LinearLayout>(ViewIds.btnDetectClipboard).setOnClickListener {
            ClipboardHelper.show(this)
        }

        // 清空缓存
        findViewById<LinearLayout>(ViewIds.btnClearCache).setOnClickListener {
            showClearCacheDialog()
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
        updateCacheSize()
    }

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }

    }
}
