/*
 * Renders the idle-steps note as one lazy list item for a rule group. Of its two callbacks, one
 * opens the group's budget route for groupId and the other picks Step.GRAY.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.rules.Step
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes

internal class RuleGroupIdleStepsItem(
    private val revision: Long,
    private val group: RuleGroup,
    private val navViewModel: NavViewModel,
    private val groupId: String,
    private val pick: (Step) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Keying on revision drops the note's remembered state whenever revision changes, so the
        // note rebuilds from the current group.
        key(revision) {
            IdleStepsNote(
                group,
                { navViewModel.openRoute(NavigationRoutes.GroupBudget(groupId)) },
                { pick(Step.GRAY) },
            )
        }
    }
}
