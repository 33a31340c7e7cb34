/*
 * Gives the earliest day a rule runs on, as a sort key, or null when the rule has no days.
 */
package com.dorvorix.digitaldetox.ui.screens.schedule

import com.dorvorix.digitaldetox.feature_types.FeatureScheduleRule

internal val OrderedRulesByDay = { it: Pair<Int,FeatureScheduleRule> ->
    it.second.daysOfWeek.minOrNull()
}
