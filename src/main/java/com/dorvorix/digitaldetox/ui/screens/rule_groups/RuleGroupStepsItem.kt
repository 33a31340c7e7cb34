package com.dorvorix.digitaldetox.ui.screens.rule_groups

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.rules.Step
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
        // The picking state holds the step whose configuration is open. onConfigure replaces it,
        // so at most one step is picked at a time.
        StepsCard(
            group = group,
            onAddStep = { step, position ->
                scope.launch {
                    // addStep signals failure by returning false. The snackbar runs in the
                    // launched coroutine because showSnackbar suspends until it is dismissed.
                    if (!viewModel.addStep(step, position)) {
                        snackbarHostState.showSnackbar(context.getString(R.string.ruleGroups_error_stepAdd))
                    }
                }
            },
            onMove = viewModel::moveStep,
            onRemove = viewModel::removeStep,
            onMoveToRuleGroup = viewModel::moveStepToRuleGroup,
            picking = picking.value,
            onConfigure = { step -> picking.value = step },
            onClick = { route -> navViewModel.openRoute(route) },
        )
    }
}
