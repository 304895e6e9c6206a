package download

import android.content.Context
import mi.tiktokloader.BaseApplication

/**
 * Holds the home page's web-check switch (kept in the "pref" preferences; on by default), which
 * gates the web-check panel, and whether the ad cache was cleared after an interstitial miss.
 */
object AdCacheCleaner {
    private const val KEY_WEB_CHECK = "web_check"

    @Volatile
    private var cleaned = false

    private fun prefs() =
        BaseApplication.companion.application.getSharedPreferences("pref", Context.MODE_PRIVATE)

    fun isWebCheckEnabled(): Boolean = prefs().getBoolean(KEY_WEB_CHECK, true)

    fun setWebCheckEnabled(enabled: Boolean) {
        prefs().edit().putBoolean(KEY_WEB_CHECK, enabled).apply()
    }

    fun isEnabled(): Boolean = isWebCheckEnabled()

    fun clear() {
        cleaned = true
    }

    fun clean() = clear()

    fun isCleaned(): Boolean = cleaned
}
