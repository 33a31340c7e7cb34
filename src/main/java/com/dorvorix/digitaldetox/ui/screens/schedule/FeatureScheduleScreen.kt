/*
 * Shows the schedule of one feature or rule group as a list of window cards, a status line for
 * now, and a bottom sheet plus time dialog for adding or changing a window. Rules and the rule
 * being edited both come from ScheduleViewModel as state flows: the add button and cards put an
 * index and rule into editedRule, the sheet changes that copy, and only save or delete writes the
 * list back. The status line is recomputed from the rules each minute. Inside the sheet, local
 * state tracks which end's time dialog is open and which timed window to restore after an all-day
 * switch.
 */
package com.dorvorix.digitaldetox.ui.screens.schedule

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.feature_types.FeatureScheduleRule
import com.dorvorix.digitaldetox.ui.screens.feature.LocalSettingsLocked
import com.dorvorix.digitaldetox.ui.screens.feature.commitment_password.PasswordLockGate
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.rule_groups.GroupTexts
import com.dorvorix.digitaldetox.ui.theme.brandTone
import dev.olshevski.navigation.reimagined.hilt.hiltViewModel
import java.time.DayOfWeek
import java.time.LocalTime
import java.time.format.TextStyle
import java.util.Locale

/** The window a new rule starts with. */
private val NewRuleStart = LocalTime.of(9, 0)
/**
 * Together with NewRuleStart this gives 09:00 to 17:00, used for a new rule and as the window
 * restored after turning off all-day on a rule that opened as all-day.
 */
private val NewRuleEnd = LocalTime.of(17, 0)

/** The two ends of a window a time picker can be open for. */
enum class TimeEnd { Start, End }

/**
 * The time windows of a feature or rule group ([featureId]): whether they apply now, the list of
 * windows, and the sheet that adds or changes one.
 */
@Composable
fun FeatureScheduleScreen(
    featureId: String,
    scheduleViewModel: ScheduleViewModel = hiltViewModel(defaultArguments = bundleOf("featureId" to featureId)),
    navViewModel: NavViewModel = NavViewModel.navViewModel(),
) {
    // Every change the view model stores replaces this list, so the cards and status redraw after
    // each edit.
    val rules by scheduleViewModel.rules.collectAsState()
    // The index and rule in the sheet, or null when nothing is edited; it is passed down to the
    // content.
    val editedRule by scheduleViewModel.editedRule.collectAsState()
    // Changes once a minute, which also reruns the status below.
    val now = rememberCurrentMinute()
    // Cards keep their stored index, shown by first day and start.
    val orderedRules = remember(rules) {
        // The sort changes only the display order; the index from mapIndexed stays the rule's
        // position in rules, which updateRule and deleteRule need. For rules [A, B] shown B first,
        // the pairs are (1, B), (0, A).
        rules.mapIndexed { index, rule -> index to rule }.sortedWith(compareBy(OrderedRulesByDay, OrderedRulesByStart))
    }
    // Six color resources, each turned into a content and container pair; the list is rebuilt on
    // each composition, but it is equal by value, so the remembered picker below survives unless
    // the tones change.
    val accents = listOf(R.color.blue, R.color.green, R.color.orange, R.color.purple, R.color.pink, R.color.yellow)
        .map { brandTone(it).let { tone -> tone.content to tone.container } }
    // Rebuilt only when the accent pairs differ from the last composition.
    val accentOf = remember(accents) { AccentPicker(accents) }
    // No rules give AlwaysActive; when no next change exists, the current state holds, so an
    // active set is AlwaysActive and an inactive one is null.
    val status = when (val it = rules.scheduleStatus(now)) {
        // At 10:30 with one 09:00–17:00 rule this is ActiveUntil(17:00 today), and momentText
        // prints only the time, as the day difference is 0.
        ScheduleStatus.AlwaysActive -> stringResource(R.string.feature_settings_schedule_hint_activeAllTheTime)
        is ScheduleStatus.ActiveUntil -> stringResource(
            R.string.feature_settings_schedule_status_activeUntil, momentText(it.until, now, Locale.getDefault()),
        )
        is ScheduleStatus.InactiveUntil -> stringResource(
            R.string.feature_settings_schedule_status_inactiveUntil, momentText(it.until, now, Locale.getDefault()),
        )
        // Reached only when no rule is active now and none will become active.
        null -> stringResource(R.string.state_off)
    }

    PasswordLockGate(featureId) {
        // The composition local is read inside the gate's content, so it sees a value provided
        // around that content.
        val settingsLocked = LocalSettingsLocked.current
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Column {
                            Text(stringResource(R.string.feature_settings_schedule))
                            Text(status, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    },
                    navigationIcon = {
                        IconButton(onClick = { navViewModel.navigateBack() }) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.action_back))
                        }
                    },
                )
            },
            floatingActionButton = {
                ExtendedFloatingActionButton(
                    text = { Text(stringResource(R.string.feature_settings_schedule_add)) },
                    icon = { Icon(Icons.Filled.Add, contentDescription = null) },
                    onClick = {
                        // The index after the last rule makes the sheet add one.
                        if (settingsLocked) scheduleViewModel.onLockedAction()
                        else scheduleViewModel.setEditedRule(rules.size to FeatureScheduleRule(emptyList(), NewRuleStart, NewRuleEnd))
                    },
                )
            },
        ) { padding ->
            if (rules.isEmpty()) {
                // The content below is still composed after this hint; both use the scaffold
                // padding.
                Text(
                    stringResource(R.string.feature_settings_schedule_hint),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(padding).padding(24.dp),
                )
            }
            // The locked flag and the edited rule go down together, as the content needs both to
            // decide what taps may do.
            FeatureScheduleContent(padding, featureId, orderedRules, accentOf, scheduleViewModel, settingsLocked, editedRule)
        }
    }
}

