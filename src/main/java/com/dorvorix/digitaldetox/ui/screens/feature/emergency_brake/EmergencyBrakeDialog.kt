package com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake

/**
 * Which dialog the Emergency Brake settings section is showing.
 *
 * NONE: no dialog showing.
 * DURATION: the custom "other" duration picker.
 * END_EARLY: the end-the-brake-early dialog.
 * AUTO_PULL_*: the auto-pull-breaks config dialogs.
 */
enum class EmergencyBrakeDialog {
    /**
     * NONE is the closed state; setting it hides whichever dialog is open.
     */
    NONE,
    DURATION,
    END_EARLY,
    AUTO_PULL_BREAKS,
    AUTO_PULL_WINDOW,
    AUTO_PULL_DURATION,
}
