/*
 * Module-internal composable that shows the emergency brake settings section by calling it with no
 * added parameters or state.
 */
package com.dorvorix.digitaldetox.features

import androidx.compose.runtime.Composable
import com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake.EmergencyBrakeFeatureSettingsSection

@Composable
internal fun EmergencyBrakeSettingsContent() {
    EmergencyBrakeFeatureSettingsSection()
}
