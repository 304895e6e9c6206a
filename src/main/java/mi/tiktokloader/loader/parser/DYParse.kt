/*
 * Pulls a video entry out of a fetched page's HTML and shows a CheckingResultDialog, turning the
 * user's pick into a TikTokBean for tikTokCallback. parse first tries parseCompat, which
 * URL-decodes the JSON in the RENDER_DATA script node and searches its frames for a detail object.
 * Unless getDyWebParseAB() returns 2, a failed attempt falls back to scraping the page's video
 * source elements and title tag. Both paths share the dialogShowing flag. It is set when a dialog
 * is created and cleared by the dismiss listener through updateDialogShowing, so a page that
 * arrives while a dialog is open does not open another. boolCallback reports whether the page was
 * handled.
 */
package mi.tiktokloader.loader.parser

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import checkresult.CheckingResultDialog
import checkresult.CheckingResultModel
import checkresult.CheckingResultParser
import checkresult.VideoData
import base.BaseDialog
import download.model.TikTokBean
import event.MiddlePageLoadingEvent
import links.LinkRecorder
import mi.tiktokloader.settings.SettingHelper
import mi.tiktokloader.utils.EventBusInstance
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.DataNode
import parsing.Parser
import url.UrlConverter
import java.net.URLDecoder

/**
 * ParseFactory keeps one lazily created instance, so dialogShowing and activeDialog persist across
 * parse calls.
 */
class DYParse : Parser() {
    /**
     * True from dialog creation until that dialog's dismiss listener runs. While it is true,
     * parseCompat returns false after its decoding checks, and the fallback path shows no dialog.
     */
    private var dialogShowing = false
    /**
     * Last dialog shown by either path, assigned right after show().
     */
    private var activeDialog: BaseDialog? = null

    /**
     * Returns true only when a dialog was shown for an AppCompatActivity context. It returns false
     * without calling boolCallback on the middle-page path and the dialog-already-showing path; any
     * exception reports false.
     */
    private fun parseCompat(
        context: Context,
        link: String,
        html: String,
        boolCallback: ((Boolean) -> Unit)?,
        tikTokCallback: ((TikTokBean) -> Unit)?,
    ): Boolean {
        try {
            val dom = Jsoup.parse(html)
            // Checked before the script node is read, so a page containing the text
            // middle_page_loading posts MiddlePageLoadingEvent(true) and returns false without
            // touching boolCallback.
            if (html.contains("middle_page_loading")) {
                EventBusInstance.instance.post(MiddlePageLoadingEvent(true))
                return false
            }
            // If RENDER_DATA is absent or has no child, this throws; the exception is caught below,
            // reported to boolCallback and the call returns false.
            val renderData = dom.getElementById("RENDER_DATA")!!.childNode(0)
            // If the first child is not a DataNode, the safe cast gives null, and the emptiness
            // check below reports false.
            val pageDataStr = (renderData as? DataNode)?.getWholeData()

            if (pageDataStr.isNullOrEmpty()) {
                boolCallback?.invoke(false)
                return false
            }

            // 弹框显示中则不再走解析
            if (dialogShowing) {
                return false
            }

            // The script body is percent-encoded, so it is decoded as UTF-8 before JSON parsing.
            // Malformed text throws into the catch.
            val renderStr = URLDecoder.decode(pageDataStr, "utf-8")
            val renderJson = JSONObject(renderStr)
            var detailObj: JSONObject? = null
            // Every top-level key except "1" is examined. A later matching frame in iteration
            // order overwrites an earlier one, so only the last frame holding awemeId or aweme is
            // kept.
            for (key in renderJson.keys()) {
                if (key == "1") {
                    continue
                }
                renderJson.optJSONObject(key)?.let { frame ->
                    if (frame.has("awemeId") || frame.has("aweme")) {
                        detailObj = frame
                    }
                }
            }
            // A frame matched only by awemeId, or one whose aweme lacks detail, yields null here
            // and is reported as false.
            val detail = detailObj?.optJSONObject("aweme")?.optJSONObject("detail")

            if (detail == null) {
                boolCallback?.invoke(false)
                return false
            }
            // optString returns an empty string for a missing key, so desc is never null.
            val desc = detail.optString("desc") ?: ""
            val video = detail.optJSONObject("video")
            val videoUrl = video?.optString("playApi")
            // is the images link
            val isImages = detail.optInt("awemeType") == 68
            // When awemeType equals 68, an images array is required. Otherwise a non-empty playApi
            // is required.
            if (isImages) {
                val imagesArray = detail.optJSONArray("images") ?: run {
                    boolCallback?.invoke(false)
                    return false
                }
                mutableListOf<String>().apply {
                    // optJSONObject returns null for an index at or past the end, so the final
                    // pass adds nothing instead of throwing.
                    for (i in 0..imagesArray.length()) {
                        // An entry whose urlList is empty is skipped.
                        imagesArray.optJSONObject(i)
                            ?.optJSONArray("urlList")
                            ?.optString(0, null)
                            ?.let { add(it) }
                    }
                }
            } else {
                if (videoUrl.isNullOrEmpty()) {
                    boolCallback?.invoke(false)
                    return false
                }
            }

            // Success is reported before the context check. With a non-activity context, true has
            // already reached boolCallback, yet the method returns false.
            boolCallback?.invoke(true)
            LinkRecorder.record(link, html)
            val checkingModel = CheckingResultParser.parseModel(detail)

            (context as? AppCompatActivity)?.let { activity ->
                println("show dialog ===== ")
                // Inside apply, the dialog's listeners capture this parser, which is how dismissal
                // reaches updateDialogShowing.
                CheckingResultDialog().apply {
                    // Set before show and cleared only by the dismiss listener. A dialog that is
                    // never dismissed keeps later parseCompat calls returning false.
                    dialogShowing = true
                    setOnDismissListener { updateDialogShowing(false) }
                    setCheckingResult(checkingModel) { bean, imgUrl ->
                        val videoUrl = bean.url.takeIf { it.startsWith("//") }?.let { "https:$it" } ?: bean.url
                        val coverUrl = checkingModel.videoCover.orEmpty().takeIf { it.startsWith("//") }?.let { "https:$it" } ?: checkingModel.videoCover.orEmpty()
                        // The full detail JSON travels with the bean under "dy_data" in extra.
                        tikTokCallback?.invoke(
                            TikTokBean(
                                -1,
                                link,
                                desc,
                                videoUrl,
                                coverUrl,
                                imgUrl, null,
                                JSONObject().also { json ->
                                    json.put("dy_data", detail)
                                }.toString(), 0, 0, "", ""
                            )
                        )
                    }
                    show(activity.supportFragmentManager)
                    activeDialog = this
                }
                return true
            }
        } catch (e: Exception) {
            // A page that cannot be parsed is treated as not handled
            boolCallback?.invoke(false)
        }
        // Reached when the context is not an AppCompatActivity, or after an exception.
        return false
    }

