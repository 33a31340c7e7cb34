package com.dorvorix.digitaldetox.ui.screens.rule_groups

import com.dorvorix.digitaldetox.util.RankedAppRow

/**
 * App row toggled; the checked value is ignored and [NewRuleGroupViewModel.toggleApp] is called
 * with the row's package name.
 */
internal class ToggleAppClick(
    private val viewModel: NewRuleGroupViewModel,
    private val row: RankedAppRow,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // The view model owns the selection, and checked plays no part in the call.
        viewModel.toggleApp(row.packageName)
    }
}
