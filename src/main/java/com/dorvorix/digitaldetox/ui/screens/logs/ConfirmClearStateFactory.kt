/*
 * Supplies a new confirmation flag on each call, always starting false.
 */
package com.dorvorix.digitaldetox.ui.screens.logs

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ConfirmClearStateFactory : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
