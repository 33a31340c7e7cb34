package com.dorvorix.digitaldetox.ui.screens.rule_groups

/** Back: to the previous step. */
internal class BackClick(private val viewModel: NewRuleGroupViewModel) : () -> Unit {
    /**
     * Only delegates; the step change itself happens in the view model.
     */
    override fun invoke() {
        viewModel.back()
    }
}
