/*
 * Creates a new Compose state for the renaming flag, starting false, each time it is invoked.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object RenamingState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }

}
