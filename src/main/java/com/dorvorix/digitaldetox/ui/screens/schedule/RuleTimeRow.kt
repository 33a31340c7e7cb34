/*
 * Lays out a rule's start and end times as two tappable fields, both tinted with the first accent
 * colour. Tapping a field stores TimeEnd.Start or TimeEnd.End in the shared pickingTime state, so
 * the holder of that state knows which end is being edited.
 */
package com.dorvorix.digitaldetox.ui.screens.schedule

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.feature_types.FeatureScheduleRule
import kotlin.Pair

/** Side-by-side tappable start/end time fields, split evenly across the sheet width. */
@Composable
internal fun AnimatedVisibilityScope.RuleTimeRow(
    rule: FeatureScheduleRule,
    accent: Pair<Color, Color>,
    pickingTime: MutableState<TimeEnd?>,
) {
    Row(
        modifier = Modifier.padding(top = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Start field; its click lambda is remembered, so the same instance is reused across
        // recompositions.
        TimeField(
            label = stringResource(R.string.feature_settings_schedule_start),
            time = rule.start,
            icon = Icons.Rounded.PlayArrow,
            color = accent.first,
            onClick = remember { { pickingTime.value = TimeEnd.Start } },
            modifier = Modifier.weight(1f),
        )
        TimeField(
            label = stringResource(R.string.feature_settings_schedule_end),
            time = rule.end,
            icon = Icons.Rounded.Stop,
            color = accent.first,
            onClick = remember { { pickingTime.value = TimeEnd.End } },
            modifier = Modifier.weight(1f),
            supportingText = if (rule.end < rule.start) {
                // Shown when end is earlier than start, meaning the window wraps past midnight:
                // 22:00 to 06:00 ends the next day, while equal times such as midnight to midnight
                // get no label.
                stringResource(R.string.feature_settings_schedule_nextDay)
            } else null,
        )
    }
}
