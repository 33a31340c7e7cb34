/*
 * Renders the sorted app list inside one StatsCard as a lazy-list item, showing only the first
 * TOP_TEN entries until the user expands it. Tapping a row writes that app into the caller-owned
 * selectedApp state, and sortMode decides whether rows show scroll intensity. The expanded flag is
 * remembered only in this composition.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R

internal class TopAppsItem(
    private val state: UsageStatsUiState,
    private val sortedApps: List<AppUsageStat>,
    private val selectedApp: MutableState<AppUsageStat?>,
    private val sortMode: MutableState<TopAppsSort>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        var showAllApps by remember { mutableStateOf(false) }
        // take returns the whole list when it has fewer than TOP_TEN items, so short lists show in
        // full either way.
        val visibleApps = if (showAllApps) sortedApps else sortedApps.take(TOP_TEN)

        StatsCard {
            visibleApps.forEachIndexed { index, stat ->
                val selectApp = remember(stat) { { selectedApp.value = stat } }

                AppUsageRow(
                    stat = stat,
                    onClick = selectApp,
                    showScrollIntensity = sortMode.value == TopAppsSort.SCROLL_INTENSITY
                )

                // Dividers go only between rows, never after the last visible one.
                if (index < visibleApps.lastIndex) {
                    HorizontalDivider(modifier = Modifier.padding(vertical = 2.dp))
                }
            }
            // The toggle checks state.topApps rather than sortedApps, and appears only when it
            // holds more than TOP_TEN entries.
            if (state.topApps.size > TOP_TEN) {
                HorizontalDivider(modifier = Modifier.padding(vertical = 2.dp))

                TextButton(
                    onClick = { showAllApps = !showAllApps },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(
                        if (showAllApps) {
                            stringResource(R.string.usageStats_showLess)
                        } else {
                            stringResource(R.string.usageStats_showMore)
                        }
                    )
                }
            }
        }
    }
}
