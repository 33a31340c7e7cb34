/*
 * Builds one lazy-list row for the app at a given position, and a click on that row reports that
 * app to the callback with true.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class UsageStatsExclusionsItem(
    private val items: List<AppUsageStat>,
    private val onAppExcluded: (AppUsageStat, Boolean) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items makes the list lookup throw.
        val item = items[index]
        // Click handler is cached per callback and item
        val onClick = remember(onAppExcluded, item) { { onAppExcluded(item, true) } }
        ExclusionRow(item, false, onClick)
    }
}
