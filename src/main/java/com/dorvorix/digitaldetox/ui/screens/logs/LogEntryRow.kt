/*
 * Draws the debug log's rows. LogEntryRow shows one LogEntry as a header line (level letter, time,
 * optional tag) above its message, and marked highlights query matches in the part shown.
 * RunHeader draws the strip that labels a run. Expansion is owned by the caller, and taps, long
 * presses and tag clicks go out through callbacks.
 */
package com.dorvorix.digitaldetox.ui.screens.logs

import android.util.Log
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.util.LogEntry
import java.text.DateFormat
import java.text.NumberFormat
import java.util.Date

/**
 * One log entry: level, time, tag (a tap filters by it) and message, its first line only until a
 * tap expands it; a long press copies it. Matches of [query] are marked.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun LogEntryRow(
    entry: LogEntry,
    query: String,
    expanded: Boolean,
    onToggle: () -> Unit,
    onCopy: () -> Unit,
    onTagClick: (String) -> Unit,
) {
    // lines() always yields at least one element ("" gives [""]), so first() below has a value.
    val lines = entry.message.lines()
    val levelColor = when {
        // Anything at ERROR or above, including ASSERT, uses the error color.
        entry.priority >= Log.ERROR -> MaterialTheme.colorScheme.error
        entry.priority == Log.WARN -> MaterialTheme.colorScheme.tertiary
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    Column(
        Modifier.fillMaxWidth().combinedClickable(onClick = onToggle, onLongClick = onCopy).padding(horizontal = 16.dp, vertical = 6.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The index is priority minus VERBOSE, e.g. WARN (5) minus 2 gives 3, which is 'W';
            // priorities outside VERBOSE..ASSERT show '?'.
            Text(
                "VDIWEA".getOrElse(entry.priority - Log.VERBOSE) { '?' }.toString(),
                color = levelColor,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
            )
            // Time of day only, in the default locale's medium style.
            Text(
                DateFormat.getTimeInstance(DateFormat.MEDIUM).format(Date(entry.timeMs)),
                modifier = Modifier.padding(start = 8.dp),
                style = MaterialTheme.typography.labelSmall,
            )
            // The tag's own clickable takes the tap first, so tapping the tag filters instead of
            // toggling the row.
            entry.tag?.let { tag ->
                Text(
                    tag,
                    modifier = Modifier.padding(start = 8.dp).clickable { onTagClick(tag) },
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
        // Collapsed rows mark matches only in the first line, because only that line is passed in.
        Text(
            marked(if (expanded) entry.message else lines.first(), query, MaterialTheme.colorScheme.tertiaryContainer),
            fontFamily = FontFamily.Monospace,
            style = MaterialTheme.typography.bodySmall,
        )
        // A 4-line message collapsed shows a count of 3 more lines.
        if (!expanded && lines.size > 1) {
            Text(
                pluralStringResource(R.plurals.debugLog_moreLines, lines.size - 1, lines.size - 1),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** [text] with every match of [query] (ignoring case) on a [mark] background. */
private fun marked(text: String, query: String, mark: androidx.compose.ui.graphics.Color): AnnotatedString =
    buildAnnotatedString {
        append(text)
        // An empty query returns the plain text; indexOf("") would match at every position and
        // never move past it.
        if (query.isEmpty()) return@buildAnnotatedString
        var start = text.indexOf(query, ignoreCase = true)
        while (start >= 0) {
            addStyle(SpanStyle(background = mark), start, start + query.length)
            // Searching resumes after each match, so matches never overlap, e.g. "aa" in "aaaa"
            // marks 0–2 and 2–4.
            start = text.indexOf(query, start + query.length, ignoreCase = true)
        }
    }

/** The header of one run: current or earlier, when it began, its process and how many entries show. */
@Composable
internal fun RunHeader(run: LogRun) {
    // The last entry's time is shown as the start, so the run needs at least one entry.
    val began = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(Date(run.entries.last().timeMs))
    // The raw size picks the plural form, and the shown number gets locale grouping, e.g. 1234
    // shows as "1,234" in English.
    val count = pluralStringResource(R.plurals.debugLog_entries, run.entries.size, NumberFormat.getIntegerInstance().format(run.entries.size))
    Surface(modifier = Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.surfaceContainerHigh) {
        // Joins current-or-past, start time, process id and count with middle dots.
        Text(
            "${stringResource(if (run.current) R.string.debugLog_run_current else R.string.debugLog_run_past)} · $began · ${run.pid} · $count",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
