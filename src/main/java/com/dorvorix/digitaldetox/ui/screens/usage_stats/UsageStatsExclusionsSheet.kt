/*
 * Renders a height-capped list for choosing which apps and categories to leave out of usage stats,
 * drawn from a UsageStatsUiState. Nothing is changed here: every toggle goes back to the caller
 * through onAppExcluded or onCategoryExcluded. Sections run in a fixed order: categories,
 * currently excluded apps, then top apps not already excluded. A placeholder appears when all
 * three are empty. ExclusionRow draws one app row with its icon, label, optional usage time and
 * checkbox.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.ui.widgets.AppIcon
import com.dorvorix.digitaldetox.util.toHrMinString
import kotlin.time.DurationUnit
import kotlin.time.toDuration

@Composable
fun UsageStatsExclusionsSheet(
    state: UsageStatsUiState,
    onAppExcluded: (String, Boolean) -> Unit,
    onCategoryExcluded: (Int, Boolean) -> Unit,
) {
    // Excluded package names are kept as a set so top apps can be filtered by membership, meaning
    // an app in both lists appears only under "Currently excluded".
    val excludedPackages = state.excludedApps.map { it.packageName }.toSet()
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 560.dp)
            .padding(horizontal = 16.dp),
    ) {
        // The "Categories" label is emitted even when no categories follow it.
        item { SheetSectionLabel("Categories") }
        if (state.categories.isNotEmpty()) {
            item {
                CategoryExclusionItems(state, onCategoryExcluded)
            }
        }

        if (state.excludedApps.isNotEmpty()) {
            item { SheetSectionLabel("Currently excluded") }
            // These rows are always shown checked, and tapping one reports false, which asks to
            // un-exclude that app.
            items(state.excludedApps) { app ->
                ExclusionRow(app, isExcluded = true, onToggle = { onAppExcluded(app.packageName, false) })
            }
        }

        // top apps that are not already listed as excluded
        val otherTopApps = state.topApps.filterNot { it.packageName in excludedPackages }
        if (otherTopApps.isNotEmpty()) {
            item { SheetSectionLabel("Frequent apps") }
            // The filtered list and a lambda that forwards each app's package name with the
            // requested state are passed in, and the result is invoked once per index with the
            // lazy item scope.
            val frequentApp = UsageStatsExclusionsItem(otherTopApps) { app, exclude -> onAppExcluded(app.packageName, exclude) }
            items(otherTopApps.size) { frequentApp(this, it) }
        }

        // The check uses the filtered list, so top apps that are all already excluded do not by
        // themselves trigger the placeholder.
        if (state.categories.isEmpty() && state.excludedApps.isEmpty() && otherTopApps.isEmpty()) {
            item {
                Text(
                    text = "No apps tracked yet",
                    modifier = Modifier.padding(vertical = 24.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        item { Spacer(modifier = Modifier.size(24.dp)) }
    }
}

@Composable
private fun SheetSectionLabel(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(top = 16.dp, bottom = 4.dp),
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.primary,
    )
}

@Composable
internal fun ExclusionRow(
    stat: AppUsageStat,
    isExcluded: Boolean,
    onToggle: () -> Unit,
) {
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onToggle)
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(id = stat.packageName, size = 32.dp)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(stat.label, style = MaterialTheme.typography.bodyMedium)
            // The time line is skipped for zero or negative totals; for example, 90000 ms becomes
            // a 1.5-minute Duration formatted by toHrMinString.
            if (stat.totalTimeMs > 0) {
                Text(
                    text = stat.totalTimeMs.toDuration(DurationUnit.MILLISECONDS).toHrMinString(context),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // The checkbox ignores its new value and calls onToggle, so tapping the row or the box
        // does the same thing and the caller picks the direction.
        Checkbox(checked = isExcluded, onCheckedChange = { onToggle() })
    }
}
