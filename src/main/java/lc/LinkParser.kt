package lc

import links.LinkRecorder

object LinkParser {
    /**
     * The page recorded for a link that was already parsed, which can be parsed again without
     * loading the link; null for a link not seen before.
     */
    fun extractToken(link: String): String? = LinkRecorder.find(link)
}
