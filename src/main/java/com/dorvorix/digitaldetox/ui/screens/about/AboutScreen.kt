/*
 * Builds the settings-and-about screen as one scrolling list of section headers and tiles, plus
 * the reusable LinkTile and SwitchTile rows and a theme picker row. AboutScreen resolves its
 * strings up front and reads lock state from the commitment password and emergency brake features.
 * It recomputes the lock flags whenever either feature's state token emits. Tiles take their
 * enabled state from those flags and write changes straight to settings objects, while version
 * taps go to a countdown object held per activity.
 */
package com.dorvorix.digitaldetox.ui.screens.about

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FormatPaint
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.BuildConfig
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.features.CommitmentPasswordFeature
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.premium.PremiumSupport
import com.dorvorix.digitaldetox.system_integration.ReliabilitySettings
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.onboarding.OnboardingState
import com.dorvorix.digitaldetox.ui.theme.AppearanceSettings
import com.dorvorix.digitaldetox.ui.widgets.ThemeModeSelector
import com.dorvorix.digitaldetox.util.DebugLog

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(navViewModel: NavViewModel = NavViewModel.navViewModel()) {
    val uriHandler = LocalUriHandler.current
    val activity = LocalActivity.current

    val websiteLink = stringResource(R.string.about_website_link)
    val reportIssueLink = stringResource(R.string.about_reportIssue_link)
    val githubLink = stringResource(R.string.about_github_link)
    val contactLink = stringResource(R.string.about_contact_link)

    val websiteLabel = stringResource(R.string.about_website)
    val websiteSubtitle = stringResource(R.string.about_website_subtitle)
    val reportIssueLabel = stringResource(R.string.navigation_reportIssue)
    val githubLabel = stringResource(R.string.about_github)
    val contactLabel = stringResource(R.string.about_contact)
    val contactSubtitle = stringResource(R.string.about_contact_subtitle)
    // Each support link becomes a Triple of icon, a label-to-subtitle pair, and URL.
    // stringResource is composable, so the strings are resolved here during composition rather
    // than later inside click handlers.
    val supportLinkTiles =
        PremiumSupport.supportLinks.map { link ->
            Triple(
                link.icon,
                stringResource(link.labelRes) to stringResource(link.subtitleRes),
                stringResource(link.urlRes),
            )
        }
    val premiumLabel = stringResource(R.string.navigation_premium)
    val premiumSubtitle = stringResource(R.string.premium_tile_subtitle)

    val onboardingLabel = stringResource(R.string.about_onboarding)
    val onboardingSubtitle = stringResource(R.string.about_onboarding_subtitle)
    val onboardingLockedSubtitle = stringResource(R.string.about_onboarding_locked_subtitle)
    val keepServiceAliveLabel = stringResource(R.string.reliability_keepAlive_title)
    val keepServiceAliveSubtitle = stringResource(R.string.reliability_keepAlive_subtitle)
    val keepServiceAliveLockedSubtitle = stringResource(R.string.reliability_keepAlive_locked_subtitle)
    val lockedByBrakeSubtitle = stringResource(R.string.settings_lockedByBrake_subtitle)

    val sectionSettings = stringResource(R.string.about_section_settings)
    val sectionBackup = stringResource(R.string.about_section_backup)
    val sectionSupport = stringResource(R.string.about_section_support)
    val sectionProject = stringResource(R.string.about_section_project)

    // remember has no key, so ReliabilitySettings is read only once per entry into composition;
    // after that, only this screen's own switch changes the local value.
    var serviceKeptAlive by remember { mutableStateOf(ReliabilitySettings.keepServiceAliveEnabled) }

    // state tokens change whenever the password or brake state changes, re-evaluating the locks below
    val passwordStateToken by CommitmentPasswordFeature.stateToken.collectAsState()
    val brakeStateToken by EmergencyBrakeFeature.stateToken.collectAsState()
    // Keyed on both tokens, so the lock check runs again only when one of them emits. Between
    // emissions the cached result stands.
    val onboardingLocked =
        remember(passwordStateToken, brakeStateToken) { OnboardingState.isOnboardingLocked() }
    // Keyed only on the brake token, so isBraking is read again only when that token changes.
    val braking = remember(brakeStateToken) { EmergencyBrakeFeature.isBraking }
    // Keyed on braking rather than the brake token, so a brake emission that leaves braking
    // unchanged does not recompute. For example, braking = true gives locked whatever the password
    // state is.
    val keepAliveLocked =
        remember(passwordStateToken, braking) {
            braking || CommitmentPasswordFeature.isFeatureLocked(CommitmentPasswordFeature.id)
        }
    // Held as a MutableState object and handed to AboutLinksContent, so that code can both read
    // and set the debug-log flag.
    val debugLogState = remember { mutableStateOf(DebugLog.enabled) }
    // Keyed on the activity, so a new countdown, with fresh tap progress, is created only when
    // LocalActivity changes.
    val versionCountdown = remember(activity) { VersionTapCountdown(activity) }

    Scaffold(topBar = { TopAppBar(title = { AppLabel() }, navigationIcon = { AppBackButton(navViewModel) }) }) { scaffoldPadding ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(scaffoldPadding), contentPadding = PaddingValues(bottom = 24.dp)) {
            item { Text(sectionSettings, modifier = Modifier.padding(16.dp)) }
            item { ThemeTile() }
            item {
                SwitchTile(
                    icon = Icons.Default.Refresh,
                    title = keepServiceAliveLabel,
                    subtitle =
                        when {
                            // Order matters: while braking, keepAliveLocked is also true, so
                            // checking braking first lets the brake message win over the
                            // password-lock message.
                            braking -> lockedByBrakeSubtitle
                            keepAliveLocked -> keepServiceAliveLockedSubtitle
                            else -> keepServiceAliveSubtitle
                        },
                    checked = serviceKeptAlive,
                    enabled = !keepAliveLocked,
                ) {
                    // The local state redraws the switch, and the settings write makes the change
                    // last; the switch shows the new value only if both lines run.
                    serviceKeptAlive = it
                    ReliabilitySettings.keepServiceAliveEnabled = it
                }
            }
            item {
                LinkTile(
                    icon = Icons.Default.School,
                    title = onboardingLabel,
                    subtitle = if (onboardingLocked) onboardingLockedSubtitle else onboardingSubtitle,
                    enabled = !onboardingLocked,
                ) { navViewModel.openOnboarding() }
            }
            item { Text(sectionBackup, modifier = Modifier.padding(16.dp)) }
            item { ConfigBackupTiles() }
            item { Text(sectionSupport, modifier = Modifier.padding(16.dp)) }
            // PremiumAndSupportContent returns something callable, and the trailing () invokes it
            // at once inside this item.
            item { PremiumAndSupportContent(premiumLabel, premiumSubtitle, supportLinkTiles, activity, uriHandler)() }
            item { Text(sectionProject, modifier = Modifier.padding(16.dp)) }
            item {
                AboutLinksContent(
                    websiteLabel, websiteSubtitle, uriHandler, websiteLink, reportIssueLabel, reportIssueLink, githubLabel,
                    githubLink, contactLabel, contactSubtitle, contactLink, navViewModel, debugLogState,
                )()
            }
            // The title is formatted with the build's version name, and every tap is forwarded to
            // the countdown created above.
            item { LinkTile(icon = Icons.Default.Info, title = stringResource(R.string.about_version, BuildConfig.VERSION_NAME)) { versionCountdown.onTap() } }
        }
    }
}