/** One window: its days and times in its accent, a switch, and delete; a tap edits it. */
@Composable
fun RuleCard(
    rule: FeatureScheduleRule,
    context: Context,
    accent: Color,
    accentDim: Color,
    settingsEnabled: Boolean,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    enabledLocked: Boolean,
    onEnabledChanged: (Boolean) -> Unit,
) {
    // Equal start and end mean the whole day, the same test the sheet uses; otherwise it reads
    // like "09:00 – 17:00".
    val window = if (rule.start == rule.end) stringResource(R.string.feature_settings_schedule_allDay)
    else "${GroupTexts.time(rule.start)} – ${GroupTexts.time(rule.end)}"
    // Clipping before clickable keeps the ripple inside the rounded shape; when settingsEnabled is
    // false a tap does not call onEdit.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(24.dp))
            .clickable(enabled = settingsEnabled, onClick = onEdit),
        shape = RoundedCornerShape(24.dp),
        color = accentDim,
    ) {
        Row(modifier = Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
            // The weight gives the text all width the buttons do not take, pushing delete and the
            // switch to the end.
            Column(modifier = Modifier.weight(1f)) {
                Text(window, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = accent)
                Text(GroupTexts.daysPhrase(context, rule.daysOfWeek), style = MaterialTheme.typography.bodyMedium)
            }
            // Locked switches and delete still answer, with the reason they cannot change.
            IconButton(onClick = onDelete) {
                // Always enabled; onDelete decides whether the rule can go.
                Icon(Icons.Filled.Delete, stringResource(R.string.action_delete))
            }
            // When enabledLocked is true the switch is only faded to 0.6 alpha, not disabled, so
            // onEnabledChanged still runs.
            Switch(
                checked = rule.enabled,
                onCheckedChange = onEnabledChanged,
                modifier = Modifier.alpha(if (enabledLocked) 0.6f else 1f),
            )
        }
    }
}

