/*
 * Builds the detail panel for one usage entry, which may be an app or a website. The panel has a
 * header with the icon, name and total time, a row of stats that appear only when their values are
 * positive, an optional trend sparkline, and a set of chips that switch the entry in or out of
 * each rule group. The chip section rebuilds its group list and lock state whenever the
 * emergency-brake, password or rule-group flows emit. toggleCoverage edits a group's exception
 * list on the IO dispatcher, then reports the change through RuleGroups.onChanged and its
 * completion callback.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.feature_types.AppExceptionListType
import com.dorvorix.digitaldetox.features.CommitmentPasswordFeature
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.features.FeaturesProvider
import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.ui.screens.rule_groups.GroupTexts
import com.dorvorix.digitaldetox.ui.screens.rule_groups.colorRes
import com.dorvorix.digitaldetox.ui.theme.brandTone
import com.dorvorix.digitaldetox.ui.widgets.ChipFlowRow
import com.dorvorix.digitaldetox.util.formatDistance
import com.dorvorix.digitaldetox.util.toHrMinString
import com.dorvorix.digitaldetox.util.toShortDurationString
import com.dorvorix.digitaldetox.websites.Websites
import java.time.LocalDate
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.collections.plus
import kotlin.collections.minus

/**
 * Composes the sheet from top to bottom; trendData holds one (date, value) pair per point, and
 * onFeatureChanged is passed unchanged to the quick-actions section.
 */
