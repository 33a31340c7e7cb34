/*
 * Selects a rule's start value as the key for ordering rules by start.
 */
package com.dorvorix.digitaldetox.ui.screens.schedule

import com.dorvorix.digitaldetox.feature_types.FeatureScheduleRule

internal val OrderedRulesByStart = { it: Pair<Int,FeatureScheduleRule> -> it.second.start }
