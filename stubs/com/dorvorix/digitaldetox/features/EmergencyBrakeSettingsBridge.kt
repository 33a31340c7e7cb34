package com.dorvorix.digitaldetox.features

import androidx.compose.runtime.Composable

// Temporary, until issue 9.
@Composable
fun EmergencyBrakeFeatureSettings(feature: EmergencyBrakeFeature) {}
