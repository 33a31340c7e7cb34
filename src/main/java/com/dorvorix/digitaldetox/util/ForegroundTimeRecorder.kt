package com.dorvorix.digitaldetox.util

import android.os.SystemClock
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap

/**
 * Records the foreground (topmost) time and the launch count per package.
 *
 * Time is measured with [nowMs], by default [android.os.SystemClock.elapsedRealtime].
 * All values are reset when the day rolls over.
 */
class ForegroundTimeRecorder(
    private val nowMs: () -> Long = SystemClock::elapsedRealtime,
) {
    // Sessions longer than four hours are not counted.
    private val maxSessionMs = 4L * 60L * 60L * 1000L
    private val foregroundMs = ConcurrentHashMap<String, Long>()
    private val launchCounts = ConcurrentHashMap<String, Int>()

    /** The day all values currently refer to; a mismatch on read means the day rolled over. */
    private var day: LocalDate? = null

    /** The day for which the values are complete; [isComplete] compares it to the current [day]. */
    private var restoredDay: LocalDate? = null

    private var openPackage: String? = null
    private var openSinceMs: Long = 0L

    /**
     * Records that the app with the given package is now in the foreground. Ignores
     * repeated events for the same package so that they do not count as launches.
     */
    @Synchronized
    fun onForegroundApp(packageName: String, today: LocalDate = LocalDate.now()) {
        // A repeated event returns before closeSession, so the running session keeps its start
        // time and gains no extra launch.
        if (packageName == openPackage) return
        closeSession(today)
        openPackage = packageName
        openSinceMs = nowMs()
        launchCounts.merge(packageName, 1) { a, b -> a + b }
    }

    /** Closes the currently open foreground session. */
    @Synchronized
    fun closeSession(today: LocalDate = LocalDate.now()) {
        rollOverIfNeeded(today)
        val closed = openPackage ?: return
        // A clock going backwards gives 0 here, which the range check below then drops.
        val elapsed = (nowMs() - openSinceMs).coerceAtLeast(0L)
        openPackage = null
        openSinceMs = 0L
        // Empty sessions and sessions longer than the maximum are dropped entirely,
        // the next session starts clean.
        if (elapsed !in 1..maxSessionMs) return
        foregroundMs.merge(closed, elapsed) { a, b -> a + b }
    }

    /** Accumulated values including the running session of the open package. */
    @Synchronized
    fun snapshot(today: LocalDate = LocalDate.now()): Map<String, AppTime> {
        rollOverIfNeeded(today)
        val open = openPackage
        if (open == null && foregroundMs.isEmpty() && launchCounts.isEmpty()) {
            return emptyMap()
        }
        val runningMs = if (open == null) {
            0L
        } else {
            (nowMs() - openSinceMs).coerceAtLeast(0L).coerceAtMost(maxSessionMs)
        }
        // A package with launches but no closed session yet still appears, with 0 ms plus any
        // running time.
        return (foregroundMs.keys + launchCounts.keys).associateWith { pkg ->
            AppTime(
                foregroundMs = (foregroundMs[pkg] ?: 0L) + if (pkg == open) runningMs else 0L,
                launchCount = launchCounts[pkg] ?: 0,
            )
        }
    }

    /**
     * Adds previously persisted values for the given day to this recorder. Has no effect
     * if the values for that day are already complete.
     */
    @Synchronized
    fun restore(times: Map<String, AppTime>, today: LocalDate = LocalDate.now()) {
        rollOverIfNeeded(today)
        // Applied at most once per day, so a second restore cannot add the same persisted values
        // twice.
        if (restoredDay == today) return
        restoredDay = today
        for ((pkg, time) in times) {
            foregroundMs.merge(pkg, time.foregroundMs) { a, b -> a + b }
            launchCounts.merge(pkg, time.launchCount) { a, b -> a + b }
        }
    }

    /**
     * True once a [restore] or [clear] for the current day has been applied, or the day
     * rolled over during this recorder's lifetime.
     */
    @Synchronized
    fun isComplete(today: LocalDate = LocalDate.now()): Boolean {
        rollOverIfNeeded(today)
        return restoredDay == today
    }

    /** Resets all tracked values and closes the open session. */
    @Synchronized
    fun clear(today: LocalDate = LocalDate.now()) {
        rollOverIfNeeded(today)
        foregroundMs.clear()
        launchCounts.clear()
        openPackage = null
        openSinceMs = 0L
        // Marking the day complete makes a later restore for today a no-op, so cleared values stay
        // cleared.
        restoredDay = today
    }

    private fun rollOverIfNeeded(today: LocalDate) {
        if (today == day) return
        // The first call only records the day. Values are kept and stay incomplete until restore
        // or clear.
        val firstDay = day == null
        day = today
        if (firstDay) return
        foregroundMs.clear()
        launchCounts.clear()
        // The open session restarts now, so time before the rollover was noticed is not credited
        // to the new day.
        if (openPackage != null) openSinceMs = nowMs()
        // The day turned inside this recorder's lifetime, so the values are complete for
        // today. Only the first day (day == null) starts incomplete and waits for restore.
        restoredDay = today
    }

    data class AppTime(val foregroundMs: Long, val launchCount: Int)
}
