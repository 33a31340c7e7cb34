/*
 * Renders the emergency brake settings screen section: a status card with brake controls, the ways
 * to pull the brake, and the auto-pull options. Every composable here calls viewModel() for
 * EmergencyBrakeFeatureSettingsViewModel, so within one ViewModelStoreOwner they all share a
 * single instance and its state flows. Tiles and buttons do not open dialogs themselves; they
 * write a dialog value with setVisibilityOfDialog, and the section's when block turns that value
 * into the matching dialog. The brake card reads live brake data from EmergencyBrakeFeature, but
 * it rebuilds that snapshot only when the feature's state token changes. It also reads the
 * feature's active flag and the accessibility service state to decide whether a new brake can be
 * pulled.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake

import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.AddToHomeScreen
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AutoMode
import androidx.compose.material.icons.filled.HourglassBottom
import androidx.compose.material.icons.filled.PanTool
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.Timelapse
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.system_integration.DetoxDroidAccessibilityService
import com.dorvorix.digitaldetox.system_integration.DetoxDroidState
import com.dorvorix.digitaldetox.ui.screens.feature.AddQuickSettingsTile
import com.dorvorix.digitaldetox.ui.screens.feature.FeatureViewModel
import com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake.EmergencyBrakeDialog.AUTO_PULL_BREAKS
import com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake.EmergencyBrakeDialog.AUTO_PULL_DURATION
import com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake.EmergencyBrakeDialog.AUTO_PULL_WINDOW
import com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake.EmergencyBrakeDialog.DURATION
import com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake.EmergencyBrakeDialog.END_EARLY
import com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake.EmergencyBrakeDialog.NONE
import com.dorvorix.digitaldetox.ui.widgets.ChipFlowRow
import com.dorvorix.digitaldetox.ui.widgets.DurationPickerDialog
import com.dorvorix.digitaldetox.ui.widgets.NumberPickerDialog
import com.dorvorix.digitaldetox.ui.widgets.SectionHeader
import com.dorvorix.digitaldetox.ui.widgets.SettingsGroup
import com.dorvorix.digitaldetox.ui.widgets.SimpleListTile
import com.dorvorix.digitaldetox.util.formatDurationMsCompact
import java.util.concurrent.TimeUnit

/**
 * The settings section of the emergency brake feature: the brake card, the ways to pull the brake
 * and the auto-pull options.
 */
@Composable
fun EmergencyBrakeFeatureSettingsSection(
    model: EmergencyBrakeFeatureSettingsViewModel = viewModel(),
) {
    // visibleDialog holds one value at a time, so at most one of the five dialogs is in the
    // composition. NONE draws nothing. The when has no else branch, so a new dialog value will not
    // compile until it gets a branch here.
    when (model.visibleDialog.collectAsState().value) {
        DURATION -> DurationDialog()
        END_EARLY -> EndEarlyDialog()
        AUTO_PULL_BREAKS -> AutoPullBreaksDialog()
        AUTO_PULL_WINDOW -> AutoPullWindowDialog()
        AUTO_PULL_DURATION -> AutoPullDurationDialog()
        NONE -> {}
    }

    BrakeCard()

    SectionHeader(stringResource(R.string.feature_brake_ways))
    SettingsGroup {
        // The quick settings tile entry is added only on Android 13 (API 33, TIRAMISU) and later.
        // On older devices this group holds just the home screen tile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AddQuickSettingsTile(
                R.string.feature_brake_fromQuickSettings_description,
                remember(model) { RequestQuickSettingsTileAction(model) },
            )
        }
        HomeScreenIconTile()
    }

    SectionHeader(stringResource(R.string.feature_brake_autoPull_header))
    SettingsGroup {
        AutoPullTile()
        // Collecting autoPull here makes the group recompose when it is toggled. While it is
        // false, the three detail tiles leave the composition, but their stored values still
        // appear in AutoPullTile's subtitle.
        if (model.autoPull.collectAsState().value) {
            AutoPullBreaksTile()
            AutoPullWindowTile()
            AutoPullDurationTile()
        }
    }
}

/**
 * Builds an immutable snapshot of the brake from EmergencyBrakeFeature for the card to render.
 */
