/*
 * Toggles a row's app in the view model by package name. The checked value passed in is not used;
 * toggleApp alone decides the result.
 */
package com.dorvorix.digitaldetox.ui.screens.onboarding

internal class ToggleAppAction(
    private val viewModel: OnboardingViewModel,
    private val row: OnboardingAppRow,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        viewModel.toggleApp(row.packageName)
    }
}
