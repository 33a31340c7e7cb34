/*
 * Lays out the about screen's settings rows: a theme row, a keep-alive switch, and a link row
 * whose click goes to a LinkNavigation built on the navigation view model. Every title, subtitle
 * and lock flag arrives in the constructor already resolved, so the class only chooses among them.
 * The switch reads the shared keepAlive state and hands its clicks to a KeepAliveToggle that holds
 * that same state.
 */
package com.dorvorix.digitaldetox.ui.screens.about

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel

private class AboutScreenTiles(
    private val keepAliveLocked: Boolean,
    private val keepAliveTitle: String,
    private val braking: Boolean,
    private val brakingSubtitle: String,
    private val keepAliveLockedSubtitle: String,
    private val keepAliveSubtitle: String,
    private val onboardingLocked: Boolean,
    private val onboardingTitle: String,
    private val onboardingLockedSubtitle: String,
    private val onboardingSubtitle: String,
    private val navViewModel: NavViewModel,
    private val keepAlive: MutableState<Boolean>
) : SectionProvider {
    @Composable
    override fun Content() {
        ThemeTile()
        // A lock flag both swaps the icon to a lock and disables the row, so a locked switch still
        // shows its current value but cannot be toggled.
        SwitchTile(
            icon = if (keepAliveLocked) Icons.Default.Lock else Icons.Default.Notifications,
            title = keepAliveTitle,
            subtitle = when {
                // Braking is checked first, so its subtitle wins even when the switch is also
                // locked. For example, braking=true with keepAliveLocked=true shows
                // brakingSubtitle next to a lock icon.
                braking -> brakingSubtitle
                keepAliveLocked -> keepAliveLockedSubtitle
                else -> keepAliveSubtitle
            },
            isChecked = keepAlive.value,
            enabled = !keepAliveLocked,
            onClick = remember { KeepAliveToggle(keepAlive) }
        )
        LinkTile(
            icon = if (onboardingLocked) Icons.Default.Lock else Icons.Default.RestartAlt,
            title = onboardingTitle,
            subtitle = if (onboardingLocked) onboardingLockedSubtitle else onboardingSubtitle,
            enabled = !onboardingLocked,
            onClick = remember(navViewModel) { LinkNavigation(navViewModel) }
        )
    }
}
