/*
 * Takes no argument; each click passes its stored website entry to toggleWebsite.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

/** Website entry toggled. */
internal class ToggleWebsiteClick(
    private val viewModel: NewRuleGroupViewModel,
    private val entry: String,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleWebsite(entry)
    }
}
