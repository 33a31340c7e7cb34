package com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake

/**
 * State of the emergency brake as shown in the settings section of the
 * [Emergency Brake feature][com.dorvorix.digitaldetox.features.EmergencyBrakeFeature].
 *
 * @property braking whether a brake is active right now.
 * @property endsAt when the brake ends.
 * @property endRequested whether the user already requested the brake end.
 * @property canUndo whether the last brake action can be undone.
 */
internal data class BrakeState(
    val braking: Boolean,
    val endsAt: String,
    val endRequested: Boolean,
    val canUndo: Boolean,
)
