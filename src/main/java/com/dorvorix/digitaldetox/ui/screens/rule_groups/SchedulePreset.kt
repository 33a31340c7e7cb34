/*
 * Lists schedule presets, each pairing a string resource title with the FeatureScheduleRule set
 * that rules() builds for it. WEEKDAYS and WORK_HOURS share the private Monday-to-Friday list, and
 * WEEKENDS names Saturday and Sunday. EVENINGS, NIGHTS and MORNINGS pass an empty day list with
 * only a time window.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.annotation.StringRes
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.feature_types.FeatureScheduleRule
import java.time.DayOfWeek
import java.time.LocalTime

/** Schedule presets, each with its title and schedule rules. */
enum class SchedulePreset(@StringRes val titleRes: Int) {
	ALWAYS(R.string.ruleGroups_schedulePreset_always),
	WEEKDAYS(R.string.ruleGroups_schedulePreset_weekdays),
	WORK_HOURS(R.string.ruleGroups_schedulePreset_workHours),
	EVENINGS(R.string.ruleGroups_schedulePreset_evenings),
	NIGHTS(R.string.ruleGroups_schedulePreset_nights),
	MORNINGS(R.string.ruleGroups_schedulePreset_mornings),
	WEEKENDS(R.string.ruleGroups_schedulePreset_weekends),
	;

	fun rules(): Set<FeatureScheduleRule> = when (this) {
		// ALWAYS is the only preset that returns no rules at all.
		ALWAYS -> emptySet()
		// Start and end are both midnight, so the whole of each weekday counts, as WEEKENDS does.
		WEEKDAYS -> setOf(FeatureScheduleRule(weekdays, LocalTime.MIDNIGHT, LocalTime.MIDNIGHT))
		WORK_HOURS -> setOf(FeatureScheduleRule(weekdays, LocalTime.of(9, 0), LocalTime.of(17, 0)))
		EVENINGS -> setOf(FeatureScheduleRule(emptyList(), LocalTime.of(18, 0), LocalTime.of(23, 0)))
		// This is the only preset whose start, 22:00, is later than its end, 07:00.
		NIGHTS -> setOf(FeatureScheduleRule(emptyList(), LocalTime.of(22, 0), LocalTime.of(7, 0)))
		MORNINGS -> setOf(FeatureScheduleRule(emptyList(), LocalTime.of(4, 0), LocalTime.of(9, 0)))
		WEEKENDS -> setOf(FeatureScheduleRule(listOf(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY), LocalTime.MIDNIGHT, LocalTime.MIDNIGHT))
	}

	private companion object {
		/**
		 * Used by both WEEKDAYS and WORK_HOURS, and visible only inside this enum because the
		 * companion is private.
		 */
		val weekdays = listOf(
			DayOfWeek.MONDAY,
			DayOfWeek.TUESDAY,
			DayOfWeek.WEDNESDAY,
			DayOfWeek.THURSDAY,
			DayOfWeek.FRIDAY,
		)
	}
}
