/*
 * Renders the rule groups section: a header with a create button, then one card per group in the
 * order `RuleGroups.all` returns them, or an empty-state card when there are none. The section
 * re-reads the groups each time `RuleGroups.changes` emits. Each card builds its status, scope
 * text, schedule text and budget usage inside `remember` blocks, keyed on the group, the current
 * minute and the emergency brake token. `StatusChip`, `StepIcons`, `BudgetBar` and the chips draw
 * the parts of a card. Taps go through `NavViewModel.openRoute`, to the new-group route or to a
 * group's own route by id.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.outlined.Apps
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.rules.GroupBudgets
import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.rules.Step
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes
import com.dorvorix.digitaldetox.ui.screens.schedule.rememberCurrentMinute
import com.dorvorix.digitaldetox.ui.theme.brandTone
import com.dorvorix.digitaldetox.ui.widgets.AppIcon
import com.dorvorix.digitaldetox.websites.Websites

@Composable
fun RuleGroupsSection(navViewModel: NavViewModel = NavViewModel.navViewModel()) {
    // `changes` is only used as a `remember` and `key` argument, never read for its contents, so
    // every new value forces `RuleGroups.all` to be read again.
    val changes by RuleGroups.changes.collectAsState()
    // Re-read the groups whenever RuleGroups reports a change
    val groups = remember(changes) { RuleGroups.all }
    Column(modifier = Modifier.padding(horizontal = 16.dp)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.ruleGroups_title),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f).padding(start = 4.dp),
            )
            // Opens the same new-group route as the empty-state card's button.
            TextButton(onClick = { navViewModel.openRoute(NavigationRoutes.NewRuleGroup) }) {
                Text(stringResource(R.string.ruleGroups_new))
            }
        }
        // When the list is empty, the empty-state card replaces the list entirely, and the header
        // stays above it.
        if (groups.isEmpty()) {
            EmptyGroupsCard(onNewGroup = { navViewModel.openRoute(NavigationRoutes.NewRuleGroup) })
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                for (group in groups) {
                    // Keyed on the change counter too, so each card's remembered state is rebuilt
                    // whenever the groups change.
                    key(group.id, changes) {
                        // The card gets only the group's id through the route, not the `RuleGroup`
                        // object.
                        RuleGroupCard(group, onClick = { navViewModel.openRoute(NavigationRoutes.RuleGroup(group.id)) })
                    }
                }
            }
        }
    }
}

@Composable
private fun EmptyGroupsCard(onNewGroup: () -> Unit) {
    // Tonal card shown in place of the group list if no rule groups exist yet.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        Column(modifier = Modifier.padding(20.dp)) {
            Text(
                text = stringResource(R.string.ruleGroups_empty_title),
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = stringResource(R.string.ruleGroups_empty_message),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(top = 6.dp, bottom = 16.dp),
            )
            // `onNewGroup` is supplied by `RuleGroupsSection`, which opens the new-group route.
            Button(onClick = onNewGroup) { Text(stringResource(R.string.ruleGroups_new)) }
        }
    }
}

/** How many app icons we show in the scope row before collapsing the rest into "+N". */
private const val CARD_APP_ICONS = 4

/**
 * Shows one group as a rounded tappable card: the name with a status chip, a scope summary, a
 * budget bar when the group has a budget, then a row of step icons, a used-of-budget label and the
 * schedule text.
 */
@Composable
fun RuleGroupCard(
    group: RuleGroup,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The minute is a `remember` key for the status and the budget usage, so both are recomputed
    // when the minute changes rather than on every recomposition.
    val now = rememberCurrentMinute()
    // The emergency brake's state token is a `remember` key so the status is refreshed when the
    // brake is toggled
    val emergencyBrakeStateVersion by EmergencyBrakeFeature.stateToken.collectAsState()
    // The `group` key also recomputes the status when a new group object arrives, for example
    // after an edit that changed `RuleGroups.changes`.
    val status = remember(group, now, emergencyBrakeStateVersion) { GroupStatus.of(context, group, now) }
    // Summary of the group's app and website scope
    val scopeSummary = remember(group.appExceptions, group.appExceptionListType, group.websiteListType) {
        // `GroupTexts.scope` can return null; only the first part of its pair is used, and null
        // falls back to the "nothing yet" text.
        GroupTexts.scope(context, group)?.first ?: context.getString(R.string.ruleGroups_scope_nothingYet)
    }
    // Recomputed only when the schedule rules change.
    val stepsAndSchedule = remember(group.scheduleRules) { GroupTexts.scheduleShort(context, group.scheduleRules) }
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .alpha(if (group.isEnabled) 1f else 0.6f)
            .clip(RoundedCornerShape(24.dp))
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(24.dp),
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = GroupTexts.name(context, group),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                StatusChip(status)
            }
            Text(
                text = scopeSummary,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Usage is only queried for a group with a budget; otherwise it is 0 and neither the
            // bar nor the label is shown.
            val usedMs = if (group.hasBudget) remember(group, now) { GroupBudgets.usedMs(group) } else 0L
            if (group.hasBudget) {
                // Example: 45 minutes used of a 60 minute budget gives 0.75. 90 minutes used gives
                // 1.5, which is clamped to a full bar.
                BudgetBar(fraction = (usedMs.toFloat() / group.budgetMs).coerceIn(0f, 1f))
            }
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                StepIcons(group)
                if (group.hasBudget) {
                    Text(
                        stringResource(
                            R.string.ruleGroups_card_usedOf,
                            GroupTexts.duration(context, usedMs.coerceAtMost(group.budgetMs)),
                            GroupTexts.duration(context, group.budgetMs),
                        ),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        modifier = Modifier.padding(start = 8.dp),
                    )
                }
                // The weight gives the schedule text whatever width the icons and the budget label
                // leave. It is right-aligned and may wrap onto two lines.
                Text(
                    stepsAndSchedule,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.End,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f).padding(start = 12.dp),
                )
            }
        }
    }
}

