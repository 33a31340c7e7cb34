/*
 * Holds the Do Not Disturb settings section as a no-argument composable lambda kept as a value.
 */
package com.dorvorix.digitaldetox.features

import androidx.compose.runtime.Composable
import com.dorvorix.digitaldetox.ui.screens.feature.do_not_disturb.DoNotDisturbFeatureSettingsSection

val doNotDisturbSettingsContent: @Composable () -> Unit = {
    DoNotDisturbFeatureSettingsSection()
}
