package com.dorvorix.digitaldetox.ui.widgets

import androidx.annotation.StringRes
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.ui.theme.AppearanceSettings

/**
 * Segmented buttons for the theme modes, in declaration order; the [selected] one is checked and
 * a tap reports its mode to [onSelect].
 */
@Composable
fun ThemeModeSelector(
    selected: AppearanceSettings.ThemeMode,
    onSelect: (AppearanceSettings.ThemeMode) -> Unit,
    modifier: Modifier = Modifier,
) {
    val modes = AppearanceSettings.ThemeMode.entries
    SingleChoiceSegmentedButtonRow(modifier = modifier) {
        modes.forEachIndexed { index, mode ->
            SegmentedButton(
                selected = mode == selected,
                onClick = { onSelect(mode) },
                shape = SegmentedButtonDefaults.itemShape(index, modes.size),
                label = { Text(stringResource(mode.getLabelRes())) },
            )
        }
    }
}

/** The name of this theme mode, as shown to the user. */
@StringRes
fun AppearanceSettings.ThemeMode.getLabelRes(): Int = when (this) {
    AppearanceSettings.ThemeMode.SYSTEM -> R.string.about_theme_system
    AppearanceSettings.ThemeMode.LIGHT -> R.string.about_theme_light
    AppearanceSettings.ThemeMode.DARK -> R.string.about_theme_dark
}
