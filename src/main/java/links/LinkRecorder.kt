package links

/** Keeps the page of the last links parsed successfully (at most [MAX_PAGES]), by link. */
object LinkRecorder {
    private const val MAX_PAGES = 20

    private val pages = object : LinkedHashMap<String, String>(MAX_PAGES, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, String>?) = size > MAX_PAGES
    }

    @Synchronized
    fun record(link: String, html: String) {
        pages[link] = html
    }

    @Synchronized
    fun find(link: String): String? = pages[link]
}
