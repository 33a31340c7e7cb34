/*
 * Shows the log screen's filter chips in a row that scrolls sideways. Each LogLevelFilter entry
 * gets a FilterChip, selected when it equals filter.level and labelled with its count. When
 * filter.tag is set, an InputChip follows. Clicks go out through the callbacks; the chips keep no
 * state.
 */
package com.dorvorix.digitaldetox.ui.screens.logs

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.InputChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R

/** A chip per level with the count it would show, and the tag filter's chip, which removes it. */
@Composable
internal fun FilterChips(
    filter: LogFilter,
    levelCounts: Map<LogLevelFilter, Int>,
    onFilterSelected: (LogLevelFilter) -> Unit,
    onClear: () -> Unit,
) {
    // Padding comes after horizontalScroll, so it scrolls with the chips.
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Entries appear in declaration order; a level missing from levelCounts shows 0, e.g.
        // "label 0".
        LogLevelFilter.entries.forEach { level ->
            FilterChip(
                selected = filter.level == level,
                onClick = { onFilterSelected(level) },
                label = { Text("${stringResource(level.label)} ${levelCounts[level] ?: 0}") },
            )
        }
        // The tag chip shows only when a tag is set, is always selected, and clearing the filter
        // is its only action.
        filter.tag?.let { tag ->
            InputChip(
                selected = true,
                onClick = onClear,
                label = { Text(tag) },
                trailingIcon = {
                    Icon(Icons.Default.Close, contentDescription = stringResource(R.string.debugLog_tag_remove), modifier = Modifier.size(18.dp))
                },
            )
        }
    }
}
