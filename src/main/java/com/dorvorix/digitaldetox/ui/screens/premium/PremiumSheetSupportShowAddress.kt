/*
 * Factory object that creates a Boolean state starting at false.
 */
package com.dorvorix.digitaldetox.ui.screens.premium

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PremiumSheetSupportShowAddress : () -> MutableState<Boolean> {
    /**
     * Each call returns a new state, so callers must remember the result to keep its value across
     * recompositions.
     */
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
