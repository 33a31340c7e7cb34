package com.dorvorix.digitaldetox.features

import com.dorvorix.digitaldetox.util.ForegroundTimeRecorder
import java.time.LocalDate

/**
 * What the app measures itself while the accessibility service runs: the time each app spends in
 * front, for when there is no usage access, and how far each app was scrolled today.
 */
object UsageStatsTracker {
    val foregroundTimeRecorder = ForegroundTimeRecorder()
    val scrollDistanceCounter = ScrollDistanceCounter()

    /** Scrolled pixels and scroll events per app, for today. */
    class ScrollDistanceCounter {
        private var day: LocalDate? = null
        private val pixels = HashMap<String, Long>()
        private val scrolls = HashMap<String, Int>()

        /** One scroll event of [packageName]. */
        @Synchronized
        fun add(packageName: String, scrolledPixels: Long, today: LocalDate = LocalDate.now()) {
            rollOver(today)
            pixels.merge(packageName, scrolledPixels, Long::plus)
            scrolls.merge(packageName, 1, Int::plus)
        }

        @Synchronized
        fun scrollsFor(packageName: String, today: LocalDate = LocalDate.now()): Int {
            rollOver(today)
            return scrolls[packageName] ?: 0
        }

        @Synchronized
        fun pixelsFor(packageName: String, today: LocalDate = LocalDate.now()): Long {
            rollOver(today)
            return pixels[packageName] ?: 0L
        }

        private fun rollOver(today: LocalDate) {
            if (day != today) {
                pixels.clear()
                scrolls.clear()
            }
            day = today
        }
    }
}
