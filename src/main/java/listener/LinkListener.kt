package listener

import download.model.TikTokBean

/** What LoaderCore reports to the screen about one link and its download. */
interface LinkListener {
    fun onParseStart(link: String)

    fun onParseError(link: String)

    fun onParseCancel(link: String)

    fun onParseSuccess(model: TikTokBean)

    fun onDownloadStart(model: TikTokBean)

    fun onDownloadProgress(model: TikTokBean)

    fun onDownloadUpdate(model: TikTokBean)

    fun onDownloadSuccess(model: TikTokBean)
}
