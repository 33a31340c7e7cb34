/*
 * Builds the body of the premium sheet while premium is locked, from a trigger that picks the
 * heading and an impact stats value that fills an optional card. ImpactCard lays its figures out
 * as ImpactRow label and value pairs, and the unlock callback is only passed on to the sheet's
 * action buttons.
 */
package com.dorvorix.digitaldetox.ui.screens.premium

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.premium.PremiumSheetTrigger
import com.dorvorix.digitaldetox.util.formatDurationMsCompact

/**
 * The sheet while premium is locked: why it opened, what the app did so far (left out while
 * nothing is known yet), the extras, and the ways to support and unlock.
 */
@Composable
internal fun PremiumLockedContent(trigger: PremiumSheetTrigger, stats: PremiumImpactStats, onUnlock: () -> Unit) {
    // Scrolls as a whole, so the actions at the bottom can still be reached when the text does not
    // fit on the screen.
    Column(
        modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Used as a value with no else branch, this when must cover every kind of trigger, so a
        // new kind needs its own title here.
        val title = when (trigger) {
            is PremiumSheetTrigger.LockedFeature -> R.string.premium_sheet_title_locked
            PremiumSheetTrigger.PowerUseNudge -> R.string.premium_sheet_title_nudge
            PremiumSheetTrigger.Generic -> R.string.premium_sheet_title_generic
        }
        Text(stringResource(title), style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
        // The is check smart-casts the trigger, which is what gives access to featureLabelRes.
        if (trigger is PremiumSheetTrigger.LockedFeature) {
            Text(stringResource(trigger.featureLabelRes), color = MaterialTheme.colorScheme.primary)
        }
        Text(
            stringResource(R.string.premium_sheet_subtitle),
            modifier = Modifier.padding(top = 8.dp),
            textAlign = TextAlign.Center,
        )
        if (!stats.isEmpty) ImpactCard(stats)
        Text(
            stringResource(R.string.premium_extras_title),
            modifier = Modifier.padding(top = 16.dp),
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            stringResource(R.string.premium_extras_body),
            modifier = Modifier.padding(bottom = 16.dp),
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
        )
        PremiumLockedSheetActions(onUnlock)
    }
}

@Composable
private fun ImpactCard(stats: PremiumImpactStats) {
    // formatDurationMsCompact needs a Context and is not composable, so the context is read once
    // here.
    val context = LocalContext.current
    Card(modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
        Column(Modifier.padding(16.dp)) {
            Text(stringResource(R.string.premium_impact_title), style = MaterialTheme.typography.titleSmall)
            // The count is shown as a bare number, with its explaining note as a line of its own
            // below it.
            ImpactRow(stringResource(R.string.premium_impact_interventions), stats.interventionCount.toString())
            Text(
                stringResource(R.string.premium_impact_count),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The grayscale time arrives in milliseconds and is only turned into text here.
            ImpactRow(stringResource(R.string.premium_impact_grayscale), formatDurationMsCompact(context, stats.grayscaleTimeMs))
            ImpactRow(stringResource(R.string.premium_impact_days), stats.daysTracked.toString())
        }
    }
}

/**
 * The label takes weight 1f, so it fills the width left over and pushes the value to the row's
 * end.
 */
@Composable
private fun ImpactRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(top = 8.dp)) {
        Text(label, modifier = Modifier.weight(1f))
        Text(value, style = MaterialTheme.typography.titleMedium)
    }
}
