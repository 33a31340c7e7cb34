package com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake

/** Pulls the emergency brake. */
internal class PullAction(
    private val viewModel: EmergencyBrakeFeatureSettingsViewModel,
) : () -> Unit { override fun invoke() = viewModel.startAction() }
