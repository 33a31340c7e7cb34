/*
 * Keeps the grayscale apps settings section in a no-argument composable lambda held as a value.
 */
package com.dorvorix.digitaldetox.features

import androidx.compose.runtime.Composable
import com.dorvorix.digitaldetox.ui.screens.feature.grayscale_apps.GrayscaleAppsFeatureSettingsSection

val grayscaleAppsSettingsContent: @Composable () -> Unit = {
    GrayscaleAppsFeatureSettingsSection()
}
