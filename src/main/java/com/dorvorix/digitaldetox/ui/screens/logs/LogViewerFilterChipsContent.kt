/*
 * Feeds the filter chips the selected filter, per-level counts and view model actions.
 */
package com.dorvorix.digitaldetox.ui.screens.logs

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

@Composable
fun LogViewerFilterChipsContent(current: LogViewerState, viewModel: LogViewerViewModel, filterState: State<LogFilter>) {
    // Actions are remembered per view model, so recomposition reuses them until the view model
    // changes.
    FilterChips(
        filter = filterState.value,
        levelCounts = current.levelCounts,
        onFilterSelected = remember(viewModel) { SetLevelAction(viewModel) },
        onClear = remember(viewModel) { ClearTagAction(viewModel) },
    )
}
