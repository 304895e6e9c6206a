package fraud

import android.os.SystemClock

/**
 * Keeps ad traffic within limits: no more than MAX_LOADS_PER_HOUR requests an hour, a pause after
 * MAX_FAILURES failed loads in a row, and no more ads for the session once MAX_CLICKS clicks came in.
 * start() begins a new session.
 */
object AdTrafficGuard {
    private const val HOUR = 3_600_000L
    private const val FAILURE_PAUSE = 60_000L
    private const val MAX_LOADS_PER_HOUR = 20
    private const val MAX_FAILURES = 3
    private const val MAX_CLICKS = 3

    private val loadTimes = ArrayDeque<Long>()
    private var failures = 0
    private var pausedUntil = 0L
    private var clicks = 0

    @Synchronized
    fun start() {
        failures = 0
        pausedUntil = 0L
        clicks = 0
    }

    @Synchronized
    fun canLoadAd(): Boolean {
        val now = SystemClock.elapsedRealtime()
        while (loadTimes.isNotEmpty() && now - loadTimes.first() >= HOUR) loadTimes.removeFirst()
        return clicks < MAX_CLICKS && now >= pausedUntil && loadTimes.size < MAX_LOADS_PER_HOUR
    }

    @Synchronized
    fun onLoadStart() {
        loadTimes.addLast(SystemClock.elapsedRealtime())
    }

    @Synchronized
    fun onLoadFailed() {
        failures++
        if (failures >= MAX_FAILURES) {
            failures = 0
            pausedUntil = SystemClock.elapsedRealtime() + FAILURE_PAUSE
        }
    }

    @Synchronized
    fun onAdClicked() {
        clicks++
    }
}
