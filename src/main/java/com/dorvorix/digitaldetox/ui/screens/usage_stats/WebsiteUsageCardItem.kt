/*
 * Adapts the view model and the shared selection state into the callbacks WebsiteUsageCard needs:
 * opening a site stores it in selectedApp, and the count toggle goes to
 * viewModel.setCountWebsites.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class WebsiteUsageCardItem(
    private val state: UsageStatsUiState,
    private val sortedWebsites: List<AppUsageStat>,
    private val viewModel: UsageStatsViewModel,
    private val selectedApp: MutableState<AppUsageStat?>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val selectApp = remember { { app: AppUsageStat -> selectedApp.value = app } }
        // Keyed on viewModel, so the callback is rebuilt only when a different view model is
        // passed in.
        val countWebsites = remember(viewModel) { { count: Boolean -> viewModel.setCountWebsites(count) } }
        WebsiteUsageCard(
            state = state,
            websites = sortedWebsites,
            onOpen = selectApp,
            onCountWebsites = countWebsites
        )
    }
}
