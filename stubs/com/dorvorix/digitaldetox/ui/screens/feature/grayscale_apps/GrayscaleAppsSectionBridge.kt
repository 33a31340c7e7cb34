package com.dorvorix.digitaldetox.ui.screens.feature.grayscale_apps

import androidx.compose.runtime.Composable

// Temporary, until issue 9.
@Composable
fun GrayscaleAppsFeatureSettingsSection() {}
