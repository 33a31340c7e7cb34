/*
 * Connects the exclusions sheet to the view model: each app or category toggle is passed straight
 * through with its exclude flag, and the UI state is only read here.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.ExclusionsSheetContent(
    state: UsageStatsUiState,
    viewModel: UsageStatsViewModel
) {
    UsageStatsExclusionsSheet(
        state = state,
        onAppExcluded = { packageName, exclude ->
            viewModel.setAppExcluded(packageName, exclude)
        },
        onCategoryExcluded = { category, exclude ->
            viewModel.setCategoryExcluded(category, exclude)
        }
    )
}
