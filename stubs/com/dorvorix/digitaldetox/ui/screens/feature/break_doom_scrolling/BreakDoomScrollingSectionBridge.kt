package com.dorvorix.digitaldetox.ui.screens.feature.break_doom_scrolling

import androidx.compose.runtime.Composable

// Temporary, until issue 9.
@Composable
fun BreakDoomScrollingFeatureSettingsSection() {}
