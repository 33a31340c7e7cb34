/*
 * Asks the view model to load the trend for one app's package.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

internal class AppTrendLoader(private val viewModel: UsageStatsViewModel, private val app: AppUsageStat) {
    suspend fun load() {
        viewModel.loadAppTrend(app.packageName)
    }
}
