package com.dorvorix.digitaldetox.ui.screens.rule_groups

import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes

/**
 * Create: [NewRuleGroupViewModel.create] returns the new group's id, or null; only when an id
 * comes back do we navigate, replacing the currently shown route with the new group.
 */
internal class CreateClick(
    private val viewModel: NewRuleGroupViewModel,
    private val navViewModel: NavViewModel,
) : () -> Unit {
    override fun invoke() {
        // A null result skips navigation entirely, so the user stays on the current step of the
        // flow.
        viewModel.create()?.let { navViewModel.replaceRoute(NavigationRoutes.RuleGroup(it)) }
    }
}
