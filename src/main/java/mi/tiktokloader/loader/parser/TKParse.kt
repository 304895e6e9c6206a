/*
 * Turns a JSON response into a video result shown in a dialog, and turns the user's pick from that
 * dialog into a TikTokBean. parse reads the "data" object into a TTDetailBean and builds a
 * CheckingResultModel with one video entry. It reports success through callback, then shows a
 * CheckingResultDialog whose selection handler sends the bean through onData. The parsing flag is
 * shared between parse, the dialog's dismiss listener and the catch block, which keeps a second
 * dialog from opening over the first.
 */
package mi.tiktokloader.loader.parser

import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import parsing.Parser
import checkresult.CheckingResultDialog
import checkresult.CheckingResultModel
import checkresult.VideoData
import base.BaseDialog
import download.JsonUtils
import download.model.TTDetailBean
import download.model.TikTokBean
import org.json.JSONObject

class TKParse : Parser() {
    /**
     * Holds the most recently shown result dialog; it is only assigned, after show returns.
     */
    private var activeDialog: BaseDialog? = null
    private var parsing = false

    override fun parse(
        context: Context,
        link: String,
        html: String,
        callback: ((Boolean) -> Unit)?,
        onData: ((TikTokBean) -> Unit)?
    ) {
        try {
            // Calls are ignored while a result dialog is open. The flag is set just before the
            // dialog is shown and cleared by its dismiss listener, or below if showing it fails.
            if (parsing) return
            // Empty text is reported as a failure without trying to parse it.
            if (html.isEmpty()) {
                callback?.invoke(false)
                return
            }
            // Text that is not valid JSON throws here, and the catch block then reports false.
            val jsonObject = JSONObject(html)
            val dataObject = jsonObject.optJSONObject("data")
            if (dataObject == null) {
                callback?.invoke(false)
                return
            }
            val ttDetailBean = JsonUtils.fromJson(dataObject.toString(), TTDetailBean::class.java)
            if (ttDetailBean == null) {
                callback?.invoke(false)
                return
            }
            val videoCover = ttDetailBean.cover
            val avatar = ttDetailBean.author?.avatar
            val nickname = ttDetailBean.author?.nickname
            val videoTitle = ttDetailBean.title
            val videoUrl = ttDetailBean.play
            // The model carries exactly one VideoData, and a missing play URL becomes an empty
            // string.
            val model = CheckingResultModel(
                videoCover,
                avatar,
                nickname,
                videoTitle,
                listOf(VideoData(videoUrl ?: "", 0, 0, 0)), null
            )
            val title = ttDetailBean.title ?: ""
            val activity = context as? AppCompatActivity
            if (activity == null) {
                return
            }
            // Success is reported before the dialog exists, so if showing it throws, the catch
            // block then also calls the callback with false.
            callback?.invoke(true)
            val fragment = CheckingResultDialog()
            parsing = true
            fragment.apply {
                setOnDismissListener {
                    setParsing(false)
                }
                Log.d("ls", "init ")
                setCheckingResult(model) { info, _ ->
                    val url = if (info.url.startsWith("//")) "https:${info.url}" else info.url
                    val coverUrl = if (model.videoCover?.startsWith("//") == true) "https:${model.videoCover}" else model.videoCover ?: ""

                    // The whole raw data object is kept under "tt_data" and stored as a JSON
                    // string in the bean's extra field.
                    val extra = JSONObject().apply {
                        put("tt_data", dataObject)
                    }.toString()

                    onData?.invoke(
                        TikTokBean(-1, link, title, url, coverUrl, null, null, extra, 0, 0, "", "")
                    )
                }
                show(activity.supportFragmentManager)
            }
            activeDialog = fragment
        } catch (e: Exception) {
            Log.d("ls", "Exception = ${e.cause}")
            setParsing(false)
            callback?.invoke(false)
        }
    }

    /**
     * Called by the dismiss listener and the catch block to allow the next parse.
     */
    fun setParsing(value: Boolean) {
        this.parsing = value
    }

    companion object
}
