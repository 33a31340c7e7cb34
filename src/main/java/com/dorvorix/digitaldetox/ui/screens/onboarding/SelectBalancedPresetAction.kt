/*
 * Selects the balanced onboarding preset on the view model, as a no-argument callback.
 */
package com.dorvorix.digitaldetox.ui.screens.onboarding

internal class SelectBalancedPresetAction(
    private val viewModel: OnboardingViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectPreset(OnboardingPreset.BALANCED)
    }
}