@Composable
private fun rememberBrakeState(): BrakeState {
    // The token's value is the only key of the remember below. isBraking, endsAtText(),
    // isEndRequested and canUndo() are read directly and are not observed, so a change to any of
    // them reaches the UI only after the token changes.
    val stateToken = EmergencyBrakeFeature.stateToken.collectAsState().value
    return remember(stateToken) {
        val braking = EmergencyBrakeFeature.isBraking
        // endsAt is left as an empty string whenever braking is false, so endsAtText() is only
        // called while a brake is on.
        BrakeState(
            braking = braking,
            endsAt = if (braking) EmergencyBrakeFeature.endsAtText() else "",
            endRequested = EmergencyBrakeFeature.isEndRequested,
            canUndo = EmergencyBrakeFeature.canUndo(),
        )
    }
}

/**
 * Shows the brake status line, the duration chips and the action row. What it shows comes from the
 * brake snapshot, the feature's active flag and the accessibility service state.
 */
@Composable
private fun BrakeCard(
    model: EmergencyBrakeFeatureSettingsViewModel = viewModel(),
    featureViewModel: FeatureViewModel = viewModel(),
) {
    val context = LocalContext.current
    val state = rememberBrakeState()
    val featureActive = featureViewModel.featureIsActive.collectAsState().value
    // Any accessibility service state other than Inactive counts as enabled here.
    val accessibilityEnabled =
        DetoxDroidAccessibilityService.state.collectAsState().value != DetoxDroidState.Inactive
    // usable gates only the Pull button. Both the feature and the accessibility service must be
    // on.
    val usable = featureActive && accessibilityEnabled
    val duration = model.duration.collectAsState().value
    // The stored duration is in minutes and is converted to milliseconds for the formatter; for
    // example, 30 minutes becomes 1,800,000 ms.
    val durationText = formatDurationMsCompact(context, TimeUnit.MINUTES.toMillis(duration.toLong()))
    // true when the chosen duration is not one of the presets in
    // EmergencyBrakeFeature.durationsInMinutes.
    val customDuration = !EmergencyBrakeFeature.durationsInMinutes.contains(duration)
    // The checks run in order, so brake state wins over availability. For example, a brake that is
    // on while the feature is deactivated still shows the "on" status, not "not activated".
    val statusText = when {
        state.endRequested -> stringResource(R.string.feature_brake_status_ending, state.endsAt)
        state.braking -> stringResource(R.string.feature_brake_status_on, state.endsAt)
        !featureActive -> stringResource(R.string.feature_brake_status_notActivated)
        !accessibilityEnabled -> stringResource(R.string.feature_brake_status_notRunning)
        else -> stringResource(R.string.feature_brake_status_off)
    }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row {
                Icon(
                    imageVector = Icons.Default.PanTool,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                Text(
                    text = statusText,
                    modifier = Modifier.padding(start = 16.dp),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            // preset durations, followed by a chip that opens the dialog for a custom duration
            ChipFlowRow(Modifier.padding(top = 16.dp)) {
                // The chips stay usable while braking: they choose what Extend adds.
                BrakeDurationChips(usable, state, customDuration, durationText, model, context, duration)
            }

            // Buttons are packed against the end edge with 8 dp between them. The text button, if
            // any, sits to the left of Pull or Extend.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // At most one text button appears, picked in this order. Keep on shows while an
                // end request is pending, then Undo shows while undo is possible, and only then the
                // end-early button. Undo therefore hides the end-early button while both apply.
                when {
                    state.endRequested -> {
                        TextButton(
                            onClick = remember(model) { WithdrawEndRequestAction(model) },
                            content = { Text(stringResource(R.string.feature_brake_keepOn)) },
                        )
                    }

                    state.canUndo -> {
                        TextButton(
                            onClick = remember(model) { UndoAction(model) },
                            content = { Text(stringResource(R.string.feature_brake_undo)) },
                        )
                    }

                    state.braking -> {
                        TextButton(
                            onClick = remember(model) { EndEarlyDialogAction(model) },
                            content = { Text(stringResource(R.string.feature_brake_endEarly)) },
                        )
                    }
                }

                // While braking, Pull is replaced by Extend. Extend is not gated by usable, and
                // its label shows the currently selected duration.
                if (state.braking) {
                    OutlinedButton(
                        onClick = remember(model) { ExtendAction(model) },
                        content = {
                            Icon(
                                imageVector = Icons.Default.Add,
                                contentDescription = null,
                                modifier = Modifier.size(ButtonDefaults.IconSize),
                            )
                            Spacer(Modifier.width(ButtonDefaults.IconSpacing))
                            ExtendByLabel(durationText)
                        },
                    )
                } else {
                    // Pull is the only action that checks usable. The text buttons above depend
                    // only on the brake state.
                    Button(
                        onClick = remember(model) { PullAction(model) },
                        enabled = usable,
                        content = { Text(stringResource(R.string.feature_brake_pull)) },
                    )
                }
            }
        }
    }
}

