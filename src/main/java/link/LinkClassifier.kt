package link

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** Tells the video sites apart by the host name of a link. */
object LinkClassifier {
    private fun hostIn(link: String, vararg domains: String): Boolean {
        val host = link.trim().toHttpUrlOrNull()?.host ?: return false
        return domains.any { host == it || host.endsWith(".$it") }
    }

    fun isDouyin(link: String) = hostIn(link, "douyin.com", "iesdouyin.com")

    fun isKuaishou(link: String) = hostIn(link, "kuaishou.com", "gifshow.com", "kwai.com", "chenzhongtech.com")

    fun isZili(link: String) = hostIn(link, "zilivideo.com")

    fun isTikTok(link: String) = hostIn(link, "tiktok.com")

    /** Short share links, which redirect to the video page. */
    fun isShareLink(link: String) = hostIn(link, "v.douyin.com", "vm.tiktok.com", "vt.tiktok.com")

    /** Kuaishou and Zili pages are loaded as a phone browser would; Douyin's as a desktop one. */
    fun needsMobileAgent(url: String) = isKuaishou(url) || isZili(url)
}
