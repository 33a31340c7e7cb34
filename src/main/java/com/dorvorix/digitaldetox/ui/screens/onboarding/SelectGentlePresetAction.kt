/*
 * Selects the gentle onboarding preset on the view model, as a no-argument callback.
 */
package com.dorvorix.digitaldetox.ui.screens.onboarding

internal class SelectGentlePresetAction(
    private val viewModel: OnboardingViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectPreset(OnboardingPreset.GENTLE)
    }
}
