/*
 * Shows the debug log through the LogViewerViewModel's state and filter flows. The top bar, the
 * search row and the list all edit that one filter, and the view model turns each change into a
 * new state. When the state is null, only the bars and the search row show. Otherwise the body
 * picks one of three views: a message for an empty log, the filter chips with a reset when nothing
 * matches, or the lazy list. followNewest is shared by the scroll effects and the floating button.
 * confirmClear is shared by the top bar actions and the clear dialog.
 */
package com.dorvorix.digitaldetox.ui.screens.logs

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.ui.screens.about.AppBackButton
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel

/**
 * The debug log, newest first: the runs with their headers, level chips with counts, the tag
 * filter, search, entries that expand and copy, a button back to the newest entry, share and clear.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LogViewerScreen(navViewModel: NavViewModel = NavViewModel.navViewModel()) {
    // Taken from the nearest view model store owner, so the filter outlives recompositions of this
    // screen.
    val viewModel = viewModel<LogViewerViewModel>()
    // Null until the log is first read; while it is null, the subtitle is skipped and the body
    // stops after the search row.
    val state = viewModel.state.collectAsState()
    val filter = viewModel.filter.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val searchOpen = remember { mutableStateOf(false) }
    // Used through .value as the clear dialog's open flag; the same holder goes to the top bar
    // actions and to the confirm action.
    val confirmClear = remember(calculation = ConfirmClearStateFactory)
    // A snapshot map, so writes recompose whatever reads it; the list content and the confirm
    // action share it.
    val expandedIds = remember { mutableStateMapOf<Long, Boolean>() }
    val snackbarHostState = remember { SnackbarHostState() }
    val listState = rememberLazyListState()
    // Starts true; only the scroll effect below sets it false, and the floating button shows while
    // it is false.
    val followNewest = remember { mutableStateOf(true) }
    // Resolved here because stringResource is composable and cannot be called from a click
    // callback.
    val copiedText = stringResource(R.string.debugLog_copied)
    val haptics = LocalHapticFeedback.current
    val clipboard = LocalClipboardManager.current

    // New entries come in at the top: the list stays there while it follows them, until the
    // user scrolls away.
    LaunchedEffect(listState) {
        // Becomes true only when the user is scrolling and the first visible item is past index 0,
        // so resting at the top keeps following. For example, a fling down to item 3 sets
        // followNewest to false.
        snapshotFlow { listState.firstVisibleItemIndex > 0 && listState.isScrollInProgress }
            .collect { if (it) followNewest.value = false }
    }
    // Restarts whenever a new, unequal state arrives, from new entries or a changed filter; while
    // following, it jumps back to index 0, where the newest entry is.
    LaunchedEffect(state.value) { if (followNewest.value) listState.scrollToItem(0) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(stringResource(R.string.debugLog_title))
                        state.value?.let {
                            Text(
                                pluralStringResource(R.plurals.debugLog_entriesShown, it.shown, it.shown),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                },
                navigationIcon = { AppBackButton(navViewModel) },
                actions = { with(LogViewerTopBarActions(searchOpen, state, scope, context, filter, confirmClear)) { invoke() } },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            AnimatedVisibility(visible = !followNewest.value) {
                // Keyed on scope and listState so one button object is reused; followNewest is the
                // same holder for the screen's whole life.
                with(remember(scope, listState) { LogViewerScrollFab(scope, listState, followNewest) }) { invoke() }
            }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            if (searchOpen.value) {
                Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Each keystroke goes to setQuery, so the state is recombined with the new
                    // query right away.
                    OutlinedTextField(
                        value = filter.value.query,
                        onValueChange = viewModel::setQuery,
                        modifier = Modifier.weight(1f),
                        placeholder = { Text(stringResource(R.string.action_search)) },
                        singleLine = true,
                    )
                    // Built once per view model, then invoked in place; closing the row goes
                    // through the callback that clears searchOpen.
                    remember(viewModel) { LogViewerSearchCloseButton({ searchOpen.value = false }, viewModel) }()
                }
            }
            val current = state.value ?: return@Column
            // Wrapped in a lambda so both the no-match view and the list content can place the
            // chips.
            val filterChips: @Composable () -> Unit = { LogViewerFilterChipsContent(current, viewModel, filter) }
            when {
                // total counts entries before any filter, so at zero no filter could help and no
                // chips are shown.
                current.total == 0 -> Message(stringResource(R.string.debugLog_empty_title), stringResource(R.string.debugLog_empty_message))
                // The log has entries but the filter hides them all, for example 40 entries with
                // level ERRORS and none at that level. Reset brings back the defaults of
                // LogFilter.
                current.shown == 0 -> {
                    filterChips()
                    Message(stringResource(R.string.debugLog_noMatch_title), null)
                    TextButton(onClick = viewModel::resetFilter, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                        Text(stringResource(R.string.debugLog_noMatch_reset))
                    }
                }
                else -> LazyColumn(
                    state = listState,
                    content = LogViewerListContent(
                        current, filterChips, expandedIds, haptics, clipboard, scope, copiedText, viewModel, filter,
                        snackbarHostState,
                    ),
                )
            }
        }
    }

    // Composed after the Scaffold, so the dialog lies over the whole screen.
    if (confirmClear.value) {
        AlertDialog(
            onDismissRequest = { confirmClear.value = false },
            title = { Text(stringResource(R.string.debugLog_clear_title)) },
            text = { Text(stringResource(R.string.debugLog_clear_message)) },
            confirmButton = {
                TextButton(onClick = remember(viewModel) { ConfirmClearAction(expandedIds, viewModel, confirmClear) }) {
                    Text(stringResource(R.string.debugLog_clear_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmClear.value = false }) { Text(stringResource(R.string.action_cancel)) }
            },
        )
    }
}

/**
 * A centred title with an optional message below it; the no-match view passes null and gets the
 * title alone.
 */
@Composable
private fun Message(title: String, message: String?) {
    Column(Modifier.fillMaxWidth().padding(32.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        message?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
    }
}
