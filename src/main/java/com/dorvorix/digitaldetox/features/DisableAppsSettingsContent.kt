/*
 * Module-internal composable that shows the disable-apps settings section by calling it with no
 * added parameters or state.
 */
package com.dorvorix.digitaldetox.features

import androidx.compose.runtime.Composable
import com.dorvorix.digitaldetox.ui.screens.feature.disable_apps.DisableAppsFeatureSettingsSection

@Composable
internal fun DisableAppsSettingsContent() {
    DisableAppsFeatureSettingsSection()
}
