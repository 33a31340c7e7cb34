package com.dorvorix.digitaldetox.ui.screens.schedule

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.dorvorix.digitaldetox.feature_types.FeatureScheduleRule
import com.dorvorix.digitaldetox.feature_types.nextTransitionAfter
import com.dorvorix.digitaldetox.util.RulesClock
import java.time.DayOfWeek
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Whether these rules apply at [now] and until when. Without rules they always do; null when they
 * never turn on (every rule switched off).
 */
fun Collection<FeatureScheduleRule>.scheduleStatus(now: LocalDateTime): ScheduleStatus? {
    if (isEmpty()) return ScheduleStatus.AlwaysActive
    val active = any { it.isActive(now) }
    // Without a next change the state holds for good: round the clock, or never.
    val until = nextTransitionAfter(this, now) ?: return if (active) ScheduleStatus.AlwaysActive else null
    return if (active) ScheduleStatus.ActiveUntil(until) else ScheduleStatus.InactiveUntil(until)
}

/** A coming moment, as short as it can be said from [now]: "18:00", "Mon 09:00" or a date. */
fun momentText(until: LocalDateTime, now: LocalDateTime, locale: Locale): String {
    val time = until.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(locale))
    val days = ChronoUnit.DAYS.between(now.toLocalDate(), until.toLocalDate())
    return when {
        days == 0L -> time
        // Within the week the day's name is clear enough.
        days < 7L -> until.dayOfWeek.getDisplayName(TextStyle.SHORT, locale) + " " + time
        else -> until.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withLocale(locale))
    }
}

/** The days as ranges where three or more follow each other, e.g. "Mon–Wed, Fri". */
fun dayRangesText(days: Set<DayOfWeek>, locale: Locale): String {
    val name = DayNameSequence { it.getDisplayName(TextStyle.SHORT, locale) }
    val runs = mutableListOf<MutableList<DayOfWeek>>()
    for (day in days.sorted()) {
        val run = runs.lastOrNull()
        if (run != null && run.last().value + 1 == day.value) run += day else runs += mutableListOf(day)
    }
    return runs.joinToString(", ") { run ->
        if (run.size >= 3) listOf(run.first(), run.last()).joinToString("–", transform = name)
        else run.joinToString(", ", transform = name)
    }
}

/** The current time to the minute, renewed as each minute starts. */
@Composable
fun rememberCurrentMinute(): LocalDateTime {
    var now by remember { mutableStateOf(RulesClock.now().truncatedTo(ChronoUnit.MINUTES)) }
    LaunchedEffect(Unit) {
        while (true) {
            delay(60_000L - RulesClock.nowMs() % 60_000L)
            now = RulesClock.now().truncatedTo(ChronoUnit.MINUTES)
        }
    }
    return now
}
