/*
 * Builds the About screen's link section as a composable object: tiles for the website, issue
 * report, source code and contact links, each opening its URI through the injected UriHandler. A
 * debug-log switch writes both the caller-owned MutableState and the global DebugLog.enabled flag.
 * While that state is true, an extra tile appears showing the live log entry count and navigates
 * to the log viewer route.
 */
package com.dorvorix.digitaldetox.ui.screens.about

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes
import com.dorvorix.digitaldetox.util.DebugLog
import java.text.NumberFormat

/**
 * Titles and links arrive already resolved as strings. debugLogState is owned by the caller, so
 * the switch position lives outside this object and is read on every composition.
 */
internal class AboutLinksContent(
    private val websiteTitle: String,
    private val websiteSubtitle: String,
    private val uriHandler: UriHandler,
    private val websiteLink: String,
    private val reportIssueTitle: String,
    private val reportIssueLink: String,
    private val githubTitle: String,
    private val githubLink: String,
    private val contactTitle: String,
    private val contactSubtitle: String,
    private val contactLink: String,
    private val navViewModel: NavViewModel,
    private val debugLogState: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Keying remember on the handler and link keeps the same click lambda across
        // recompositions, and builds a new one only when either input changes.
        LinkTile(
            icon = Icons.Default.Language,
            title = websiteTitle,
            subtitle = websiteSubtitle,
            onClick = remember(uriHandler, websiteLink) {
                { uriHandler.openUri(websiteLink) }
            },
        )

        LinkTile(
            icon = Icons.Default.BugReport,
            title = reportIssueTitle,
            onClick = remember(uriHandler, reportIssueLink) {
                { uriHandler.openUri(reportIssueLink) }
            },
        )

        LinkTile(
            icon = Icons.Default.Code,
            title = githubTitle,
            onClick = remember(uriHandler, githubLink) {
                { uriHandler.openUri(githubLink) }
            },
        )

        LinkTile(
            icon = Icons.Default.AlternateEmail,
            title = contactTitle,
            subtitle = contactSubtitle,
            onClick = remember(uriHandler, contactLink) {
                { uriHandler.openUri(contactLink) }
            },
        )

        // The toggle updates both the composable state and the global DebugLog flag in one step.
        // Setting only one would leave the switch and the logger out of step.
        SwitchTile(
            icon = Icons.Default.Terminal,
            title = stringResource(R.string.debugLog_title),
            subtitle = stringResource(R.string.about_debugLog_subtitle),
            checked = debugLogEnabled,
            onCheckedChange = {
                debugLogEnabled = it
                DebugLog.enabled = it
            },
        )

        // If debug log is enabled, show an item for opening it in the viewer.
        if (debugLogEnabled) {
            // The entry flow is collected only inside this branch, so turning the switch off stops
            // the subscription and removes the tile.
            val logEntries by DebugLog.entries.collectAsState()
            LinkTile(
                icon = Icons.AutoMirrored.Filled.ReceiptLong,
                title = stringResource(R.string.about_debugLog_open),
                subtitle = pluralStringResource(R.plurals.debugLog_entries, logEntries.size, NumberFormat.getIntegerInstance().format(logEntries.size)),
                onClick = remember(navViewModel) { { navViewModel.openRoute(NavigationRoutes.LogViewer) } },
            )
        }
    }

    /**
     * Reads and writes go through debugLogState, so a change triggers recomposition of invoke
     * wherever that state is observed.
     */
    private var debugLogEnabled: Boolean
        get() = debugLogState.value
        set(value) {
            debugLogState.value = value
        }
}
