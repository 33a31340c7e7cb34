package com.dorvorix.digitaldetox.system_integration

import com.dorvorix.digitaldetox.ui.screens.usage_stats.UsageExclusions
import com.dorvorix.digitaldetox.util.startOfDayMillis
import java.time.LocalDate

/**
 * The screen time of a usual day up to a given time of day.
 */
object UsualScreenTime {
    /** How many days before the given one make up a usual day. */
    private const val DAYS = 7

    /**
     * The average screen time of the [DAYS] days before [date], each counted from its start for
     * [sinceStartOfDayMs], without the apps [exclusions] leaves out. Days without any screen time
     * are not counted; null when there is no such day.
     */
    fun byNow(exclusions: UsageExclusions, date: LocalDate, sinceStartOfDayMs: Long): Long? {
        val days = (1..DAYS).mapNotNull { ago ->
            val start = date.minusDays(ago.toLong()).startOfDayMillis()
            UsageStatsProvider.queryEventCounts(start, start + sinceStartOfDayMs)
                ?.foregroundTimeByPackage()
                ?.filterKeys { !exclusions.excludes(it) }
                ?.values?.sum()
                ?.takeIf { it > 0 }
        }
        return if (days.isEmpty()) null else days.sum() / days.size
    }
}
