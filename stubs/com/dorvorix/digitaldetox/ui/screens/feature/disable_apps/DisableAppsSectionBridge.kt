package com.dorvorix.digitaldetox.ui.screens.feature.disable_apps

import androidx.compose.runtime.Composable

// Temporary, until issue 9.
@Composable
fun DisableAppsFeatureSettingsSection() {}
