/*
 * Wraps opening the end-early dialog in a function object that can serve as a no-argument click
 * callback.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake

/** Opens the end-brake-early dialog. */
internal class EndEarlyDialogAction(
    private val viewModel: EmergencyBrakeFeatureSettingsViewModel,
) : () -> Unit {
    /**
     * Each call passes the same fixed END_EARLY value and takes no input from the caller.
     */
    override fun invoke() =
        viewModel.setVisibilityOfDialog(EmergencyBrakeDialog.END_EARLY)
}
