/*
 * Fills a lazy list with the items of one rule group's screen, always in the same order. A lock
 * banner comes first, then permission notes and idle steps only when they apply, then the
 * sentence, overlap-note, today, steps, schedule and budget-hint items. Implementing
 * (LazyListScope) -> Unit lets an instance stand wherever list content is expected. All the state
 * the items use comes in through the constructor and is only passed on.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.rules.Step
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import kotlinx.coroutines.CoroutineScope

internal class RuleGroupItems(
    private val showsPermissionNotes: Boolean,
    private val group: RuleGroup,
    private val groupId: String,
    private val revision: Long,
    private val missingPermissions: Set<Step>,
    private val navViewModel: NavViewModel,
    private val pick: (Step) -> Unit,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val stepsItemIndex: Int,
    private val viewModel: RuleGroupViewModel,
    private val context: Context,
    private val picking: MutableState<Step?>,
    private val snackbarHostState: SnackbarHostState,
) : (LazyListScope) -> Unit {

    /**
     * stepsItemIndex is passed in, not computed here. The real position of the steps card moves by one
     * for each optional item shown above it.
     */
    override fun invoke(listScope: LazyListScope) {
        // No item gets a key, so the list tells items apart by position, and each conditional item
        // shifts all later positions by one.
        listScope.item { with(RuleGroupLockBanner(groupId)) { invoke() } }
        if (showsPermissionNotes) {
            listScope.item { with(RuleGroupPermissionItem(revision, missingPermissions, navViewModel)) { invoke() } }
        }
        // An empty idle-steps list adds no item at all.
        if (group.idleSteps.isNotEmpty()) {
            listScope.item { with(RuleGroupIdleStepsItem(revision, group, navViewModel, groupId, pick)) { invoke() } }
        }
        // Only this item receives listState and stepsItemIndex, so a wrong index passed in affects
        // only the sentence card.
        listScope.item {
            SentenceCardItem(
                revision,
                group,
                navViewModel,
                groupId,
                scope,
                listState,
                stepsItemIndex,
                pick,
            )
        }
        listScope.item { OverlapNoteItem(revision, group) }
        listScope.item { TodayCardItem(revision, group, navViewModel, groupId) }
        // From here on, factory functions build the item content lambdas and pass them as content.
        // The earlier items are composed inline instead.
        listScope.item(
            content = RuleGroupStepsItem(
                revision,
                viewModel,
                group,
                scope,
                context,
                navViewModel,
                picking,
                snackbarHostState,
            )
        )
        listScope.item(content = ScheduleItem(revision, group, navViewModel, groupId))
        listScope.item(content = BudgetHint(revision, group, context))
    }
}
