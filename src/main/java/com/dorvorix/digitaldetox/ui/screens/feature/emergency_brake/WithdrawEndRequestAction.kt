package com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake

/** Withdraws a requested brake end. */
internal class WithdrawEndRequestAction(
    private val viewModel: EmergencyBrakeFeatureSettingsViewModel,
) : () -> Unit { override fun invoke() = viewModel.endEarlyCancelAction() }
