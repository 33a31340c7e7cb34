/*
 * Renders the website-usage part of the usage stats screen as one of two cards, chosen by
 * state.countsWebsites: a list of per-site rows, or an invitation to start counting. The list card
 * keeps two remembered flags: whether the list is expanded past the first TOP_TEN entries, and
 * whether the turn-off confirmation dialog is open. Both enabling and disabling are only reported
 * upward through onCountWebsites. The card switches only once the caller's state reflects the
 * change.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.ui.screens.app_exceptions.joinedNames

// Shows the website usage while counting is on; otherwise invites the user to turn it
// on (if a browser can be read). Turning it off asks for confirmation first.
@Composable
fun WebsiteUsageCard(
    state: UsageStatsUiState,
    websites: List<AppUsageStat>,
    onOpen: (AppUsageStat) -> Unit,
    onCountWebsites: (Boolean) -> Unit,
) {
    when {
        // With counting off and readableBrowsers null, nothing is drawn at all. An empty browser
        // list still shows the invitation, with its no-browsers text.
        !state.countsWebsites -> state.readableBrowsers?.let {
            CountWebsitesInvitation(it, onCount = { onCountWebsites(true) })
        }

        else -> {
            // These flags live only while this branch is composed. After turning counting off and
            // on again, the list starts collapsed with no dialog open.
            var expanded by remember { mutableStateOf(false) }
            var confirmTurnOff by remember { mutableStateOf(false) }
            StatsCard {
                if (websites.isEmpty()) {
                    Text(
                        stringResource(R.string.usageStats_websites_empty),
                        modifier = Modifier.padding(vertical = 8.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                } else {
                    // Example: with 25 sites, the collapsed view shows entries 0 to 9 and the
                    // expanded view shows all 25. take on a list of 10 or fewer returns every
                    // entry.
                    val shown = if (expanded) websites else websites.take(TOP_TEN)
                    shown.forEachIndexed { index, stat ->
                        AppUsageRow(stat, onClick = { onOpen(stat) })
                        // Dividers go only between rows, so 10 shown rows get 9 dividers and the
                        // last row gets none.
                        if (index < shown.lastIndex) HorizontalDivider(
                            Modifier.padding(
                                vertical = 2.dp
                            )
                        )
                    }
                    // The toggle appears only when some entries would be hidden, so exactly 10
                    // sites gives no button.
                    if (websites.size > TOP_TEN) {
                        HorizontalDivider(Modifier.padding(vertical = 2.dp))
                        TextButton(
                            onClick = { expanded = !expanded },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text(
                                stringResource(
                                    if (expanded) R.string.usageStats_showLess
                                    else R.string.usageStats_showMore
                                )
                            )
                        }
                    }
                }
                // This footer sits below both the empty message and the list, so turning counting
                // off stays reachable even when no sites are recorded.
                HorizontalDivider(Modifier.padding(top = 2.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        stringResource(R.string.usageStats_websites_partOf),
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Tapping only opens the confirmation dialog, and counting stays on until the
                    // user confirms.
                    TextButton(onClick = { confirmTurnOff = true }, content = {
                        Text(stringResource(R.string.usageStats_websites_turnOff))
                    })
                }
            }
            if (confirmTurnOff) {
                // Confirming closes the dialog first and then reports false. Cancel or a dismiss
                // request only clears the flag and reports nothing.
                AlertDialog(
                    onDismissRequest = { confirmTurnOff = false },
                    confirmButton = {
                        TextButton(onClick = {
                            confirmTurnOff = false
                            onCountWebsites(false)
                        }, content = { Text(stringResource(R.string.usageStats_websites_turnOff)) })
                    },
                    dismissButton = {
                        TextButton(
                            onClick = { confirmTurnOff = false }, content = {
                                Text(stringResource(R.string.action_cancel))
                            })
                    },
                    title = { Text(stringResource(R.string.usageStats_websites_turnOff_title)) },
                    text = { Text(stringResource(R.string.usageStats_websites_turnOff_message)) },
                )
            }
        }
    }
}

/**
 * Builds the invitation card: a header with a globe icon in a tinted circle and the title, a body
 * text, and an enable button.
 */
@Composable
private fun CountWebsitesInvitation(browsers: List<String>, onCount: () -> Unit) {
    StatsCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .background(
                        color = MaterialTheme.colorScheme.secondaryContainer,
                        shape = CircleShape,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Default.Language,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.onSecondaryContainer,
                )
            }
            Spacer(Modifier.width(12.dp))
            Text(
                text = stringResource(R.string.usageStats_websites_title),
                style = MaterialTheme.typography.titleMedium,
            )
        }
        // With at least one browser, their names are joined into the opt-in text. An empty list
        // switches to a separate message instead.
        val body = if (browsers.isEmpty()) stringResource(R.string.websites_browsers_none)
        else stringResource(R.string.usageStats_websites_optIn, browsers.joinedNames())
        Text(
            text = body,
            modifier = Modifier.padding(top = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The button is shown only when some browser can be read, so an empty list leaves the user
        // with just the explanation. onCount is passed straight through, and the caller maps it to
        // onCountWebsites(true).
        if (browsers.isNotEmpty()) {
            FilledTonalButton(
                onClick = onCount,
                modifier = Modifier.padding(top = 8.dp),
                content = { Text(stringResource(R.string.usageStats_websites_optIn_action)) },
            )
        }
    }
}

/**
 * Size of the collapsed list and threshold for the show-more toggle. It is internal, so other
 * files in the module can use the same cutoff.
 */
internal const val TOP_TEN = 10
