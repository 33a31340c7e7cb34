package com.dorvorix.digitaldetox.ui.theme

import androidx.annotation.ColorRes
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.res.colorResource
import com.dorvorix.digitaldetox.R

/** The app's Material 3 theme, light or dark as [AppearanceSettings] says. */
@Composable
fun DetoxDroidTheme(content: @Composable () -> Unit) {
    val mode by AppearanceSettings.themeMode.collectAsState()
    val dark = when (mode) {
        AppearanceSettings.ThemeMode.SYSTEM -> isSystemInDarkTheme()
        AppearanceSettings.ThemeMode.LIGHT -> false
        AppearanceSettings.ThemeMode.DARK -> true
    }
    MaterialTheme(
        colorScheme = if (dark) {
            darkColorScheme(primary = colorResource(R.color.purple_200), secondary = colorResource(R.color.teal_200))
        } else {
            lightColorScheme(primary = colorResource(R.color.purple_500), secondary = colorResource(R.color.teal_700))
        },
        content = content
    )
}

/** A brand colour as a pair: a soft [container] fill and the [content] colour drawn on it. */
data class BrandTone(val container: Color, val content: Color)

/** The tone of one of the brand colours (`R.color.blue`, `pink`, `purple`, ...) on the current surface. */
@Composable
fun brandTone(@ColorRes colorRes: Int): BrandTone {
    val content = colorResource(colorRes)
    return BrandTone(container = content.copy(alpha = 0.16f).compositeOver(MaterialTheme.colorScheme.surface), content = content)
}
