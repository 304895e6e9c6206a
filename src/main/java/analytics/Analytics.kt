package analytics

import android.os.Bundle
import android.util.Log

/**
 * Records app events. The block fills the event's parameters; each event is written to Logcat
 * under the tag "Analytics" with its name and parameters.
 */
object Analytics {
    @Suppress("DEPRECATION")
    fun logEvent(name: String, block: (Bundle.() -> Unit)? = null) {
        val params = Bundle()
        block?.invoke(params)
        val values = params.keySet().sorted().joinToString(", ") { "$it=${params.get(it)}" }
        Log.i("Analytics", if (values.isEmpty()) name else "$name {$values}")
    }
}
