/*
 * Places SentenceCard in a lazy list item and gives it a SentencePartAction callback built from
 * the navigation, scroll and pick inputs.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember

import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.rules.Step
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.SentenceCardItem(
    revision: Long,
    group: RuleGroup,
    navViewModel: NavViewModel,
    groupId: String,
    scope: CoroutineScope,
    listState: LazyListState,
    stepsItemIndex: Int,
    pick: (Step) -> Unit,
) {
    key(revision) {
        // remember rebuilds the action only when one of these inputs changes, and the enclosing
        // key(revision) discards it on each new revision. SentencePartAction takes pick before
        // listState.
        val onPick = remember(navViewModel, groupId, scope, listState, stepsItemIndex, pick) {
            SentencePartAction(navViewModel, groupId, scope, pick, listState, stepsItemIndex)
        }
        SentenceCard(group, onPick)
    }
}
