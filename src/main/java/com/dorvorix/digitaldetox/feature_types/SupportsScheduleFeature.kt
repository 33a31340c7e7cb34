package com.dorvorix.digitaldetox.feature_types

import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.dorvorix.digitaldetox.data.DataStoreProperty
import com.dorvorix.digitaldetox.data.DataStorePropertyTransformer
import java.time.DayOfWeek
import java.time.LocalDateTime
import java.time.LocalTime

/**
 * A weekly time window. No days means every day; equal [start] and [end] mean the whole day; an
 * [end] before the [start] runs past midnight into the next day, so the days name the day it
 * starts on.
 */
data class FeatureScheduleRule(
    val daysOfWeek: List<DayOfWeek>,
    val start: LocalTime,
    val end: LocalTime,
    val enabled: Boolean = true,
) {
    private fun onDay(day: DayOfWeek) = daysOfWeek.isEmpty() || day in daysOfWeek

    fun isActive(now: LocalDateTime): Boolean {
        if (!enabled) return false
        val time = now.toLocalTime()
        return when {
            start == end -> onDay(now.dayOfWeek)
            start < end -> onDay(now.dayOfWeek) && time >= start && time < end
            // 22:00-06:00 on Monday covers Monday from 22:00 and Tuesday until 06:00.
            else -> (onDay(now.dayOfWeek) && time >= start) || (onDay(now.dayOfWeek.minus(1)) && time < end)
        }
    }

    /** The moments this rule starts and ends in the windows starting from [from] to [to]. */
    internal fun boundaries(from: LocalDateTime, to: LocalDateTime): List<LocalDateTime> {
        if (!enabled) return emptyList()
        return generateSequence(from.toLocalDate().minusDays(1)) { it.plusDays(1) }
            .takeWhile { !it.atStartOfDay().isAfter(to) }
            .filter { onDay(it.dayOfWeek) }
            .flatMap { day ->
                if (start == end) sequenceOf(day.atStartOfDay(), day.plusDays(1).atStartOfDay())
                else sequenceOf(day.atTime(start), (if (end < start) day.plusDays(1) else day).atTime(end))
            }
            .toList()
    }
}

/**
 * The next moment after [now] at which being inside some rule of [rules] changes, or null when
 * it never does.
 */
fun nextTransitionAfter(rules: Collection<FeatureScheduleRule>, now: LocalDateTime): LocalDateTime? {
    val until = now.plusWeeks(1).plusDays(1)
    fun anyActive(at: LocalDateTime) = rules.any { it.isActive(at) }
    return rules.flatMap { it.boundaries(now, until) }
        .filter { it.isAfter(now) }
        .sorted()
        // Where one window ends as the next begins nothing changes.
        .firstOrNull { anyActive(it) != anyActive(it.minusSeconds(1)) }
}

/** Something that only acts at the times its rules set. */
interface SupportsScheduleFeature {
    var scheduleRules: Set<FeatureScheduleRule>

    /** Whether [at] is inside the schedule. Without rules it always is. */
    fun isScheduled(at: LocalDateTime): Boolean =
        scheduleRules.isEmpty() || scheduleRules.any { it.isActive(at) }

    /** The rules stored under the keys of [featureId]. */
    class Impl(featureId: String) : SupportsScheduleFeature {
        override var scheduleRules by DataStoreProperty(
            stringSetPreferencesKey("${featureId}_scheduleRules"),
            emptySet(),
            RulesTransformer
        )
    }
}

/** Keeps each rule as "days|start|end|enabled", the days as ISO numbers, e.g. "1,2|09:00|17:00|true". */
private object RulesTransformer : DataStorePropertyTransformer<Set<FeatureScheduleRule>, Set<String>> {
    override fun toStore(value: Set<FeatureScheduleRule>) = value.mapTo(mutableSetOf()) {
        listOf(it.daysOfWeek.joinToString(",") { day -> day.value.toString() }, it.start, it.end, it.enabled)
            .joinToString("|")
    }

    override fun fromStore(value: Set<String>) = value.mapNotNullTo(mutableSetOf()) { text ->
        // A rule that cannot be read is left out rather than failing the whole schedule.
        runCatching {
            val (days, start, end, enabled) = text.split("|")
            FeatureScheduleRule(
                days.split(",").filter { it.isNotBlank() }.map { DayOfWeek.of(it.toInt()) },
                LocalTime.parse(start),
                LocalTime.parse(end),
                enabled.toBooleanStrict()
            )
        }.getOrNull()
    }
}
