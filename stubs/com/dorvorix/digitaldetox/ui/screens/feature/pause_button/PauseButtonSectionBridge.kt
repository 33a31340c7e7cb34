package com.dorvorix.digitaldetox.ui.screens.feature.pause_button

import androidx.compose.runtime.Composable

// Temporary, until issue 9.
@Composable
fun PauseButtonFeatureSettingsSection() {}
