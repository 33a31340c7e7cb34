package com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake

/** Extends the running brake. */
internal class ExtendAction(
    private val viewModel: EmergencyBrakeFeatureSettingsViewModel,
) : () -> Unit { override fun invoke() = viewModel.extendAction() }
