package com.dorvorix.digitaldetox.ui.screens.rule_groups

/**
 * Name edited: hands the new text to [NewRuleGroupViewModel.setName].
 */
internal class SetNameRef(
    private val viewModel: NewRuleGroupViewModel,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Every edit is forwarded unchanged, including empty text.
        viewModel.setName(it)
    }
}
