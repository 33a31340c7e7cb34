/*
 * Shows and edits a rule group's usage budget. GroupBudgetScreen collects the view model's
 * minutes, period and recent-day flows, formats the amount text, and passes them to a content
 * builder inside a password gate. A bottom button saves through the view model, then navigates
 * back. LastDaysCard draws a bar chart of per-day usage scaled to the larger of the busiest day
 * and the budget, with weekday labels under the bars. For a daily budget it adds a line at the
 * budget and a sentence comparing the average with it.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.rules.BudgetPeriod
import com.dorvorix.digitaldetox.ui.screens.feature.LocalSettingsLocked
import com.dorvorix.digitaldetox.ui.screens.feature.commitment_password.PasswordLockGate
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.util.toHrMinString
import java.time.format.TextStyle
import java.util.Locale
import kotlin.math.max
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * The view model defaults are built from groupId, so a caller that passes only the id gets a view
 * model bound to that group.
 */
@Composable
fun GroupBudgetScreen(
    groupId: String,
    viewModel: GroupBudgetViewModel = GroupBudgetViewModel.withGroupId(groupId),
    navViewModel: NavViewModel = NavViewModel.navViewModel(),
) {
    val context = LocalContext.current
    // These are kept as State objects rather than delegated values so the content builder can read
    // them itself and recompose when they change.
    val minutesDelegate = viewModel.minutes.collectAsState()
    val periodDelegate = viewModel.period.collectAsState()
    val lastDaysDelegate = viewModel.lastDays.collectAsState()
    val minutes by minutesDelegate
    // minutes is converted to milliseconds in Long arithmetic, e.g. 90 minutes gives 5,400,000 ms.
    // Zero or less shows the no-limit text instead.
    val amountText = if (minutes > 0) GroupTexts.duration(context, minutes * 60_000L)
    else stringResource(R.string.ruleGroups_budget_noLimit)

    // LocalSettingsLocked is read inside the gate, so the lock value comes from whatever the gate
    // provides to its content.
    PasswordLockGate(groupId, false) {
        val settingsLocked = LocalSettingsLocked.current
        // GroupBudgetColumnContent returns a function that is applied to the scaffold padding, so
        // the body is laid out clear of the top and bottom bars.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(R.string.ruleGroups_budget_title)) },
                    navigationIcon = {
                        IconButton(onClick = { navViewModel.navigateBack() }) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.action_back))
                        }
                    },
                )
            },
            bottomBar = {
                // The budget is stored only here; leaving otherwise drops the changes.
                Button(
                    onClick = {
                        viewModel.save()
                        navViewModel.navigateBack()
                    },
                    enabled = !settingsLocked,
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                ) { Text(stringResource(R.string.ruleGroups_budget_use)) }
            },
        ) { paddingValues ->
            GroupBudgetColumnContent(
                groupId,
                settingsLocked,
                viewModel,
                periodDelegate,
                amountText,
                minutesDelegate,
                context,
                lastDaysDelegate,
            )(paddingValues)
        }
    }
}

/**
 * Takes usage samples for recent days, the budget in minutes and its period, and shows a chart
 * plus a comparison text.
 */