/**
 * Opens with the current brake duration in minutes and passes the picked value to setDuration.
 * Dismissing sets the dialog back to NONE, which removes it through the section's when block.
 */
@Composable
private fun DurationDialog(
    model: EmergencyBrakeFeatureSettingsViewModel = viewModel(),
) = DurationPickerDialog(
    titleText = stringResource(R.string.feature_brake_duration),
    initialMinutes = model.duration.collectAsState().value,
    onValueSelected = remember(model) { { model.setDuration(it) } },
    onDismissRequest = remember(model) { { model.setVisibilityOfDialog(NONE) } },
)

@Composable
private fun EndEarlyDialog(
    model: EmergencyBrakeFeatureSettingsViewModel = viewModel(),
) {
    // The wait is converted to whole minutes by truncation. For example, 90,000 ms shows as 1
    // minute, and anything under 60,000 ms shows as 0.
    val waitMinutes = TimeUnit.MILLISECONDS.toMinutes(EmergencyBrakeFeature.endWaitMs).toInt()
    // A back press or outside tap runs the same DismissDialogAction as the Keep on button. Only
    // the confirm button runs RequestEndAction.
    AlertDialog(
        onDismissRequest = remember(model) { DismissDialogAction(model) },
        confirmButton = {
            TextButton(
                onClick = remember(model) { RequestEndAction(model) },
                content = { Text(stringResource(R.string.feature_brake_endEarly_confirm)) },
            )
        },
        dismissButton = {
            TextButton(
                onClick = remember(model) { DismissDialogAction(model) },
                content = { Text(stringResource(R.string.feature_brake_keepOn)) },
            )
        },
        title = { Text(stringResource(R.string.feature_brake_endEarly)) },
        text = { Text(stringResource(R.string.feature_brake_endEarly_message, waitMinutes)) },
    )
}

/**
 * Unlike the auto-pull tiles, this tile opens no dialog here; a click goes straight to
 * requestHomeScreenIcon on the view model.
 */
@Composable
private fun HomeScreenIconTile(
    model: EmergencyBrakeFeatureSettingsViewModel = viewModel(),
) = SimpleListTile(
    leadingIcon = Icons.AutoMirrored.Filled.AddToHomeScreen,
    title = stringResource(R.string.feature_brake_fromHomeScreen),
    subtitle = stringResource(R.string.feature_brake_fromHomeScreen_description),
    showArrow = true,
    onClick = remember(model) { { model.requestHomeScreenIcon() } },
)

/**
 * The subtitle fills in three arguments: the break count, the window in minutes, and the auto-pull
 * duration formatted from minutes converted to milliseconds. Both the switch and a row click call
 * toggleAutoPull. The switch's new value is ignored, so every interaction flips the current state.
 */
@Composable
private fun AutoPullTile(
    model: EmergencyBrakeFeatureSettingsViewModel = viewModel(),
) = SimpleListTile(
    leadingIcon = Icons.Default.AutoMode,
    title = stringResource(R.string.feature_brake_autoPull),
    subtitle = stringResource(
        R.string.feature_brake_autoPull_description,
        model.autoPullBreaks.collectAsState().value,
        model.autoPullWindow.collectAsState().value,
        formatDurationMsCompact(
            LocalContext.current,
            TimeUnit.MINUTES.toMillis(model.autoPullDuration.collectAsState().value.toLong()),
        ),
    ),
    checked = model.autoPull.collectAsState().value,
    onCheckedChange = remember(model) { { _ -> model.toggleAutoPull() } },
    onClick = remember(model) { { model.toggleAutoPull() } },
)

/**
 * Shows the stored count as a plain number. A click sets AUTO_PULL_BREAKS, which the section maps
 * to AutoPullBreaksDialog.
 */
