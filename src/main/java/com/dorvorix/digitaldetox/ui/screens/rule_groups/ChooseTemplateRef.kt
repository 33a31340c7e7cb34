package com.dorvorix.digitaldetox.ui.screens.rule_groups

/**
 * Template clicked: hands the chosen [GroupTemplate] to [NewRuleGroupViewModel.chooseTemplate].
 */
internal class ChooseTemplateRef(
    private val viewModel: NewRuleGroupViewModel,
) : (GroupTemplate) -> Unit {
    override fun invoke(it: GroupTemplate) {
        // StepContent remembers one instance of this per view model.
        viewModel.chooseTemplate(it)
    }
}
