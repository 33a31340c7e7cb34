/*
 * Builds the log viewer's top bar icons as a RowScope extension from state that the screen shares.
 * Search and clear only set MutableState flags that the caller reacts to. Share launches shareLog
 * with the current state and filter.
 */
package com.dorvorix.digitaldetox.ui.screens.logs

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.dorvorix.digitaldetox.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Top bar icons for the log viewer. Search and clear are hidden while search is open, so only the
 * share button stays.
 */
internal class LogViewerTopBarActions(
    private val searchOpen: MutableState<Boolean>,
    private val state: State<LogViewerState?>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val filter: State<LogFilter>,
    private val confirmClear: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        if (!searchOpen.value) {
            // Remembered on searchOpen, so the same setter lambda survives recomposition.
            IconButton(onClick = remember(searchOpen) { { searchOpen.value = true } }) { Icon(Icons.Filled.Search, context.getString(R.string.action_search)) }
        }

        // Enabled only when at least one entry is shown. A null state counts as 0, and a tap while
        // the state is null does nothing.
        IconButton(
            onClick = remember(state, scope, context, filter) {
                { state.value?.let { s -> scope.launch { shareLog(context, s, filter) } } }
            },
            enabled = (state.value?.shown ?: 0) > 0,
        ) {
            Icon(
                Icons.Filled.Share,
                contentDescription = context.getString(R.string.debugLog_share),
            )
        }

        if (!searchOpen.value) {
            // Only raises confirmClear and deletes nothing itself. It stays enabled while total is
            // above 0, whatever the shown count is.
            IconButton(
                onClick = remember(confirmClear) { { confirmClear.value = true } },
                enabled = (state.value?.total ?: 0) > 0,
            ) {
                Icon(Icons.Filled.Delete, context.getString(R.string.debugLog_clear))
            }
        }
    }
}
