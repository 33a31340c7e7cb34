/*
 * Adapts the view model's setWaitMs into a millisecond (Long) -> Unit callback.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

internal class SetWaitMsReference(private val receiver: RuleGroupViewModel) : (Long) -> Unit {
    override fun invoke(ms: Long) {
        receiver.setWaitMs(ms)
    }
}
