/*
 * Returns a schedule rule's start as its sort key, which works only because start is Comparable.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import com.dorvorix.digitaldetox.feature_types.FeatureScheduleRule

internal object ScheduleLinesStartKey : (FeatureScheduleRule) -> Comparable<*> {
    override fun invoke(it: FeatureScheduleRule): Comparable<*> {
        return it.start
    }

}
