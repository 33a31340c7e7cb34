/*
 * Opens the budget dialog by setting the shared flag to true; it never sets it back.
 */
package com.dorvorix.digitaldetox.ui.screens.onboarding

import androidx.compose.runtime.MutableState

internal class OpenBudgetDialogAction(
    private val showBudgetDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showBudgetDialog.value = true
    }
}
