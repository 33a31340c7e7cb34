package com.dorvorix.digitaldetox.system_integration

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import com.dorvorix.digitaldetox.DetoxDroidApplication
import com.dorvorix.digitaldetox.util.startOfDayMillis
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import timber.log.Timber

/**
 * Reads the system's usage events: foreground time and launches per app, and screen unlocks.
 * Needs usage access; without it the queries find no events.
 */
object UsageStatsProvider {

    /** What the usage events between two points in time add up to. */
    class EventCounts {
        internal val foregroundMs = HashMap<String, Long>()

        /** How often each app came to the foreground from another app or a locked screen. */
        val launchCounts = HashMap<String, Int>()

        /** Screen unlocks; only counted on API 28 and above. */
        var unlockCount = 0
            internal set

        /** Time in the foreground per app, in milliseconds. */
        fun foregroundTimeByPackage(): Map<String, Long> = foregroundMs

        /** Time in the foreground per app and hour of the day (0 to 23), in milliseconds. */
        val foregroundMsByHour = HashMap<String, LongArray>()

        internal fun addForeground(packageName: String, from: Long, until: Long) {
            foregroundMs.merge(packageName, (until - from).coerceAtLeast(0L), Long::plus)
            val hours = foregroundMsByHour.getOrPut(packageName) { LongArray(24) }
            var start = from
            while (start < until) {
                val time = Instant.ofEpochMilli(start).atZone(ZoneId.systemDefault())
                val end = minOf(until, time.truncatedTo(ChronoUnit.HOURS).plusHours(1).toInstant().toEpochMilli())
                hours[time.hour] += end - start
                start = end
            }
        }
    }

    /**
     * Counts the usage events from [startMs] to [endMs]. An app that was in the foreground at
     * [startMs] counts from there; one still in the foreground counts until [endMs] or now,
     * whichever comes first. Null when the events cannot be read.
     */
    fun queryEventCounts(startMs: Long, endMs: Long): EventCounts? {
        val manager = DetoxDroidApplication.appContext.getSystemService(UsageStatsManager::class.java)
        val events = try {
            manager?.queryEvents(startMs, endMs) ?: return null
        } catch (e: RuntimeException) {
            Timber.w(e, "Could not read the usage events")
            return null
        }
        val counts = EventCounts()
        val event = UsageEvents.Event()
        // The app in the foreground now, and since when; the last app in the foreground, which
        // an activity change inside it or a short pause does not change.
        var current: String? = null
        var since = startMs
        var last: String? = null
        // Whether any app came to or left the foreground yet.
        var started = false
        fun close(until: Long) {
            current?.let { counts.addForeground(it, since, until) }
            current = null
        }
        while (events.getNextEvent(event)) {
            val time = event.timeStamp
            val packageName = event.packageName
            when (event.eventType) {
                UsageEvents.Event.ACTIVITY_RESUMED -> {
                    started = true
                    if (packageName == current) continue
                    close(time)
                    current = packageName
                    since = time
                    if (packageName != last) counts.launchCounts.merge(packageName, 1, Int::plus)
                    last = packageName
                }
                UsageEvents.Event.ACTIVITY_PAUSED, UsageEvents.Event.ACTIVITY_STOPPED -> {
                    if (packageName == current) {
                        close(time)
                    } else if (!started) {
                        // The app was already in front at startMs.
                        counts.addForeground(packageName, startMs, time)
                    }
                    started = true
                }
                UsageEvents.Event.SCREEN_NON_INTERACTIVE, UsageEvents.Event.KEYGUARD_SHOWN,
                UsageEvents.Event.DEVICE_SHUTDOWN -> {
                    close(time)
                    last = null
                }
                UsageEvents.Event.KEYGUARD_HIDDEN -> counts.unlockCount++
            }
        }
        close(minOf(endMs, System.currentTimeMillis()))
        return counts
    }

    /**
     * Foreground time per app for each of the last [days] days, today included, oldest first.
     * Days whose events cannot be read are left out.
     */
    fun queryDailyUsage(days: Int): Map<LocalDate, Map<String, Long>> {
        val today = LocalDate.now()
        return (days - 1 downTo 0).map { today.minusDays(it.toLong()) }.mapNotNull { day ->
            queryEventCounts(day.startOfDayMillis(), day.plusDays(1).startOfDayMillis())?.let { day to it.foregroundTimeByPackage() }
        }.toMap()
    }
}
