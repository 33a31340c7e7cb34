/*
 * Function object that closes the confirmation flag and clears both the expansion map and the log,
 * in that order.
 */
package com.dorvorix.digitaldetox.ui.screens.logs

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class ConfirmClearAction(
    private val expandedIds: SnapshotStateMap<Long, Boolean>,
    private val viewModel: LogViewerViewModel,
    private val confirmClear: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmClear.value = false
        // Expanded ids are keyed by log entry, so they are emptied along with the log.
        expandedIds.clear()
        viewModel.clearLog()
    }
}
