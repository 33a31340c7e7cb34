/*
 * Lets the user set how long a pause lasts, the minimum time between pauses and which pausable
 * features a pause holds, and shows where a pause is started from. The three values are collected
 * from the view model's flows. The open dialog is local remembered state, so it lasts only as long
 * as this composition. Picking a number writes it through the view model. The features dialog
 * toggles one exemption per row, and a feature counts as paused when its id is not in the exempt
 * set.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.pause_button

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HourglassBottom
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.ui.widgets.NumberPickerDialog
import com.dorvorix.digitaldetox.ui.widgets.SectionHeader
import com.dorvorix.digitaldetox.ui.widgets.SettingsGroup
import com.dorvorix.digitaldetox.ui.widgets.SimpleListTile
import com.dorvorix.digitaldetox.util.NotificationHelper

/** The pause durations offered, in minutes. */
private val pauseChoices = listOf(1, 2, 3, 5, 10, 15, 20, 30)

/** The times between pauses offered, in minutes. */
private val betweenChoices = listOf(0, 5, 10, 15, 30, 45, 60, 90, 120, 180)

/**
 * Which of the three dialogs is composed; NONE composes none.
 */
private enum class PauseDialog { NONE, DURATION, BETWEEN, FEATURES }

/**
 * The settings section of the pause button: how long a pause lasts, how often one may start,
 * which features it holds, and where it is started from.
 */
@Composable
fun PauseButtonFeatureSettingsSection(model: PauseButtonFeatureSettingsViewModel = viewModel()) {
    val context = LocalContext.current
    val pauseMinutes by model.pauseMinutes.collectAsState()
    val minutesBetween by model.minutesBetween.collectAsState()
    val exempt by model.exemptFeatureIds.collectAsState()
    var dialog by remember { mutableStateOf(PauseDialog.NONE) }
    // A plain lambda rather than stringResource, so it can be handed to the picker as its
    // formatter outside composable code.
    val formatMinutes = { minutes: Int -> context.getString(R.string.duration_minutes, minutes) }

    SettingsGroup {
        SimpleListTile(
            title = stringResource(R.string.feature_pause_duration),
            subtitle = stringResource(R.string.feature_pause_duration_description),
            leadingIcon = Icons.Default.Timer,
            trailingContent = { Text(formatMinutes(pauseMinutes)) },
            onClick = { dialog = PauseDialog.DURATION },
        )
        SimpleListTile(
            title = stringResource(R.string.feature_pause_minimumTimeBetween),
            subtitle = stringResource(R.string.feature_pause_minimumTimeBetween_description),
            leadingIcon = Icons.Default.HourglassBottom,
            trailingContent = { Text(formatMinutes(minutesBetween)) },
            onClick = { dialog = PauseDialog.BETWEEN },
        )
        // Counts the pausable features whose id is not exempt. Exempt ids that match no pausable
        // feature do not lower it. Example: 5 pausable features with 1 exempt gives 4.
        val paused = model.pausableFeatures.count { it.id !in exempt }
        // With no exemptions the subtitle says "all" instead of a number. With every feature
        // exempt it shows a count of 0.
        SimpleListTile(
            title = stringResource(R.string.feature_pause_affectedFeatures),
            subtitle = if (paused == model.pausableFeatures.size) stringResource(R.string.feature_pause_affectedFeatures_all)
            else stringResource(R.string.feature_pause_affectedFeatures_count, paused),
            leadingIcon = Icons.Default.Tune,
            showArrow = true,
            onClick = { dialog = PauseDialog.FEATURES },
        )
    }

    SectionHeader(stringResource(R.string.feature_pause_ways))
    SettingsGroup {
        // The pause is offered in the app's lasting notification.
        SimpleListTile(
            title = stringResource(R.string.feature_pause_fromNotification),
            subtitle = stringResource(
                if (NotificationHelper.areNotificationsEnabled(context)) R.string.feature_pause_fromNotification_description
                else R.string.feature_pause_fromNotification_blocked
            ),
            leadingIcon = Icons.Default.Notifications,
            showArrow = true,
            onClick = { NotificationHelper.openNotificationSettings(context) },
        )
    }

    // Used as the dismiss action of every dialog and as the done button of the features dialog.
    val close = { dialog = PauseDialog.NONE }
    when (dialog) {
        // Offers only the fixed pauseChoices list. A confirmed number of minutes goes straight to
        // setPauseMinutes.
        PauseDialog.DURATION -> NumberPickerDialog(
            title = stringResource(R.string.feature_pause_duration),
            value = pauseMinutes,
            values = pauseChoices,
            formatter = formatMinutes,
            onConfirm = model::setPauseMinutes,
            onDismiss = close,
        )
        // The list starts at 0, so the minimum time between pauses can be set to none.
        PauseDialog.BETWEEN -> NumberPickerDialog(
            title = stringResource(R.string.feature_pause_minimumTimeBetween),
            value = minutesBetween,
            values = betweenChoices,
            formatter = formatMinutes,
            onConfirm = model::setMinutesBetween,
            onDismiss = close,
        )
        // The dialog stays open while rows are toggled, and only done or dismissing it closes it.
        PauseDialog.FEATURES -> AlertDialog(
            onDismissRequest = close,
            title = { Text(stringResource(R.string.feature_pause_affectedFeatures)) },
            text = {
                Column {
                    Text(stringResource(R.string.feature_pause_affectedFeatures_dialogHint))
                    // Rows follow the order of pausableFeatures. Each checked state is read from
                    // the collected exempt set, so it updates once toggleExempt has changed the
                    // flow.
                    model.pausableFeatures.forEach { feature ->
                        val isPaused = feature.id !in exempt
                        // The checkbox has no handler of its own. The whole row is toggleable with
                        // the checkbox role, so a tap anywhere on it flips the exemption.
                        ListItem(
                            headlineContent = { Text(stringResource(feature.texts.title)) },
                            trailingContent = { Checkbox(checked = isPaused, onCheckedChange = null) },
                            modifier = Modifier.toggleable(
                                value = isPaused,
                                onValueChange = { model.toggleExempt(feature.id) },
                                role = Role.Checkbox,
                            ),
                        )
                    }
                }
            },
            confirmButton = { TextButton(onClick = close) { Text(stringResource(R.string.action_done)) } },
        )
        PauseDialog.NONE -> {}
    }
}