@Composable
fun LinkTile(
    icon: ImageVector,
    title: String,
    subtitle: String? = null,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // When disabled, the row is drawn at half opacity and its click is turned off, so onClick
    // never fires. A null subtitle leaves supportingContent null, so no second line is drawn.
    ListItem(
        headlineContent = { Text(title) },
        modifier = Modifier.alpha(if (enabled) 1f else 0.5f).clickable(enabled = enabled, onClick = onClick),
        supportingContent = subtitle?.let { { Text(it) } },
        leadingContent = { Icon(icon, contentDescription = null) },
    )
}

@Composable
internal fun SwitchTile(
    icon: ImageVector,
    title: String,
    subtitle: String? = null,
    checked: Boolean,
    enabled: Boolean = true,
    onCheckedChange: (Boolean) -> Unit,
) {
    // The row click and the Switch both report through onCheckedChange; the row sends !checked, so
    // tapping either place gives the same new value. Unlike LinkTile, the row is not dimmed, and
    // only the Switch shows the disabled look. Neither path fires when disabled, and checked is
    // never changed here, so the caller must feed the new value back.
    ListItem(
        headlineContent = { Text(title) },
        modifier = Modifier.clickable(enabled = enabled) { onCheckedChange(!checked) },
        supportingContent = subtitle?.let { { Text(it) } },
        leadingContent = { Icon(icon, contentDescription = null) },
        trailingContent = { Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled) },
    )
}

@Composable
private fun ThemeTile() {
    // Collected as state, so the selector shows whatever themeMode last emitted. A selection calls
    // AppearanceSettings.setThemeMode, and the tile redraws only when the flow emits again.
    val themeMode by AppearanceSettings.themeMode.collectAsState()
    ListItem(
        headlineContent = { Text(stringResource(R.string.about_theme)) },
        supportingContent = {
            ThemeModeSelector(
                selected = themeMode,
                onSelect = AppearanceSettings::setThemeMode,
                modifier = Modifier.padding(top = 8.dp),
            )
        },
        leadingContent = { Icon(Icons.Default.FormatPaint, contentDescription = null) },
    )
}
