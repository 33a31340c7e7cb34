/*
 * Builds the lazy-list content for a rule group's one-line hint. It picks one of two string
 * resources from the group's budget settings and schedule rules. key(revision) drops and rebuilds
 * the item's composition whenever the revision changes.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.rules.BudgetPeriod
import com.dorvorix.digitaldetox.rules.BudgetWindow
import com.dorvorix.digitaldetox.rules.RuleGroup

/**
 * Returns a lambda rather than being composable itself, so a caller can pass it straight as the
 * content of a list item.
 */
internal fun BudgetHint(
    revision: Long,
    group: RuleGroup,
    context: Context,
): @Composable LazyItemScope.() -> Unit = {
    key(revision) {
        // A daily budget whose schedule crosses midnight gets an explanatory hint.
        val text = if (
            group.hasBudget && group.budgetPeriod == BudgetPeriod.DAY &&
                BudgetWindow.runsPastMidnight(group.scheduleRules)
        ) {
            // The past-midnight string takes one format argument: the group's budget in
            // milliseconds, turned into text by GroupTexts.duration.
            stringResource(
                R.string.ruleGroups_hint_pastMidnight,
                GroupTexts.duration(context, group.budgetMs),
            )
        } else {
            // Every other case gets this hint, including groups with no budget, or with a period
            // other than a day.
            stringResource(R.string.ruleGroups_hint_tapToChange)
        }
        Text(
            text = text,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(horizontal = 28.dp),
        )
    }
}
