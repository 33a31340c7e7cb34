/*
 * Wraps the accessibility-enabling step behind a consent prompt by handing it to ask as a
 * callback.
 */
package com.dorvorix.digitaldetox.ui.screens.onboarding

import android.content.Context
import androidx.compose.runtime.State
import com.dorvorix.digitaldetox.ui.widgets.AccessibilityConsent

internal class AccessibilityConsentAction(
    private val accessibilityConsent: AccessibilityConsent,
    private val viewModel: OnboardingViewModel,
    private val context: Context,
    private val writeSecureSettingsGranted: State<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The action is built inside the callback, so writeSecureSettingsGranted is read only when
        // ask runs that callback, not when this action is invoked.
        accessibilityConsent.ask { EnableAccessibilityAction(viewModel, context, writeSecureSettingsGranted).invoke() }
    }
}