@Composable
private fun AutoPullBreaksTile(
    model: EmergencyBrakeFeatureSettingsViewModel = viewModel(),
) = SimpleListTile(
    leadingIcon = Icons.Default.Repeat,
    title = stringResource(R.string.feature_brake_autoPull_breaks),
    subtitle = stringResource(R.string.feature_brake_autoPull_breaks_description),
    trailingContent = { Text(model.autoPullBreaks.collectAsState().value.toString()) },
    onClick = remember(model) {
        { model.setVisibilityOfDialog(AUTO_PULL_BREAKS) }
    },
)

/**
 * The window is stored in minutes and shown through the duration_minutes string. A click sets
 * AUTO_PULL_WINDOW, which opens AutoPullWindowDialog.
 */
@Composable
private fun AutoPullWindowTile(
    model: EmergencyBrakeFeatureSettingsViewModel = viewModel(),
) = SimpleListTile(
    leadingIcon = Icons.Default.Timelapse,
    title = stringResource(R.string.feature_brake_autoPull_window),
    subtitle = stringResource(R.string.feature_brake_autoPull_window_description),
    trailingContent = {
        Text(
            stringResource(
                R.string.duration_minutes,
                model.autoPullWindow.collectAsState().value,
            )
        )
    },
    onClick = remember(model) {
        { model.setVisibilityOfDialog(AUTO_PULL_WINDOW) }
    },
)

/**
 * Shows the auto-pull duration through the same minutes-to-milliseconds formatting as
 * AutoPullTile's subtitle. A click opens AutoPullDurationDialog.
 */
@Composable
private fun AutoPullDurationTile(
    model: EmergencyBrakeFeatureSettingsViewModel = viewModel(),
) = SimpleListTile(
    leadingIcon = Icons.Default.HourglassBottom,
    title = stringResource(R.string.feature_brake_autoPull_duration),
    subtitle = stringResource(R.string.feature_brake_autoPull_duration_description),
    trailingContent = {
        Text(
            formatDurationMsCompact(
                LocalContext.current,
                TimeUnit.MINUTES.toMillis(model.autoPullDuration.collectAsState().value.toLong()),
            )
        )
    },
    onClick = remember(model) {
        { model.setVisibilityOfDialog(AUTO_PULL_DURATION) }
    },
)

/**
 * Offers the inclusive range 2 to 10, nine choices. Confirming passes the number to
 * setAutoPullBreaks; dismissing sets the dialog value back to NONE.
 */
@Composable
private fun AutoPullBreaksDialog(
    model: EmergencyBrakeFeatureSettingsViewModel = viewModel(),
) = NumberPickerDialog(
    title = stringResource(R.string.feature_brake_autoPull_breaks),
    value = model.autoPullBreaks.collectAsState().value,
    values = 2..10,
    onConfirm = remember(model) { { model.setAutoPullBreaks(it) } },
    onDismiss = remember(model) { { model.setVisibilityOfDialog(NONE) } },
)

/**
 * Offers 10 to 120 minutes in steps of 5, which gives 10, 15, …, 120: 23 choices. Each choice is
 * labelled through the duration_minutes string.
 */
@Composable
private fun AutoPullWindowDialog(
    model: EmergencyBrakeFeatureSettingsViewModel = viewModel(),
) {
    // The formatter captures this context and is rebuilt only when the context changes, so the
    // picker gets the same lambda across recompositions.
    val context = LocalContext.current
    NumberPickerDialog(
        title = stringResource(R.string.feature_brake_autoPull_window),
        value = model.autoPullWindow.collectAsState().value,
        values = 10..120 step 5,
        formatter = remember(context) {
            { minutes -> context.getString(R.string.duration_minutes, minutes) }
        },
        onConfirm = remember(model) { { model.setAutoPullWindow(it) } },
        onDismiss = remember(model) { { model.setVisibilityOfDialog(NONE) } },
    )
}

/**
 * Works like DurationDialog but reads and writes the auto-pull duration, in minutes, instead of
 * the brake duration.
 */
@Composable
private fun AutoPullDurationDialog(
    model: EmergencyBrakeFeatureSettingsViewModel = viewModel(),
) = DurationPickerDialog(
    titleText = stringResource(R.string.feature_brake_autoPull_duration),
    initialMinutes = model.autoPullDuration.collectAsState().value,
    onValueSelected = remember(model) { { model.setAutoPullDuration(it) } },
    onDismissRequest = remember(model) { { model.setVisibilityOfDialog(NONE) } },
)
