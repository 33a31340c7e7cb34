/*
 * Module-internal composable that shows the pause button settings section by calling it with no
 * added parameters or state.
 */
package com.dorvorix.digitaldetox.features

import androidx.compose.runtime.Composable
import com.dorvorix.digitaldetox.ui.screens.feature.pause_button.PauseButtonFeatureSettingsSection

@Composable
internal fun PauseButtonSettingsContent() {
    PauseButtonFeatureSettingsSection()
}
