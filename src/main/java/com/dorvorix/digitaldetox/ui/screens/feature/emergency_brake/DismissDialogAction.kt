/*
 * Wraps dialog dismissal in a function object that can be passed wherever a no-argument callback
 * is expected.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake

/** Dismisses whatever dialog is currently showing. */
internal class DismissDialogAction(
    private val viewModel: EmergencyBrakeFeatureSettingsViewModel,
) : () -> Unit {
    /**
     * Each call passes the same fixed NONE value and takes no input from the caller.
     */
    override fun invoke() =
        viewModel.setVisibilityOfDialog(EmergencyBrakeDialog.NONE)
}
