package url

object UrlConverter {
    /** Makes a protocol-relative URL ("//host/path") absolute with https; others pass unchanged. */
    fun convert(url: String?): String? = if (url?.startsWith("//") == true) "https:$url" else url
}
