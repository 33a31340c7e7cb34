package com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake

/** Requests an early end of the brake. */
internal class RequestEndAction(
    private val viewModel: EmergencyBrakeFeatureSettingsViewModel,
) : () -> Unit { override fun invoke() = viewModel.endEarlyConfirmAction() }
