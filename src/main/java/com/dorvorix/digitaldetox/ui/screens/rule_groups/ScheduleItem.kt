/*
 * Builds the lazy-list content for a group's schedule card, whose open action navigates to that
 * group's feature-schedule route.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel

internal fun ScheduleItem(
    revision: Long,
    group: RuleGroup,
    navViewModel: NavViewModel,
    groupId: String,
): @Composable LazyItemScope.() -> Unit = {
    key(revision) {
        // Keyed on navViewModel and groupId, so the card gets the same callback across
        // recompositions and a new one only when either changes.
        val open = remember(navViewModel, groupId) { OpenFeatureSchedule(navViewModel, groupId) }
        ScheduleCard(group = group, onOpen = open)
    }
}
