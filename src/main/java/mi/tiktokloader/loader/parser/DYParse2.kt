/*
 * Reads the same RENDER_DATA script JSON as DYParse, but only when getDyWebParseAB() returns 0. It
 * looks up the detail object directly under key "34" instead of scanning frames. A detail with a
 * non-empty playApi becomes a CheckingResultModel shown in a CheckingResultDialog, and the user's
 * pick becomes a TikTokBean for tikTokCallback. No flag tracks an open dialog here.
 */
package mi.tiktokloader.loader.parser

import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import checkresult.CheckingResultDialog
import checkresult.CheckingResultParser
import download.model.TikTokBean
import mi.tiktokloader.settings.SettingHelper
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.DataNode
import parsing.Parser
import java.net.URLDecoder

class DYParse2 : Parser() {

    override fun parse(
        context: Context,
        link: String,
        html: String,
        boolCallback: ((Boolean) -> Unit)?,
        tikTokCallback: ((TikTokBean) -> Unit)?,
    ) {
        try {
            val dom = Jsoup.parse(html)
            // For any other value the method does nothing and calls neither callback.
            if (SettingHelper.getDyWebParseAB() == 0) {
                // A missing RENDER_DATA element, or one without children, throws here, and the
                // catch reports false.
                val renderData = dom.getElementById("RENDER_DATA")!!.childNode(0)
                val pageDataStr = (renderData as? DataNode)?.getWholeData()
                if (pageDataStr.isNullOrEmpty()) {
                    boolCallback?.invoke(false)
                    return
                }
                val renderStr = URLDecoder.decode(pageDataStr, "utf-8")
                val renderJson = JSONObject(renderStr)
                // Only the fixed key "34" is consulted. If it is absent, detail is null and false
                // is reported.
                val detail = renderJson.optJSONObject("34")?.optJSONObject("aweme")?.optJSONObject("detail")
                val desc = detail?.optString("desc") ?: ""
                val video = detail?.optJSONObject("video")
                val videoUrl = video?.optString("playApi")

                if (detail == null || videoUrl.isNullOrEmpty()) {
                    boolCallback?.invoke(false)
                    return
                }

                // True is reported only when the context is an AppCompatActivity. Otherwise no
                // callback fires at all.
                val checkingModel = CheckingResultParser.parseModel(detail)
                (context as? AppCompatActivity)?.let { activity ->
                    boolCallback?.invoke(true)
                    CheckingResultDialog().apply {
                        setCheckingResult(checkingModel) { bean, imgUrl ->
                            val url = bean.url
                            // At this point videoUrl still refers to the playApi value read above,
                            // because the local one is declared on the next line.
                            Log.d("HomePageFragment", "=== parseHtml $videoUrl")
                            val videoUrl = url.takeIf { it.startsWith("//") }?.let { "https:$it" } ?: url
                            val coverUrl = checkingModel.videoCover.orEmpty().takeIf { it.startsWith("//") }?.let { "https:$it" } ?: checkingModel.videoCover.orEmpty()
                            // The image URL, the field after it, and the extra field are all null,
                            // unlike the beans DYParse builds.
                            tikTokCallback?.invoke(
                                TikTokBean(
                                    -1,
                                    link,
                                    desc,
                                    videoUrl,
                                    coverUrl, null, null, null, 0, 0, "", "",
                                )
                            )
                        }
                        show(activity.supportFragmentManager)
                    }
                }
            }
        } catch (e: Exception) {
            // A page that cannot be parsed is treated as not handled
            boolCallback?.invoke(false)
        }
    }

    companion object
}
