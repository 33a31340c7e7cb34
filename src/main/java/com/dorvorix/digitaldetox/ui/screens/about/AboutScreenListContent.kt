/*
 * Fills a lazy list with the About screen's rows: a version-tap row, then the settings, backup,
 * support and project sections. AboutScreenListContent is a function object that stores every
 * label, link, flag and state holder, and when invoked on a LazyListScope hands each value to the
 * composable for its section. The same navViewModel goes to the keep-alive and project sections,
 * and the same uriHandler to the support and project sections. keepAliveState and debugLogState
 * are MutableState objects owned by the caller, so changes made inside the sections reach the
 * caller.
 */
package com.dorvorix.digitaldetox.ui.screens.about

import android.app.Activity
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.UriHandler
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.widgets.SectionHeader
import com.dorvorix.digitaldetox.ui.widgets.SettingsGroup

/**
 * Because it implements (LazyListScope) -> Unit, an instance can be passed anywhere a lazy-list
 * content lambda of that type is expected.
 */
internal class AboutScreenListContent(
    private val versionTaps: VersionTapCountdown,
    private val settingsSection: String,
    private val backupSection: String,
    private val supportSection: String,
    private val projectSection: String,
    private val keepAliveLocked: Boolean,
    private val keepAliveTitle: String,
    private val braking: Boolean,
    private val brakingSubtitle: String,
    private val keepAliveLockedSubtitle: String,
    private val keepAliveSubtitle: String,
    private val onboardingLocked: Boolean,
    private val onboardingTitle: String,
    private val onboardingLockedSubtitle: String,
    private val onboardingSubtitle: String,
    private val navViewModel: NavViewModel,
    private val keepAliveState: MutableState<Boolean>,
    private val premiumTitle: String,
    private val premiumSubtitle: String,
    private val supportLinkItems: List<Triple<ImageVector, Pair<String, String>, String>>,
    private val activity: Activity,
    private val uriHandler: UriHandler,
    private val websiteTitle: String,
    private val websiteSubtitle: String,
    private val websiteLink: String,
    private val reportIssueTitle: String,
    private val reportIssueLink: String,
    private val githubTitle: String,
    private val githubLink: String,
    private val contactTitle: String,
    private val contactSubtitle: String,
    private val contactLink: String,
    private val debugLogState: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    /**
     * Adds exactly two items, the version-tap row and one item holding all four sections, so those
     * sections compose and scroll as a single lazy-list entry.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        with(lazyColumn) {
            item {
                AboutVersionTapsItem(
                    versionTaps = versionTaps,
                )
            }

    // section: Settings
    item {
        SectionHeader(settingsSection)
        SettingsGroup {
            // Both the locked and unlocked subtitles are passed along with their flags, so
            // AboutKeepAliveSettings picks which one to show. Passing keepAliveState itself, not
            // its value, lets that composable read and write the caller's state.
            AboutKeepAliveSettings(
                keepAliveLocked = keepAliveLocked,
                keepAliveTitle = keepAliveTitle,
                braking = braking,
                brakingSubtitle = brakingSubtitle,
                keepAliveLockedSubtitle = keepAliveLockedSubtitle,
                keepAliveSubtitle = keepAliveSubtitle,
                onboardingLocked = onboardingLocked,
                onboardingTitle = onboardingTitle,
                onboardingLockedSubtitle = onboardingLockedSubtitle,
                onboardingSubtitle = onboardingSubtitle,
                navViewModel = navViewModel,
                keepAliveState = keepAliveState,
            )
        }

        SectionHeader(backupSection)
        SettingsGroup {
            // No values from this class are passed to the backup section.
            BackupSettingsSection()
        }

        // section: Support
        SectionHeader(supportSection)
        SettingsGroup {
            // Each support link is passed as a Triple of an ImageVector, a Pair of strings and a
            // string, with activity and uriHandler passed alongside.
            AboutSupportSettings(
                premiumTitle = premiumTitle,
                premiumSubtitle = premiumSubtitle,
                supportLinkItems = supportLinkItems,
                activity = activity,
                uriHandler = uriHandler,
            )
        }

        // section: Project Info
        SectionHeader(projectSection)
        SettingsGroup {
            // debugLogState is passed as the MutableState itself, as keepAliveState is above.
            AboutProjectSettings(
                websiteTitle = websiteTitle,
                websiteSubtitle = websiteSubtitle,
                uriHandler = uriHandler,
                websiteLink = websiteLink,
                reportIssueTitle = reportIssueTitle,
                reportIssueLink = reportIssueLink,
                githubTitle = githubTitle,
                githubLink = githubLink,
                contactTitle = contactTitle,
                contactSubtitle = contactSubtitle,
                contactLink = contactLink,
                navViewModel = navViewModel,
                debugLogState = debugLogState,
            )
        }
    }
        }
    }
}
