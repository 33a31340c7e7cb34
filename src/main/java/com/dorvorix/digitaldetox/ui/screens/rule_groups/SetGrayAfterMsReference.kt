/*
 * Adapts the view model's setGrayAfterMs into a (Long) -> Unit callback.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

internal class SetGrayAfterMsReference(private val receiver: RuleGroupViewModel) : (Long) -> Unit {
    override fun invoke(ms: Long) {
        receiver.setGrayAfterMs(ms)
    }
}