/**
 * Icons of the group's steps, shown at the start of the card's bottom row.
 */
@Composable
private fun StepIcons(group: RuleGroup) {
    val steps = group.steps
    val canBlock = group.canHoldBackApps
    // Lock and wait steps only count for a group that can hold back apps.
    val everyStep = remember(steps, canBlock) {
        // `&&` binds tighter than `||`, so a step is kept if it is neither LOCK nor WAIT, or if
        // the group can hold back apps. Example: the steps [LOCK, WAIT, another] with `canBlock`
        // false keep only the other step.
        steps.filter { it != Step.LOCK && it != Step.WAIT || canBlock }
    }
    // With no steps left nothing is drawn, so the bottom row starts with the label or the schedule
    // text.
    if (everyStep.isEmpty()) return
    // Names are resolved in the same order as the icons, so the spoken list matches what is shown.
    val names = everyStep.map { stringResource(it.titleRes) }
    // A screen reader hears the step names instead of the separate icons.
    val spoken = GroupTexts.joinNatural(names)
    // The icons have no descriptions of their own. This row replaces their semantics with the one
    // joined sentence.
    Row(
        modifier = Modifier.clearAndSetSemantics { contentDescription = spoken },
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        for (step in everyStep) {
            Icon(
                step.icon,
                contentDescription = null,
                tint = brandTone(step.colorRes).content,
                modifier = Modifier.size(16.dp),
            )
        }
    }
}

@Composable
private fun StatusChip(status: GroupStatus) {
    val colors = MaterialTheme.colorScheme
    // A status with a colour resource uses that brand tone for both the container and the content;
    // otherwise `strong` chooses between primary-container colours and the neutral highest
    // surface.
    val tone = status.colorRes?.let { brandTone(it) }
    Surface(
        shape = CircleShape,
        color = tone?.container
            ?: if (status.strong) colors.primaryContainer else colors.surfaceContainerHighest,
        contentColor = tone?.content
            ?: if (status.strong) colors.onPrimaryContainer else colors.onSurfaceVariant,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The spacer is only added with an icon, so an icon-less chip has no leading gap.
            status.icon?.let {
                Icon(it, contentDescription = null, modifier = Modifier.size(14.dp))
                Spacer(Modifier.width(5.dp))
            }
            Text(status.text, style = MaterialTheme.typography.labelMedium, maxLines = 1)
        }
    }
}

/**
 * A row of app and website icons summarising a group's whole scope at a glance.
 */
@Composable
fun ScopeIcons(apps: List<String>, websites: List<String>, allApps: Boolean) {
    val context = LocalContext.current
    val shownApps = apps.take(CARD_APP_ICONS)
    // Example: 6 apps give 4 icons and `hiddenApps` = 2, shown as "+2". With 3 apps all are shown
    // and no count chip appears.
    val hiddenApps = apps.size - shownApps.size
    if (apps.isEmpty() && websites.isEmpty()) {
        Text(
            stringResource(
                if (allApps) R.string.ruleGroups_scope_allApps
                else R.string.ruleGroups_scope_nothingYet
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        return
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // In all-apps mode the listed apps are the exceptions.
        if (allApps) {
            SmallChip(stringResource(R.string.ruleGroups_card_allExcept), Icons.Outlined.Apps)
        }
        shownApps.forEach { AppIcon(id = it, size = 30.dp, modifier = Modifier.clip(RoundedCornerShape(9.dp))) }
        if (websites.isNotEmpty()) {
            // A single website is named, several are counted.
            SmallChip(
                if (websites.size == 1) Websites.displayName(context, websites.first()) else websites.size.toString(),
                Icons.Default.Language,
            )
        }
        // The overflow count comes last, after the website chip, not directly after the app icons.
        if (hiddenApps > 0) SmallChip("+$hiddenApps")
    }
}

@Composable
private fun SmallChip(text: String, icon: ImageVector? = null) {
    Surface(
        modifier = Modifier.height(30.dp),
        shape = RoundedCornerShape(9.dp),
        color = MaterialTheme.colorScheme.surfaceContainerHighest,
        contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
    ) {
        Row(
            modifier = Modifier.fillMaxHeight().padding(horizontal = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            icon?.let {
                Icon(it, contentDescription = null, modifier = Modifier.size(13.dp))
                Spacer(Modifier.width(5.dp))
            }
            Text(text, style = MaterialTheme.typography.labelMedium, maxLines = 1)
        }
    }
}

/**
 * A budget's consumption as a filled pill.
 */
@Composable
fun BudgetBar(fraction: Float, modifier: Modifier = Modifier, height: Dp = 8.dp) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.surfaceContainerHighest)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth(fraction)
                .fillMaxHeight()
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.primary)
        )
    }
}
