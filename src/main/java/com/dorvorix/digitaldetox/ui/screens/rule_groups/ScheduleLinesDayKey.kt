/*
 * Gives a schedule rule's sort key as its lowest day-of-week value, or 0 when it has no days.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import com.dorvorix.digitaldetox.feature_types.FeatureScheduleRule

internal object ScheduleLinesDayKey : (FeatureScheduleRule) -> Comparable<*> {
    override fun invoke(it: FeatureScheduleRule): Comparable<*> {
        return it.daysOfWeek.minOfOrNull { day -> day.value } ?: 0
    }

}
