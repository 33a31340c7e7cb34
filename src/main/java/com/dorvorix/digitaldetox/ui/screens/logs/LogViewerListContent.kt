/*
 * Builds the log viewer's lazy list: LogViewerListContent is a function of LazyListScope that the
 * caller runs as list content. It emits a filter-chip item, then a sticky header and the entry
 * rows for each run in current.runs, then a spacer at the end. The expansion state of each row
 * lives in the expandedIds map that is passed in, keyed by entry id. Each row gets remembered
 * callbacks to toggle it, copy it as a logcat line, or filter by its tag through the view model.
 */
package com.dorvorix.digitaldetox.ui.screens.logs

import android.os.Build
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.util.LogEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The State is read inside an item's composable, so each row that reads it recomposes when the
 * filter changes instead of keeping the value seen when the list was built.
 */
@Composable
private fun filterValue(state: State<LogFilter>): LogFilter = state.value

/**
 * The copy action is cached until the entry, haptics, clipboard, scope or message changes.
 */
@Composable
private fun rememberLogcatCopier(
    entry: LogEntry,
    haptics: HapticFeedback,
    clipboard: ClipboardManager,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    copiedText: String
): () -> Unit = remember(haptics, clipboard, entry, scope, copiedText) {
    {
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        clipboard.setText(AnnotatedString(entry.toLogcatLine()))
        // The snackbar is shown only below Android 13, where the system has no clipboard
        // confirmation of its own.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // showSnackbar suspends until dismissed, so it runs in the scope that was passed in.
            scope.launch { snackbarHostState.showSnackbar(copiedText) }
        }
    }
}

/**
 * remove returns the old value, so null means the row was collapsed and gets put as true; anything
 * else is removed and the row collapses. For id 7: first tap puts 7=true, second tap removes it.
 */
@Composable
private fun SnapshotStateMap<Long, Boolean>.rememberToggle(entry: LogEntry): () -> Unit =
    remember(entry) { { if (remove(entry.id) == null) put(entry.id, true) } }

internal class LogViewerListContent(
    private val current: LogViewerState,
    private val filterChips: @Composable () -> Unit,
    private val expandedIds: androidx.compose.runtime.snapshots.SnapshotStateMap<Long, Boolean>,
    private val haptics: androidx.compose.ui.hapticfeedback.HapticFeedback,
    private val clipboard: androidx.compose.ui.platform.ClipboardManager,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val copiedText: String,
    private val viewModel: LogViewerViewModel,
    private val filter: State<LogFilter>,
    private val snackbarHostState: androidx.compose.material3.SnackbarHostState
) : (LazyListScope) -> Unit {
    @OptIn(ExperimentalFoundationApi::class)
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item(key = "filters", contentType = "filters") { with(LogViewerFilterChipsItem(filterChips)) { invoke() } }

        current.runs.forEach { run ->
            lazyColumn.stickyHeader(key = "run-${run.pid}-${run.key}", contentType = "run") {
                with(LogViewerRunHeaderItem(run)) { invoke() }
            }

            val entries = run.entries
            lazyColumn.items(
                count = entries.size,
                key = { index -> entries[index].id },
                contentType = { "entry" }
            ) { index ->
                val entry = entries[index]
                val query = filterValue(filter).query.trim()
                // An absent id reads as null, so only a stored true expands the row.
                val expanded = expandedIds[entry.id] == true
                val onToggle = expandedIds.rememberToggle(entry)
                val onCopy = rememberLogcatCopier(entry, haptics, clipboard, scope, snackbarHostState, copiedText)
                val onTagClick = remember(viewModel) { { tag: String -> viewModel.setTag(tag) } }
                LogEntryRow(
                    entry = entry,
                    query = query,
                    expanded = expanded,
                    onToggle = onToggle,
                    onCopy = onCopy,
                    onTagClick = onTagClick
                )
            }
        }

        lazyColumn.item(key = "hint", contentType = "hint") {
            // The 88 dp gap keeps the last entry from ending flush with the bottom of the list.
            Spacer(modifier = Modifier.height(88.dp))
        }
    }
}
