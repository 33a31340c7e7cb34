/*
 * Combines the debug log's entries with a filter held in a MutableStateFlow through
 * logViewerState, so a change to either yields a new state. Each setter copies the filter with one
 * field changed.
 */
package com.dorvorix.digitaldetox.ui.screens.logs

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvorix.digitaldetox.util.DebugLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/** The log viewer's filter over the [DebugLog], and what it lets through. */
class LogViewerViewModel : ViewModel() {
    private val _filter = MutableStateFlow(LogFilter())
    val filter: StateFlow<LogFilter> = _filter.asStateFlow()

    /** Null until the log is first read. */
    val state: StateFlow<LogViewerState?> =
        combine(DebugLog.entries, _filter, ::logViewerState).stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun setLevel(level: LogLevelFilter) = _filter.update { it.copy(level = level) }

    fun setTag(tag: String?) = _filter.update { it.copy(tag = tag) }

    fun setQuery(query: String) = _filter.update { it.copy(query = query) }

    /**
     * Replaces the whole filter with its defaults: every level, no tag and an empty query.
     */
    fun resetFilter() {
        _filter.value = LogFilter()
    }

    fun clearLog() = DebugLog.clear()
}
