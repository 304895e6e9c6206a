package mc

/** What a checker reports while it fetches a link. */
interface CheckCallback {
    fun onStart(link: String)

    fun onFailure(link: String)

    /** Hands the fetched page on to be parsed; callback gets whether parsing succeeded. */
    fun verify(link: String, html: String, callback: ((Boolean) -> Unit)?)
}
