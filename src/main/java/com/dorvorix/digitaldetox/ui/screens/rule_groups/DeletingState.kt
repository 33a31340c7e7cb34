/*
 * Supplies a fresh Compose state for the deleting flag, starting false, on every call.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object DeletingState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }

}
