/*
 * Turns a Boolean change callback into a toggle call that carries both the bound step and the new
 * value.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import com.dorvorix.digitaldetox.rules.Step

internal class StepToggleAction(
    private val onToggle: (Step, Boolean) -> Unit,
    private val step: Step,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        onToggle(step, enabled)
    }

}
