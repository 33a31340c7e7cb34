/*
 * Exposes the view model's battery-optimization settings call as a no-argument function value.
 */
package com.dorvorix.digitaldetox.ui.screens.onboarding

class BatteryOptimizationAction(
    private val viewModel: OnboardingViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.openBatteryOptimizationSettings()
    }
}
