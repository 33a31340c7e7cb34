/*
 * Module-internal composable that shows the commitment password settings section by calling it
 * with no added parameters or state.
 */
package com.dorvorix.digitaldetox.features

import androidx.compose.runtime.Composable
import com.dorvorix.digitaldetox.ui.screens.feature.commitment_password.CommitmentPasswordFeatureSettingsSection

@Composable
internal fun CommitmentPasswordSettingsContent() {
    CommitmentPasswordFeatureSettingsSection()
}
