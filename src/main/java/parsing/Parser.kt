package parsing

import android.content.Context
import download.model.TikTokBean

/**
 * Reads a checked page (HTML or JSON) of one site. boolCallback reports whether the page could be
 * parsed; tikTokCallback receives the item the user picks to download.
 */
abstract class Parser {
    abstract fun parse(
        context: Context,
        link: String,
        html: String,
        boolCallback: ((Boolean) -> Unit)?,
        tikTokCallback: ((TikTokBean) -> Unit)?
    )
}
