/*
 * Lays out the break doom scrolling settings: a sensitivity choice with its screens-per-minute
 * threshold, a tile that opens a cooldown picker, and a switch for short videos. Each value is
 * collected from BreakDoomScrollingFeatureSettingsViewModel. Each change goes back through its
 * setters, which write to the feature and then update the flow, and the UI redraws from that flow.
 * Whether the cooldown picker is open is local remembered state.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.break_doom_scrolling

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SlowMotionVideo
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.features.DoomScrollingSensitivity
import com.dorvorix.digitaldetox.ui.widgets.NumberPickerDialog
import com.dorvorix.digitaldetox.ui.widgets.OptionsRow
import com.dorvorix.digitaldetox.ui.widgets.SectionHeader
import com.dorvorix.digitaldetox.ui.widgets.SettingsGroup
import com.dorvorix.digitaldetox.ui.widgets.SimpleListTile

/** The cooldowns offered, in minutes. */
private val cooldownChoices = listOf(1, 2, 3, 5, 10, 15, 20, 30, 45, 60)

/**
 * The settings section of the break doom scrolling feature: how sensitive the detection is, how
 * long an app cools down after a break, and whether swiping through short videos counts. The time
 * until the warning is set per rule group.
 */
@Composable
fun BreakDoomScrollingFeatureSettingsSection(
    model: BreakDoomScrollingFeatureSettingsViewModel = viewModel(),
) {
    // The context is kept because the picker's formatter is a plain lambda, where stringResource
    // cannot be called.
    val context = LocalContext.current
    val sensitivity by model.sensitivity.collectAsState()
    val cooldownMinutes by model.cooldownMinutes.collectAsState()
    val detectShortVideos by model.detectShortVideos.collectAsState()
    // This flag is held with remember and not rememberSaveable, so an open picker closes again
    // after the activity is recreated.
    var pickCooldown by remember { mutableStateOf(false) }

    SectionHeader(stringResource(R.string.feature_doomScrolling_sensitivity))
    Column(Modifier.padding(horizontal = 32.dp)) {
        // The threshold goes through toInt before formatting, so any fractional part is dropped
        // from the shown number.
        Text(
            stringResource(R.string.feature_doomScrolling_sensitivity_description) + " · " + stringResource(
                R.string.feature_doomScrolling_sensitivity_screensPerMinute,
                sensitivity.minScreenHeightsPerMinute.toInt().toString(),
            ),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The map pairs each label resource with its sensitivity. The selected value comes back
        // without that type, hence the cast.
        OptionsRow(
            options = mapOf(
                R.string.feature_doomScrolling_sensitivity_relaxed to DoomScrollingSensitivity.RELAXED,
                R.string.feature_doomScrolling_sensitivity_balanced to DoomScrollingSensitivity.BALANCED,
                R.string.feature_doomScrolling_sensitivity_strict to DoomScrollingSensitivity.STRICT,
            ),
            selectedOption = sensitivity,
            onOptionSelected = { model.setSensitivity(it as DoomScrollingSensitivity) },
        )
    }
    SettingsGroup {
        // The tile shows the current minutes on the right, and tapping it opens the picker below.
        SimpleListTile(
            title = stringResource(R.string.feature_doomScrolling_cooldownTime),
            subtitle = stringResource(R.string.feature_doomScrolling_cooldownTime_description),
            leadingIcon = Icons.Default.Timer,
            trailingContent = { Text(stringResource(R.string.duration_minutes, cooldownMinutes)) },
            onClick = { pickCooldown = true },
        )
        // The switch and a tap on the tile both write the flipped value through the view model,
        // which stores it on the feature first.
        SimpleListTile(
            title = stringResource(R.string.feature_doomScrolling_shortVideos),
            subtitle = stringResource(R.string.feature_doomScrolling_shortVideos_description),
            leadingIcon = Icons.Default.SlowMotionVideo,
            checked = detectShortVideos,
            onCheckedChange = model::setDetectShortVideos,
            onClick = { model.setDetectShortVideos(!detectShortVideos) },
        )
    }
    // The picker offers only cooldownChoices and confirms through setCooldownMinutes, which turns
    // minutes into milliseconds for the feature. Here, only dismissing resets pickCooldown.
    if (pickCooldown) {
        NumberPickerDialog(
            title = stringResource(R.string.feature_doomScrolling_cooldownTime),
            value = cooldownMinutes,
            values = cooldownChoices,
            formatter = { context.getString(R.string.duration_minutes, it) },
            onConfirm = model::setCooldownMinutes,
            onDismiss = { pickCooldown = false },
        )
    }
}
