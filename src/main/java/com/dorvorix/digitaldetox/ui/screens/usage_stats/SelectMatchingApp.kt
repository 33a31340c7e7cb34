package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.runtime.MutableState

internal class SelectMatchingApp(
    private val selectedApp: MutableState<AppUsageStat?>,
    private val state: UsageStatsUiState
) {
    // Replaces the selection with the matching entry of the current list, or clears it if gone
    fun select() {
        // With no selection there is nothing to match, so it stays null.
        val previous = selectedApp.value ?: return
        // Searches only the list of the same kind, so a website never matches an app.
        val list = if (previous.isWebsite) state.topWebsites else state.topApps
        selectedApp.value = list.find { it.packageName == previous.packageName }
    }
}
