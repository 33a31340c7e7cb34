/*
 * Creates a new Compose state for the how-it-works flag, starting false, each time it is invoked.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ShowingHowItWorksState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }

}
