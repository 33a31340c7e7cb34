/*
 * Enables the accessibility service. With the write-secure-settings grant the view model enables
 * it directly; without it, the accessibility settings are opened instead.
 */
package com.dorvorix.digitaldetox.ui.screens.onboarding

import android.content.Context
import androidx.compose.runtime.State
import com.dorvorix.digitaldetox.util.NavigationUtil

internal class EnableAccessibilityAction(
    private val viewModel: OnboardingViewModel,
    private val context: Context,
    private val writeSecureSettingsGranted: State<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Read at each invoke, so a grant that arrives later counts on the next tap.
        if (writeSecureSettingsGranted.value) {
            viewModel.enableAccessibilityService()
        } else {
            NavigationUtil.openAccessibilitySettings(context)
        }
    }
}
