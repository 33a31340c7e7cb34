/*
 * Draws badgeText as plain Text inside whatever row scope the caller supplies.
 */
package com.dorvorix.digitaldetox.ui.screens.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class BadgeContent(
    private val badgeText: String,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(text = badgeText)
    }
}
