package com.dorvorix.digitaldetox.ui.screens.feature.commitment_password

import androidx.compose.runtime.Composable

// Temporary, until issue 9.
@Composable
fun CommitmentPasswordFeatureSettingsSection() {}
