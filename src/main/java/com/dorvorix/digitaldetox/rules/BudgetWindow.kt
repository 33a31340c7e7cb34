package com.dorvorix.digitaldetox.rules

import com.dorvorix.digitaldetox.feature_types.FeatureScheduleRule
import com.dorvorix.digitaldetox.feature_types.nextTransitionAfter
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit

/**
 * Answers which span of time counts as "now" for something that gets used
 * up again - a budget of [BudgetPeriod.HOUR] renews every clock hour, one
 * of [BudgetPeriod.DAY] at midnight or, while schedule rules are active, at
 * the start of the active stretch.
 */
object BudgetWindow {

    fun startOf(rules: Collection<FeatureScheduleRule>, period: BudgetPeriod, now: LocalDateTime): LocalDateTime {
        // Hourly budgets ignore schedule rules, e.g. 14:37 gives 14:00.
        if (period == BudgetPeriod.HOUR) return now.truncatedTo(ChronoUnit.HOURS)

        val midnight = now.toLocalDate().atStartOfDay()
        // The earliest start among the active rules wins; with no rule active the window starts at
        // midnight.
        var windowStart = rules.mapNotNull { startOfActiveStretch(it, now) }.minOrNull()
            ?: return midnight

        // An active stretch can start several days back: walk the still
        // active rules back until the stretch ends, giving up on rules that
        // keep running for a whole week (round-the-clock schedules).
        while (true) {
            // Probing one second before the current start finds a rule whose stretch runs right up
            // to it, extending the stretch further back.
            val farthestBack = rules
                .mapNotNull { startOfActiveStretch(it, windowStart.minusSeconds(1)) }
                .minOrNull() ?: break
            if (farthestBack.isBefore(windowStart)) {
                // A stretch reaching a week back never ends, so midnight is used instead.
                if (farthestBack.isAfter(now.minusWeeks(1))) windowStart = farthestBack
                else return midnight // round the clock - fall back to midnight
            } else break
        }

        // Shift the start forward by whole days so it lies within a day of now.
        return windowStart.plusDays(ChronoUnit.DAYS.between(windowStart, now))
    }

    /** The next moment at which the budget window may change. */
    fun nextChangeAfter(rules: Collection<FeatureScheduleRule>, period: BudgetPeriod, now: LocalDateTime): LocalDateTime {
        // For example, 14:37 gives 15:00.
        if (period == BudgetPeriod.HOUR) return now.truncatedTo(ChronoUnit.HOURS).plusHours(1)
        val nextMidnight = now.toLocalDate().plusDays(1).atStartOfDay()
        // The window may change at a rule transition or at midnight, whichever comes first; the
        // transition may be null.
        return (listOfNotNull(nextTransitionAfter(rules, now), nextMidnight)).min()
    }

    /**
     * Do budget windows of daily budgets extend beyond midnight, i.e. does
     * the window right after some midnight start before it?
     */
    fun runsPastMidnight(rules: Collection<FeatureScheduleRule>): Boolean {
        if (rules.isEmpty()) return false
        // Any week will do; each of its days is checked one second past midnight.
        val someDay = LocalDate.of(2024, 1, 1)
        // Seven consecutive days cover every weekday once.
        return (0L until 7L).any { days ->
            val midnight = someDay.plusDays(days).atStartOfDay()
            // Checked just after midnight, when a day window that stops at midnight would already
            // have restarted.
            val oneInTheMorning = midnight.plusSeconds(1)
            startOf(rules, BudgetPeriod.DAY, oneInTheMorning).isBefore(midnight)
        }
    }

    /** Start of the stretch the rule is in at [now]. */
    private fun startOfActiveStretch(rule: FeatureScheduleRule, now: LocalDateTime): LocalDateTime? {
        if (!rule.isActive(now)) return null
        val day = now.toLocalDate()
        return when {
            // Equal start and end count as a whole-day rule starting at midnight.
            rule.start == rule.end -> day.atStartOfDay() // whole day
            // An overnight rule, e.g. 22:00-06:00 checked at 03:00, started at 22:00 the day
            // before.
            rule.end.isBefore(rule.start) && now.toLocalTime().isBefore(rule.end) -> day.minusDays(1).atTime(rule.start)
            else -> day.atTime(rule.start)
        }
    }
}
