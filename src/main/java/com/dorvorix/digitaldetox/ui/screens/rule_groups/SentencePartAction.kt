/*
 * Maps a tapped part of the rule group's summary sentence to an action. Scope, budget and schedule
 * open a route for groupId, STEPS scrolls the list, and the step parts call pick. Because the
 * class implements the function type, an instance can be passed wherever a (SentencePart) -> Unit
 * callback is expected.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.foundation.lazy.LazyListState
import com.dorvorix.digitaldetox.rules.Step
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SentencePartAction(
    private val navViewModel: NavViewModel,
    private val groupId: String,
    private val scope: CoroutineScope,
    private val pick: (Step) -> Unit,
    private val listState: LazyListState,
    private val stepsItemIndex: Int,
) : (SentencePart) -> Unit {
    override fun invoke(part: SentencePart) {
        when (part) {
            SentencePart.SCOPE -> navViewModel.openRoute(NavigationRoutes.AppExceptions(groupId))
            SentencePart.BUDGET -> navViewModel.openRoute(NavigationRoutes.GroupBudget(groupId))
            SentencePart.SCHEDULE -> navViewModel.openRoute(NavigationRoutes.FeatureSchedule(groupId))
            // animateScrollToItem suspends, so it runs in scope. stepsItemIndex has to be the
            // steps item's position in the list.
            SentencePart.STEPS -> scope.launch { listState.animateScrollToItem(stepsItemIndex) }
            SentencePart.WAIT -> pick(Step.WAIT)
            SentencePart.GRAY -> pick(Step.GRAY)
            SentencePart.SCROLL -> pick(Step.SCROLL_BREAK)
            else -> Unit
        }
    }
}
