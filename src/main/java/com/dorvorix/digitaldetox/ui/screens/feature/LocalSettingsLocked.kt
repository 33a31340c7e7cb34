package com.dorvorix.digitaldetox.ui.screens.feature

import androidx.compose.runtime.compositionLocalOf

/**
 * Whether the settings below are locked (by the commitment password or a running emergency
 * brake). Controls that honour it are dimmed and disabled. Outside any provider nothing is locked.
 */
val LocalSettingsLocked = compositionLocalOf { false }
