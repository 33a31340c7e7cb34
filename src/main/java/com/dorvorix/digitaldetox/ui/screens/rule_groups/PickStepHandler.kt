/*
 * Handles switching a Step on or off. The view model applies the change. If it hands back a
 * NeedsPermissionsFeature, a long snackbar explains why activation is blocked and can send the
 * user on to grant permissions.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import android.content.Context

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.feature_types.NeedsPermissionsFeature
import com.dorvorix.digitaldetox.rules.Step
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PickStepHandler(
    private val viewModel: RuleGroupViewModel,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
    private val navViewModel: NavViewModel,
) : (Step, Boolean) -> Unit {
    override fun invoke(step: Step, on: Boolean) {
        // A null result ends the handling here, and only a returned feature leads to the snackbar.
        viewModel.setStep(step, on)?.let { feature: NeedsPermissionsFeature ->
            scope.launch {
                val message = context.getString(feature.activationBlockedMessage(context))
                val actionLabel =
                    if (feature.activationBlockedHasAction(context)) context.getString(R.string.action_go)
                    else null
                val result = snackbarHostState.showSnackbar(
                    message = message,
                    actionLabel = actionLabel,
                    duration = SnackbarDuration.Long,
                )
                // ActionPerformed only comes back when an action label was shown, so without one
                // no permission request follows.
                if (result == SnackbarResult.ActionPerformed) {
                    feature.requestPermissions(context, navViewModel)
                }
            }
        }
    }
}