    override fun parse(context: Context, link: String, html: String, boolCallback: ((Boolean) -> Unit)?, tikTokCallback: ((TikTokBean) -> Unit)?) {
        // Any exception in either path is swallowed here without calling boolCallback.
        try {
            val dom = Jsoup.parse(html)
            // At 2, only parseCompat runs, and it reports through boolCallback itself. Otherwise
            // parseCompat gets a null boolCallback, so its false results stay silent and the
            // fallback decides.
            if (SettingHelper.getDyWebParseAB() == 2) {
                parseCompat(context, link, html, boolCallback, tikTokCallback)
            } else {
                // True only when a dialog was actually shown.
                if (parseCompat(context, link, html, null, tikTokCallback)) {
                    boolCallback?.invoke(true)
                    return
                }
                val urls = mutableListOf<String>()
                // Only the first video element with mediatype video is used. Every source src is
                // collected, including empty strings from missing attributes.
                dom.select("video").firstOrNull { it.attr("mediatype") == "video" }
                    ?.select("source")
                    ?.forEach {
                        val url = it.attr("src")
                        urls.add(url)
                    }
                if (urls.isNullOrEmpty()) {
                    boolCallback?.invoke(false)
                    return
                }

                var title = dom.getElementsByTag("head").select("title").text()
                if (!title.isNullOrEmpty()) {
                    // Drops the last four characters: a 10-character title keeps its first 6, and
                    // one of 4 or fewer becomes empty.
                    title = title.dropLast(4)
                }

                // The selector matches only a div whose class attribute is exactly img-wrap.
                val coverUrl = dom.select("div[class=img-wrap]")
                    .select("img")
                    .attr("src")
                    ?: urls.getOrNull(0)

                boolCallback?.invoke(true)

                // The first source URL goes through UrlConverter.convert for the model. The single
                // VideoData entry holds the same URL unconverted.
                val checkingModel = CheckingResultModel(
                    UrlConverter.convert(urls.getOrNull(0)),
                    "",
                    "",
                    title,
                    listOf(VideoData(urls[0], 0, 0, 0L)), null
                )
                (context as? AppCompatActivity)?.let { activity ->
                    println("show dialog ===== ")
                    // Unlike parseCompat, this check comes after boolCallback(true). A page
                    // arriving while a dialog is open is therefore reported as handled, but no new
                    // dialog appears.
                    if (dialogShowing) return@let
                    CheckingResultDialog().apply {
                        dialogShowing = true
                        setOnDismissListener { updateDialogShowing(false) }
                        setCheckingResult(checkingModel) { bean, imgUrl ->
                            val videoUrl = bean.url.takeIf { it.startsWith("//") }?.let { "https:$it" } ?: bean.url
                            val coverUrl = checkingModel.videoCover.orEmpty().takeIf { it.startsWith("//") }?.let { "https:$it" } ?: checkingModel.videoCover.orEmpty()
                            // The bean gets the trimmed page title as its description, and its
                            // extra field is null.
                            tikTokCallback?.invoke(
                                TikTokBean(
                                    -1,
                                    link,
                                    title,
                                    videoUrl,
                                    coverUrl,
                                    imgUrl, null,
                                    null, 0, 0, "", ""
                                )
                            )
                        }
                        show(activity.supportFragmentManager)
                        activeDialog = this
                    }
                }
            }
        } catch (e: Exception) {
            // A page that cannot be parsed is treated as not handled
        }
    }

    /**
     * Called from each dialog's dismiss listener. Clearing the flag lets the next parse show a
     * dialog again.
     */
    fun updateDialogShowing(showing: Boolean) {
        dialogShowing = showing
    }

    companion object
}
