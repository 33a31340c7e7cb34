/*
 * Creates a new Compose state for the step being picked, starting at null, so no step is picked
 * until one is set.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.dorvorix.digitaldetox.rules.Step

internal object PickingState : () -> MutableState<Step?> {
    override fun invoke(): MutableState<Step?> {
        return mutableStateOf(null)
    }

}
