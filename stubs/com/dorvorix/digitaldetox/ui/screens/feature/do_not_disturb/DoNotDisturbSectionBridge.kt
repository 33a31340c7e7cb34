package com.dorvorix.digitaldetox.ui.screens.feature.do_not_disturb

import androidx.compose.runtime.Composable

// Temporary, until issue 9.
@Composable
fun DoNotDisturbFeatureSettingsSection() {}
