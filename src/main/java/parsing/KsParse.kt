package parsing

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import checkresult.CheckingResultDialog
import checkresult.CheckingResultModel
import checkresult.VideoData
import download.model.TikTokBean
import org.jsoup.Jsoup
import url.UrlConverter

/**
 * Parses a Kuaishou page as the WebView hands it back: the first <video> (or its <source>) with an
 * http URL is the one quality, its poster (else og:image) the cover, og:title (else <title>) the
 * description. While its result dialog is open, further pages are ignored.
 */
class KsParse : Parser() {
    private var dialogShowing = false

    override fun parse(
        context: Context,
        link: String,
        html: String,
        boolCallback: ((Boolean) -> Unit)?,
        tikTokCallback: ((TikTokBean) -> Unit)?
    ) {
        try {
            if (dialogShowing) return
            val dom = Jsoup.parse(html)
            val videoUrl = UrlConverter.convert(
                dom.select("video[src~=^(https?:)?//]").attr("src")
                    .ifEmpty { dom.select("video source[src~=^(https?:)?//]").attr("src") }
            ).orEmpty()
            if (videoUrl.isEmpty()) {
                boolCallback?.invoke(false)
                return
            }
            val cover = UrlConverter.convert(
                dom.select("video[poster]").attr("poster")
                    .ifEmpty { dom.select("meta[property=og:image]").attr("content") }
            ).orEmpty()
            val title = dom.select("meta[property=og:title]").attr("content").ifEmpty { dom.title() }

            boolCallback?.invoke(true)
            val checkingModel = CheckingResultModel(cover, "", "", title, listOf(VideoData(videoUrl, 0, 0, 0L)), null)
            (context as? AppCompatActivity)?.let { activity ->
                dialogShowing = true
                CheckingResultDialog().apply {
                    setOnDismissListener { dialogShowing = false }
                    setCheckingResult(checkingModel) { bean, _ ->
                        tikTokCallback?.invoke(TikTokBean(-1, link, title, bean.url, cover, null, null, null, 0, 0, "", ""))
                    }
                    show(activity.supportFragmentManager)
                }
            }
        } catch (e: Exception) {
            // A page that cannot be parsed is treated as not handled
        }
    }
}
