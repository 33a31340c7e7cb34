package com.dorvorix.digitaldetox.util

import android.content.Context
import com.dorvorix.digitaldetox.R
import java.time.LocalDate
import java.time.ZoneId
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/** "1 h 5 min", "2 h" or "5 min". */
fun Duration.toHrMinString(context: Context): String = toComponents { hours, minutes, _, _ ->
    when {
        hours == 0L -> context.getString(R.string.duration_minutes, minutes)
        minutes == 0 -> context.getString(R.string.duration_hours, hours.toInt())
        else -> context.getString(R.string.duration_hoursMinutes, hours.toInt(), minutes)
    }
}

/** "1h 5m", "2m 30s" or "40s": the two largest units. */
fun Duration.toShortDurationString(context: Context): String = toComponents { hours, minutes, seconds, _ ->
    when {
        hours > 0 && minutes == 0 -> context.getString(R.string.duration_hours_short, hours.toInt())
        hours > 0 -> context.getString(R.string.duration_hoursMinutes_short, hours.toInt(), minutes)
        minutes > 0 && seconds == 0 -> context.getString(R.string.duration_minutes_short, minutes)
        minutes > 0 -> context.getString(R.string.duration_minutesSeconds_short, minutes, seconds)
        else -> context.getString(R.string.duration_seconds_short, seconds)
    }
}

/** "30m", "2h" or "1h 30m", for durations in whole minutes. */
fun formatDurationMsCompact(context: Context, ms: Long): String = ms.milliseconds.toComponents { hours, minutes, _, _ ->
    when {
        hours == 0L -> context.getString(R.string.duration_minutes_short, minutes)
        minutes == 0 -> context.getString(R.string.duration_hoursCompact, hours.toInt())
        else -> context.getString(R.string.duration_hoursMinutes_short, hours.toInt(), minutes)
    }
}

/** What is left of a countdown, see [toShortDurationString]. */
fun formatCountdown(context: Context, remainingMs: Long): String =
    remainingMs.coerceAtLeast(0L).milliseconds.toShortDurationString(context)

/** The first moment of this day in the device's zone, in epoch milliseconds. */
fun LocalDate.startOfDayMillis(): Long = atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
