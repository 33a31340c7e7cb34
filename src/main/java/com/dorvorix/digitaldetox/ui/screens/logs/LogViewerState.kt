package com.dorvorix.digitaldetox.ui.screens.logs

import android.os.Process
import android.util.Log
import androidx.annotation.StringRes
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.util.LogEntry

/** The lowest level a log entry must have to show. */
enum class LogLevelFilter(val minPriority: Int, @StringRes val label: Int) {
    ALL(Log.VERBOSE, R.string.debugLog_level_all),
    INFO(Log.INFO, R.string.debugLog_level_info),
    WARNINGS(Log.WARN, R.string.debugLog_level_warnings),
    ERRORS(Log.ERROR, R.string.debugLog_level_errors),
}

/** Which entries the viewer shows: at least [level], of [tag] if set, holding [query] if not blank. */
data class LogFilter(
    val level: LogLevelFilter = LogLevelFilter.ALL,
    val tag: String? = null,
    val query: String = "",
) {
    /** Whether [entry] passes everything but the level. */
    fun matchesTagAndQuery(entry: LogEntry): Boolean =
        (tag == null || entry.tag == tag) &&
            (query.isBlank() || listOfNotNull(entry.tag, entry.message).any { it.contains(query.trim(), ignoreCase = true) })
}

/** One run of the app (one process): [key] tells runs of the same pid apart, [entries] are newest first. */
data class LogRun(val pid: Int, val key: Long, val current: Boolean, val entries: List<LogEntry>)

/**
 * What the viewer shows: the runs with the entries the filter lets through, newest first, how many
 * entries each level would show ([levelCounts], under the tag and the search), and how many show
 * of how many there are.
 */
data class LogViewerState(
    val runs: List<LogRun>,
    val levelCounts: Map<LogLevelFilter, Int>,
    val shown: Int,
    val total: Int,
)

/** Sorts [entries] (oldest first, as the log keeps them) into runs and applies [filter]. */
fun logViewerState(entries: List<LogEntry>, filter: LogFilter): LogViewerState {
    val matching = entries.filter(filter::matchesTagAndQuery)
    val runs = mutableListOf<MutableList<LogEntry>>()
    for (entry in entries) {
        if (runs.lastOrNull()?.first()?.pid == entry.pid) runs.last() += entry else runs += mutableListOf(entry)
    }
    val shownRuns = runs.mapIndexed { index, run ->
        LogRun(
            pid = run.first().pid,
            key = run.first().id,
            current = index == runs.lastIndex && run.first().pid == Process.myPid(),
            entries = run.filter { filter.matchesTagAndQuery(it) && it.priority >= filter.level.minPriority }.asReversed(),
        )
    }.filter { it.entries.isNotEmpty() }.asReversed()
    return LogViewerState(
        runs = shownRuns,
        levelCounts = LogLevelFilter.entries.associateWith { level -> matching.count { it.priority >= level.minPriority } },
        shown = shownRuns.sumOf { it.entries.size },
        total = entries.size,
    )
}
