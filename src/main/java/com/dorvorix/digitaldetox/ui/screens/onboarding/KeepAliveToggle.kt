/*
 * Function value that asks the view model to set keep-alive opposite to its current state.
 */
package com.dorvorix.digitaldetox.ui.screens.onboarding

class KeepAliveToggle(
    private val viewModel: OnboardingViewModel,
    private val keepAlive: androidx.compose.runtime.State<Boolean>,
) : () -> Unit {
    override fun invoke() {
        viewModel.setKeepServiceAlive(!keepAlive.value)
    }
}
