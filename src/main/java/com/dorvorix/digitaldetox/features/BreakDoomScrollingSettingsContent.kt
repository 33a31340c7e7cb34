/*
 * Stores the break doom scrolling settings section as a composable lambda, so this UI can be
 * passed around as a value.
 */
package com.dorvorix.digitaldetox.features

import androidx.compose.runtime.Composable
import com.dorvorix.digitaldetox.ui.screens.feature.break_doom_scrolling.BreakDoomScrollingFeatureSettingsSection

val breakDoomScrollingSettingsContent: @Composable () -> Unit = {
    BreakDoomScrollingFeatureSettingsSection()
}