/**
 * The sheet that edits [rule] (its stored index and value): the days, a whole-day switch, the
 * start and end, then save and, for a stored rule, delete.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScheduleRuleSheet(
    rule: Pair<Int, FeatureScheduleRule>,
    accent: Pair<Color, Color>,
    scheduleViewModel: ScheduleViewModel,
) {
    // value is the sheet's copy in editedRule; the stored list stays as it was until save.
    val (index, value) = rule
    // The add button passes rules.size, so an index at or past the end marks a rule not yet
    // stored.
    val isNew = index >= scheduleViewModel.rules.value.size
    // Derived again on each composition, so the switch and time row follow every update of value.
    val fullDay = value.start == value.end
    // The window a whole day gives back when switched off again.
    val lastWindow = remember { mutableStateOf(if (fullDay) NewRuleStart to NewRuleEnd else value.start to value.end) }
    // Which end the time dialog is open for; null keeps it closed.
    val pickingTime = remember { mutableStateOf<TimeEnd?>(null) }
    // Keyed on the view model, so the same handler survives recompositions.
    val daysChanged = remember(scheduleViewModel) { DaysChanged(scheduleViewModel) }
    val windowChanged = remember(scheduleViewModel) { WindowChanged(scheduleViewModel, lastWindow) }
    val locale = Locale.getDefault()

    // Dismissing clears editedRule without saving, so changes made in the sheet do not reach the
    // list.
    ModalBottomSheet(
        onDismissRequest = { scheduleViewModel.setEditedRule(null) },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        Column(modifier = Modifier.padding(start = 24.dp, end = 24.dp, bottom = 24.dp)) {
            Text(
                stringResource(if (isNew) R.string.feature_settings_schedule_newRule else R.string.feature_settings_schedule_editRule),
                style = MaterialTheme.typography.titleLarge,
            )
            // One chip per DayOfWeek entry, Monday first.
            Row(modifier = Modifier.padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // No days stored means every day, so each day shows as chosen then.
                DayOfWeek.entries.forEach { day ->
                    val chosen = value.daysOfWeek.isEmpty() || day in value.daysOfWeek
                    // With no days stored, tapping Wednesday passes the six other days; with only
                    // Monday, tapping Friday passes Monday and Friday sorted, and tapping Monday
                    // does nothing.
                    FilterChip(
                        selected = chosen,
                        onClick = {
                            val days = value.daysOfWeek.ifEmpty { DayOfWeek.entries }
                            // The last day stays: a window runs on at least one.
                            if (!chosen) daysChanged((days + day).sorted())
                            else if (days.size > 1) daysChanged(days - day)
                        },
                        label = { Text(day.getDisplayName(TextStyle.NARROW, locale)) },
                    )
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 16.dp)) {
                Text(stringResource(R.string.feature_settings_schedule_allDay), modifier = Modifier.weight(1f))
                // The handler gets lastWindow so it can set back a timed window after all-day is
                // switched off.
                Switch(checked = fullDay, onCheckedChange = remember(scheduleViewModel) { FullDayToggled(scheduleViewModel, lastWindow) })
            }
            // The start and end fields are hidden while the window covers the whole day.
            AnimatedVisibility(visible = !fullDay) {
                RuleTimeRow(value, accent, pickingTime)
            }
            Row(modifier = Modifier.padding(top = 24.dp)) {
                // A rule not yet stored has nothing to delete, so the button shows only for stored
                // ones.
                if (!isNew) {
                    OutlinedButton(onClick = remember(scheduleViewModel) { DeleteRule(scheduleViewModel) }) {
                        Text(stringResource(R.string.action_delete))
                    }
                }
                // Takes the free width so save sits at the end, with or without delete.
                Spacer(Modifier.weight(1f))
                Button(onClick = remember(scheduleViewModel) { SaveRule(scheduleViewModel) }) {
                    Text(stringResource(R.string.action_save))
                }
            }
        }
    }

    // The dialog is composed after the sheet, and only while an end is being picked.
    pickingTime.value?.let { end ->
        val time = if (end == TimeEnd.Start) value.start else value.end
        // The picker starts at the chosen end of the sheet's current rule.
        val state = rememberTimePickerState(time.hour, time.minute)
        // Cancel and tapping outside both close the dialog this way, leaving the rule unchanged.
        val dismiss = { pickingTime.value = null }
        // Confirming replaces only the chosen end: picking 08:30 for the start of 09:00–17:00
        // calls windowChanged(08:30, 17:00).
        AlertDialog(
            onDismissRequest = dismiss,
            confirmButton = {
                TextButton(
                    onClick = TimePickerConfirm(
                        { picked -> if (end == TimeEnd.Start) windowChanged(picked, value.end) else windowChanged(value.start, picked) },
                        state,
                        dismiss,
                    ),
                ) { Text(stringResource(R.string.action_ok)) }
            },
            dismissButton = { TextButton(onClick = dismiss) { Text(stringResource(R.string.action_cancel)) } },
            text = { TimePicker(state) },
        )
    }
}

/** One end of a window: its label and icon in [color], the time, and a hint below; a tap picks it. */
@Composable
fun TimeField(
    label: String,
    time: LocalTime,
    icon: ImageVector,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier,
    supportingText: String? = null,
) {
    // Clipping before clickable bounds the ripple by the 16 dp corners.
    Surface(
        modifier = modifier.clip(RoundedCornerShape(16.dp)).clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceContainerHighest,
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icon, contentDescription = null, tint = color, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                Text(label, style = MaterialTheme.typography.labelMedium, color = color)
            }
            Text(GroupTexts.time(time), style = MaterialTheme.typography.headlineSmall)
            // Without supporting text the field shows only the label row and the time.
            supportingText?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
