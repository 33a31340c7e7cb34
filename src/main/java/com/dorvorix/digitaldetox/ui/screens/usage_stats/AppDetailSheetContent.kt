/*
 * Renders one app's detail sheet from the view model's trend flow; any feature change in the sheet
 * triggers a full view model refresh.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

@Composable
internal fun ColumnScope.AppDetailSheetContent(
    app: AppUsageStat,
    viewModel: UsageStatsViewModel
) {
    // Recomposes on each new appTrend value.
    val appTrend by viewModel.appTrend.collectAsState()
    AppDetailContent(
        app = app,
        trendData = appTrend,
        onFeatureChanged = { viewModel.refresh() }
    )
}
