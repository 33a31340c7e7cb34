package com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake

/** Undoes the last brake action. */
internal class UndoAction(
    private val viewModel: EmergencyBrakeFeatureSettingsViewModel,
) : () -> Unit { override fun invoke() = viewModel.undoAction() }
