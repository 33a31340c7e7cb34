package com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake

/** Requests adding the Emergency Brake quick settings tile. */
internal class RequestQuickSettingsTileAction(
    private val viewModel: EmergencyBrakeFeatureSettingsViewModel,
) : () -> Unit { override fun invoke() = viewModel.addQuickSettingsAction() }
