/*
 * Places TodayCard in a lazy list item, with a callback that opens the GroupBudget route for
 * groupId.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember

import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes

@Composable
internal fun LazyItemScope.TodayCardItem(
    revision: Long,
    group: RuleGroup,
    navViewModel: NavViewModel,
    groupId: String,
) {
    key(revision) {
        // Remembering the lambda keeps one instance across recompositions until navViewModel or
        // groupId changes, or the revision key starts a fresh group.
        val openBudget = remember(navViewModel, groupId) {
            { navViewModel.openRoute(NavigationRoutes.GroupBudget(groupId)) }
        }
        TodayCard(group, openBudget)
    }
}