@Composable
internal fun LastDaysCard(
    days: List<DayUsage>,
    budgetMinutes: Int,
    period: BudgetPeriod,
) {
    val context = LocalContext.current
    // With no days nothing is emitted at all. This return also guarantees that days.size is at
    // least 1 for the average and for the slot width below.
    if (days.isEmpty()) return
    val locale = Locale.getDefault()
    val colorScheme: ColorScheme = MaterialTheme.colorScheme

    // Integer division of the summed milliseconds, e.g. days of 30, 60 and 90 minutes average 60
    // minutes (3,600,000 ms).
    val average = if (days.isNotEmpty()) days.sumOf { it.ms } / days.size else 0L
    val budgetMs = budgetMinutes * 60_000L
    // The chart top is the busiest day or the budget, whichever is larger, but never below one
    // minute, so the divisions by maxMs never divide by zero. Example: a busiest day of 30 min and
    // a 60 min budget give maxMs 3,600,000, so a 30 min bar fills half the chart height.
    val maxMs = maxOf(days.maxOfOrNull { it.ms } ?: 0L, max(budgetMs, 60_000L)).toFloat()
    val barColor = colorScheme.outlineVariant
    val lineColor = colorScheme.primary

    GroupCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = stringResource(R.string.ruleGroups_budget_lastDays),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
                color = colorScheme.onSurfaceVariant,
            )
            Text(
                text = stringResource(
                    R.string.ruleGroups_budget_lastDays_average,
                    GroupTexts.duration(context, average),
                ),
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
            )
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(140.dp)
                .padding(top = 12.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Canvas(
                modifier = Modifier.fillMaxSize(),
                onDraw = remember(days, maxMs, barColor, budgetMs, period, lineColor) {
                    {
                        // One bar per day, scaled to maxMs; daily budgets also get a horizontal line
                        val labelSpacing = 6.dp.toPx()
                        val chartTop = labelSpacing
                        val chartBottom = size.height - labelSpacing
                        val chartHeight = maxOf(chartBottom - chartTop, 1f)
                        val slot = size.width / days.size.toFloat()
                        // Each bar takes 55% of its slot but is capped at 18 dp, so wide screens
                        // keep narrow bars.
                        val barWidth = minOf(slot * 0.55f, 18.dp.toPx())
                        val cornerRadius = CornerRadius(3.dp.toPx())

                        days.forEachIndexed { index, day ->
                            if (day.ms <= 0L) return@forEachIndexed
                            val barHeight = ((day.ms.toFloat() / maxMs) * chartHeight)
                                .coerceAtLeast(1.dp.toPx())
                            // Centres the bar in its slot. With a 40 px slot and an 18 px bar, bar
                            // index 2 starts at 80 + 11 = 91 px.
                            val x = slot * index + (slot - barWidth) / 2f
                            drawRoundRect(
                                color = barColor,
                                topLeft = Offset(x, chartBottom - barHeight),
                                size = Size(barWidth, barHeight),
                                cornerRadius = cornerRadius,
                            )
                        }

                        if (period == BudgetPeriod.DAY && budgetMs > 0L) {
                            // Because maxMs is at least budgetMs, the line always lies at or below
                            // chartTop.
                            val lineY = chartBottom - (budgetMs.toFloat() / maxMs) * chartHeight
                            drawLine(
                                color = lineColor,
                                start = Offset(0f, lineY),
                                end = Offset(size.width, lineY),
                                strokeWidth = 1.dp.toPx(),
                            )
                        }
                    }
                },
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Every label gets weight 1f across the full width, which matches the equal slot width
            // used for the bars, so each weekday sits under its bar.
            days.forEach { day ->
                Text(
                    text = day.date.dayOfWeek.getDisplayName(TextStyle.SHORT, locale),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelSmall,
                    color = colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
            }
        }

        // The comparison text appears only for a daily budget with a limit and at least one day
        // with usage. A weekly or unlimited budget with some usage shows neither text.
        if (period == BudgetPeriod.DAY && budgetMs > 0L && days.any { it.ms > 0L }) {
            val overCount = days.count { it.ms > budgetMs }
            val averageText = when {
                // Average above budget uses the "less" string with the budget and the excess.
                // Example: a 75 min average against a 60 min budget passes 1h and 15 min.
                average > budgetMs -> stringResource(
                    R.string.ruleGroups_budget_compare_less,
                    budgetMs.toDuration(DurationUnit.MILLISECONDS).toHrMinString(context),
                    (average - budgetMs).toDuration(DurationUnit.MILLISECONDS).toHrMinString(context),
                )
                // Average below budget passes the budget and the remaining margin to the "more"
                // string. An exactly equal average falls through to the "same" text.
                average < budgetMs -> stringResource(
                    R.string.ruleGroups_budget_compare_more,
                    budgetMs.toDuration(DurationUnit.MILLISECONDS).toHrMinString(context),
                    (budgetMs - average).toDuration(DurationUnit.MILLISECONDS).toHrMinString(context),
                )
                else -> stringResource(R.string.ruleGroups_budget_compare_same)
            }
            val daysText = when {
                overCount == 0 -> stringResource(R.string.ruleGroups_budget_compare_noDayOver)
                // This is checked before the plural case, so "every day over" wins whenever all
                // days exceed the budget, even for a single day.
                overCount == days.size -> stringResource(R.string.ruleGroups_budget_compare_everyDayOver)
                else -> pluralStringResource(
                    R.plurals.ruleGroups_budget_compare_daysOver,
                    overCount,
                    overCount,
                    days.size,
                )
            }
            Text(
                text = "$averageText $daysText",
                modifier = Modifier.padding(top = 12.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
        } else if (days.all { it.ms == 0L }) {
            Text(
                text = stringResource(R.string.ruleGroups_budget_lastDays_empty),
                modifier = Modifier.padding(top = 12.dp),
                style = MaterialTheme.typography.bodySmall,
                color = colorScheme.onSurfaceVariant,
            )
        }
    }
}
