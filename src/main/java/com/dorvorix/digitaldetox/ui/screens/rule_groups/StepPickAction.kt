/*
 * Forwards the bound step to the picking callback only when hasValue is true; otherwise the click
 * does nothing.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import com.dorvorix.digitaldetox.rules.Step

internal class StepPickAction(
    private val hasValue: Boolean,
    private val onPickingChange: (Step) -> Unit,
    private val step: Step,
) : () -> Unit {
    override fun invoke() {
        if (hasValue) {
            onPickingChange(step)
        }
    }

}
