package webcore

/**
 * A tap on the web-check panel: discover asks the checker to read the page source again, close
 * asks it to cancel the check.
 */
class WebCoreEvent {
    private var discover = false
    private var close = false

    fun setDiscover(value: Boolean) {
        discover = value
    }

    fun setClose(value: Boolean) {
        close = value
    }

    fun wantsSource(): Boolean = discover

    fun wantsCancel(): Boolean = close
}
