/*
 * Sends a failed link check to analytics, with its URL and an optional error message.
 */
package mi.tiktokloader.loader

import analytics.Analytics

object LoaderMonitor {
    fun logCheckError(url: String, errMsg: String?) {
        Analytics.logEvent("check_error") {
            putString("url", url)
            putString("err_msg", errMsg)
        }
    }
}
