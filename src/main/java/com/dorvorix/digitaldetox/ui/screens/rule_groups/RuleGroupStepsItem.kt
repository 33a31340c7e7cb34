package com.dorvorix.digitaldetox.ui.screens.rule_groups

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.rules.Step
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the list item for the editable steps card. The lambda captures its arguments, so new
 * values need a new lambda.
 */
internal fun RuleGroupStepsItem(
    revision: Long,
    viewModel: RuleGroupViewModel,
    group: RuleGroup,
    scope: CoroutineScope,
    context: Context,
    navViewModel: NavViewModel,
    picking: MutableState<Step?>,
    snackbarHostState: SnackbarHostState,
): @Composable LazyItemScope.() -> Unit = {
    // The item is rebuilt whenever the group's revision changes.
    key(revision) {
        // A switch turns a step on or off, asking for a missing permission in a snackbar; a tap on
        // a step opens its value, so at most one step is picked at a time.
        StepsCard(
            group = group,
            onToggle = remember(viewModel, scope, snackbarHostState, context, navViewModel) {
                PickStepHandler(viewModel, scope, snackbarHostState, context, navViewModel)
            },
            onPick = remember(picking) { PickingStateSetter(picking) },
            onOpenFeature = remember(navViewModel) { OpenFeatureRoute(navViewModel) },
        )
    }
}
