package com.dorvorix.digitaldetox.util

import android.os.SystemClock

/**
 * Zählt je App die Videos einer zusammenhängenden Scroll-Serie auf einer Fläche.
 * Ein neuer Lauf beginnt beim ersten Ereignis, bei einem Flächenwechsel oder nach
 * einer Pause über [GAP_MS].
 */
class ShortVideoRuns(
    private val nowMs: () -> Long = SystemClock::elapsedRealtime,
) {
    data class Snapshot(
        /// Dauer des Laufs bis zu diesem Ereignis
        val durationMs: Long,
        val videos: Int,
        /// Der Lauf begann gerade (Anfang der Serie)
        val fresh: Boolean,
    )

    private val runs = HashMap<String, Run>()

    /**
     * Ein Scroll-Ereignis. [fromIndex] ist nur gesetzt (>= 0), wenn ein Index bekannt ist;
     * sonst zählt ein gedrosselter Wisch vorwärts ([forward]) als Video.
     */
    @Synchronized
    fun onScrollEvent(
        packageName: String,
        surfaceId: String,
        fromIndex: Int,
        forward: Boolean,
    ): Snapshot {
        val now = nowMs()
        val existing = runs[packageName]
        val fresh = existing == null || existing.surfaceId != surfaceId ||
            now - existing.lastEventMs > GAP_MS
        val run = when {
            // A new surface, or a pause over GAP_MS, replaces the previous run for this package,
            // so the count restarts at zero.
            fresh -> Run(surfaceId, now).also { runs[packageName] = it }
            else -> existing!!
        }
        run.lastEventMs = now
        when {
            // Mit Index: nur ein Schritt zu einem höheren Index zählt als neues Video
            fromIndex >= 0 -> {
                // The first indexed event only sets the baseline. After that, each step to a
                // higher index adds one video, so indices 3 then 7 add one video, not four. A
                // backward step adds nothing but lowers the baseline.
                if (run.lastIndex >= 0 && fromIndex > run.lastIndex) run.videos += 1
                run.lastIndex = fromIndex
            }
            // Kein Index: gedrosselter Wisch vorwärts
            forward -> if (now - run.lastSwipeMs >= BURST_SPACING_MS) {
                // Swipes within BURST_SPACING_MS of the last counted one are dropped, not queued.
                run.lastSwipeMs = now
                run.videos += 1
            }
            else -> {}
        }
        /**
         * On a fresh run the duration is 0.
         */
        return Snapshot(durationMs = now - run.startMs, videos = run.videos, fresh = fresh)
    }

    @Synchronized
    fun reset(packageName: String) {
        runs.remove(packageName)
    }

    private class Run(val surfaceId: String, val startMs: Long) {
        var lastIndex = -1
        var lastEventMs = startMs
        // Strikt vor dem ersten Wisch → der erste feuert sofort
        var lastSwipeMs = startMs - BURST_SPACING_MS
        var videos = 0
    }

    companion object {
        /// Mindestabstand zwischen zwei gezählten Wischen ohne Index
        const val BURST_SPACING_MS = 800L

        /// Gilt eine Pause über dieser Schwelle als neuer Lauf
        const val GAP_MS = 45_000L
    }
}