@Composable
fun AppDetailContent(
    app: AppUsageStat,
    trendData: List<Pair<LocalDate, Long>> = emptyList(),
    onFeatureChanged: () -> Unit = AppDetailContentNoOp,
) {
    // Used for the duration strings and the scroll toast, and also a key of the remembered click
    // handler below.
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        // Header
        Row(verticalAlignment = Alignment.CenterVertically) {
            UsageItemIcon(item = app, size = 48.dp)
            Spacer(modifier = Modifier.width(12.dp))
            Column {
                Text(
                    text = app.label,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.Bold,
                    ),
                )
                // The raw millisecond total is converted to a kotlin Duration before it is
                // formatted.
                Text(
                    text = app.totalTimeMs.toDuration(DurationUnit.MILLISECONDS).toHrMinString(context),
                    style = MaterialTheme.typography.headlineSmall,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Stats row
        Text(
            text = stringResource(R.string.usageStats_appDetails),
            style = MaterialTheme.typography.titleSmall,
        )
        Spacer(modifier = Modifier.height(8.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // Each stat column is emitted only when its value is positive, so a zero count drops
            // the column instead of showing 0. SpaceEvenly then spreads whichever columns remain.
            if (app.launchCount > 0) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = app.launchCount.toString(),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        text = stringResource(
                            if (app.isWebsite) R.string.usageStats_visits_short else R.string.usageStats_opens_short
                        ),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            // Session counts are hidden for websites even when positive, although the average
            // column below may still use them.
            if (app.sessionCount > 0 && !app.isWebsite) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = app.sessionCount.toString(),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        text = stringResource(R.string.usageStats_sessions_short),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            if (app.totalTimeMs > 0 && app.sessionCount > 0) {
                // This is integer division in milliseconds, so the remainder is dropped: 600000 ms
                // over 4 sessions gives 150000 ms. The surrounding check keeps sessionCount from
                // being zero here.
                val avgMs = app.totalTimeMs / app.sessionCount
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = avgMs.toDuration(DurationUnit.MILLISECONDS).toShortDurationString(context),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        text = stringResource(
                            if (app.isWebsite) R.string.usageStats_avgVisit else R.string.usageStats_avgSession
                        ),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            // The score is shown truncated by toInt, so 7.9 displays as 7.
            if (app.scrollIntensityScore > 0f) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = app.scrollIntensityScore.toInt().toString(),
                            style = MaterialTheme.typography.titleMedium,
                        )
                        // Keyed on context and app, so the lambda is rebuilt only when one of them
                        // changes. The toast text is assembled at click time from the app's scroll
                        // fields.
                        val onDetailClick = remember(context, app) {
                            {
                                    val baseText = context.getString(
                                        R.string.usageStats_scrollIntensity_detail,
                                        app.scrollEventCount,
                                        app.scrollsPerMinute
                                    )
                                    // Distance is appended only from one meter upward, so smaller
                                    // values show just the event and rate text.
                                    val text = if (app.scrollDistanceMeters >= 1.0) {
                                        val distText = formatDistance(context, app.scrollDistanceMeters)
                                        "$baseText · $distText"
                                    } else {
                                        baseText
                                    }
                                    Toast.makeText(context, text, Toast.LENGTH_LONG).show()
                            }
                        }
                        // The 16 dp button keeps the info icon in line with the score text.
                        IconButton(onClick = onDetailClick, modifier = Modifier.size(16.dp)) {
                            Icon(Icons.Outlined.Info, contentDescription = stringResource(R.string.usageStats_scrollIntensity_info))
                        }
                    }
                    Text(
                        text = stringResource(R.string.usageStats_scrollIntensity_score),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }

        // Trend sparkline
        if (trendData.size >= 2) {
            // This block only runs when trendData has at least two points, so a single point or an
            // empty list adds no heading and no chart.
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = stringResource(R.string.usageStats_trend7d),
                style = MaterialTheme.typography.titleSmall,
            )
            Spacer(modifier = Modifier.height(4.dp))
            AppTrendSparkline(trendData = trendData, modifier = Modifier.fillMaxWidth())
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Quick actions
        Text(
            text = stringResource(R.string.usageStats_quickActions),
            style = MaterialTheme.typography.titleSmall,
        )
        Spacer(modifier = Modifier.height(8.dp))

        // Receives the same callback this composable was given, so the caller hears about each
        // coverage toggle made from the chips.
        QuickActionsSection(
            app = app,
            onFeatureChanged = onFeatureChanged,
        )

        Spacer(modifier = Modifier.height(24.dp))
    }
}

/**
 * One chip per rule group. A chip is selected when the group covers the app and is colored by the
 * group's strongest step. Tapping toggles the app's coverage by the group; chips of groups whose
 * settings are locked are shown disabled.
 */
@Composable
private fun QuickActionsSection(
    app: AppUsageStat,
    onFeatureChanged: () -> Unit,
) {
    // Scope bound to this composition. Coroutines launched from it through the chip handlers are
    // cancelled if the section leaves composition.
    val scope = rememberCoroutineScope()
    // Bumped after each toggle so that the keyed chip block below rebuilds and re-reads coverage.
    var refreshKey by remember { mutableIntStateOf(0) }
    // Remembered per package, so the same lambda instance is reused across recompositions. Running
    // it both forces the chip refresh and notifies the caller.
    val onToggled = remember(app.packageName) {
        {
            refreshKey++
            onFeatureChanged()
        }
    }

    // Recompute locks + group set when brake, password, or group membership changes
    val brakeToken by EmergencyBrakeFeature.stateToken.collectAsState()
    // These tokens serve only as remember keys. Any emission invalidates the values that depend on
    // them.
    val passwordToken by CommitmentPasswordFeature.stateToken.collectAsState()
    val ruleGroupsToken by RuleGroups.changes.collectAsState()
    // Read once per brake token, then reused for choosing the lock message.
    val emergencyBrakeActive = remember(brakeToken) { EmergencyBrakeFeature.isBraking }
    val groups = remember(ruleGroupsToken) { RuleGroups.all }
    // Holds the ids of groups whose settings are locked. It is recomputed when any of the three
    // tokens changes and is used for membership checks on each chip.
    val lockedRuleGroupIds = remember(brakeToken, passwordToken, ruleGroupsToken) {
        groups.filter { FeaturesProvider.areSettingsLocked(it.id) }.mapTo(linkedSetOf()) { it.id }
    }
    // True when there are no groups, or when every group is locked. In that case there is nothing
    // the user could tap.
    val allLocked = groups.isEmpty() || lockedRuleGroupIds.size == groups.size

    if (allLocked) {
        // The first matching case wins. For example, with three groups that are all locked and no
        // active brake, the password message is shown.
        val message = when {
            groups.isEmpty() -> stringResource(R.string.usageStats_noGroups)
            // Settings changes are currently locked
            emergencyBrakeActive -> stringResource(
                R.string.usageStats_lockedByBrake, EmergencyBrakeFeature.endsAtText(),
            )
            else -> stringResource(R.string.usageStats_lockedByPassword)
        }
        Text(
            text = message,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Leaves early, so neither the heading nor the chips are composed.
        return
    }

    Text(
        text = stringResource(R.string.usageStats_inGroups),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(bottom = 8.dp),
    )
    ChipFlowRow {
        // Changing refreshKey discards and rebuilds this content. This matters because coversApp
        // reads plain group fields that Compose does not observe.
        key(refreshKey) {
            for (group in groups) {
                val inGroup = coversApp(group, app)
                val strongestStep = GroupTexts.strongestStep(group, app.isWebsite)
                val label = GroupTexts.name(LocalContext.current, group)
                // Chip color from the group's strongest step
                val chipColor = strongestStep?.let { brandTone(it.colorRes).content }
                    ?: MaterialTheme.colorScheme.primary
                // A locked group still shows its chip with its current state, but the chip cannot
                // be tapped.
                val enabled = group.id !in lockedRuleGroupIds
                // Selection reflects current coverage, and the color falls back to the theme
                // primary when the group has no strongest step.
                FeatureActionChip(
                    label = label,
                    color = chipColor,
                    isActive = inGroup,
                    enabled = enabled,
                    onClick = QuickActionsToggle(scope, app, group, onToggled),
                )
            }
        }
    }
}

/**
 * Returns whether the group currently applies to the entry, using a different source for websites
 * and for apps.
 */
private fun coversApp(group: RuleGroup, app: AppUsageStat): Boolean {
    // Website entries are covered via the Websites sync, others via the app exception list
    val site = Websites.siteOfEntry(app.packageName)
    // Website entries are resolved to a site first. Only entries that resolve to no site use the
    // app check.
    return if (site != null) Websites.covers(group, site)
    else group.appliesTo(app.packageName)
}

/**
 * Toggles whether [group] covers [app], respecting the group mode: in ONLY_LIST coverage means
 * being listed, otherwise it means not being listed as an exception.
 */
internal fun CoroutineScope.toggleCoverage(
    app: AppUsageStat,
    group: RuleGroup,
    onComplete: () -> Unit = ToggleCoverageNoOp,
) {
    // Runs off the main thread. Both callbacks below therefore run on an IO worker, not on the UI
    // thread.
    launch(Dispatchers.IO) {
        val packageName = app.packageName
        val isWebsiteEntry = Websites.isWebsite(packageName)
        // The list mode comes from the website setting for website entries and from the app
        // setting otherwise.
        val onlyList = if (isWebsiteEntry) {
            group.websiteListType == AppExceptionListType.ONLY_LIST
        } else {
            group.appExceptionListType == AppExceptionListType.ONLY_LIST
        }
        // This is the coverage the entry should have after the toggle, the inverse of what it has
        // now.
        val covers = !coversApp(group, app)
        // Adding is right when the target coverage equals the list mode. In ONLY_LIST mode,
        // covering means being listed; in the other mode, an uncovered entry must be listed as an
        // exception. For example, an entry covered in exception mode gets covers false, which
        // equals onlyList false, so it is added.
        group.appExceptions = if (covers == onlyList) {
            group.appExceptions + packageName
        } else {
            group.appExceptions - packageName
        }
        // Listeners are notified only after the new set is assigned, and onComplete runs after
        // them.
        RuleGroups.onChanged()
        onComplete()
    }
}

@Composable
private fun FeatureActionChip(
    label: String,
    color: Color,
    isActive: Boolean,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // Selected chips get a 20% alpha tint of the group color behind a label in the full color.
    // Unselected chips keep the default colors.
    FilterChip(
        selected = isActive,
        onClick = onClick,
        label = {
            Text(text = label, style = MaterialTheme.typography.labelSmall)
        },
        leadingIcon = null,
        enabled = enabled,
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = color.copy(alpha = 0.2f),
            selectedLabelColor = color,
        ),
    )
}
