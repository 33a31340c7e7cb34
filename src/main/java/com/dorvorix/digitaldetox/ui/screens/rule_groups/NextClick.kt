package com.dorvorix.digitaldetox.ui.screens.rule_groups

/** Next: advance to the next step. */
internal class NextClick(private val viewModel: NewRuleGroupViewModel) : () -> Unit {
    override fun invoke() {
        // Only delegates; the view model decides which step follows.
        viewModel.next()
    }
}
