/*
 * Clears the shared deleting flag first, then calls the view model's delete, acting as a
 * no-argument callback.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.runtime.MutableState

internal class DeleteRuleGroupAction(
    private val deleting: MutableState<Boolean>,
    private val viewModel: RuleGroupViewModel,
) : () -> Unit {
    override fun invoke() {
        deleting.value = false
        viewModel.delete()
    }

}
