/*
 * Lets a plain callback set the picked Step in a MutableState, and passing null clears it.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.runtime.MutableState

import com.dorvorix.digitaldetox.rules.Step

internal class PickingStateSetter(private val picking: MutableState<Step?>) :
    (Step?) -> Unit {
    override fun invoke(step: Step?) {
        picking.value = step
    }
}
