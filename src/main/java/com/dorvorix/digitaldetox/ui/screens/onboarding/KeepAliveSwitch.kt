/*
 * Renders a Switch showing the keep-alive state, redrawn when that state changes; toggling sends
 * the new checked value to the view model.
 */
package com.dorvorix.digitaldetox.ui.screens.onboarding

import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable

class KeepAliveSwitch(
    private val viewModel: OnboardingViewModel,
    private val keepAlive: androidx.compose.runtime.State<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Switch(
            checked = keepAlive.value,
            onCheckedChange = { viewModel.setKeepServiceAlive(it) },
        )
    }
}
