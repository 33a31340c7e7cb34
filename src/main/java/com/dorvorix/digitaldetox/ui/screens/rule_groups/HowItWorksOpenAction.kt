/*
 * Sets the shared how-it-works flag to true when called; it never sets it back to false.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.runtime.MutableState

private class HowItWorksOpenAction(private val showingHowItWorks: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showingHowItWorks.value = true
    }

}
