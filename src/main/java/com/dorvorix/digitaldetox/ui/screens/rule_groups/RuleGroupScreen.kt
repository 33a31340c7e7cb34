/*
 * Shows one rule group and lets the user edit it. The group is read from the view model again
 * whenever the view model's version or RuleGroups' change count moves, and the screen navigates
 * back once that read gives null. The top bar, the list content and the dialogs share a few
 * remembered MutableState holders: the menu's items switch on the rename or delete dialog, and
 * picking holds the step whose value dialog is open. The scaffold and dialogs sit inside
 * PasswordLockGate; while it reports a lock, the menu items are disabled and no value dialog
 * shows. The value dialog converts between the stored milliseconds and the seconds or minutes the
 * picker offers.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.rules.Rules
import com.dorvorix.digitaldetox.rules.Step
import com.dorvorix.digitaldetox.ui.screens.feature.LocalSettingsLocked
import com.dorvorix.digitaldetox.ui.screens.feature.commitment_password.PasswordLockGate
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.widgets.NumberPickerDialog
import com.dorvorix.digitaldetox.util.observeAsState
import java.util.concurrent.TimeUnit

/** The waits offered, in seconds. */
private val WaitSeconds = listOf(3, 5, 10, 15, 20, 30, 45, 60)

/** The scroll breaks offered, in minutes. */
private val ScrollBreakMinutes = listOf(1, 2, 3, 5, 10, 15, 20, 30)

/**
 * One rule group: its sentence, notes, today's budget, steps and schedule, with the enable switch,
 * rename and delete in the top bar. The screen leaves once the group is gone.
 */
@Composable
fun RuleGroupScreen(
    groupId: String,
    viewModel: RuleGroupViewModel = RuleGroupViewModel.withGroupId(groupId),
    navViewModel: NavViewModel = NavViewModel.navViewModel(),
) {
    val context = LocalContext.current
    val version by viewModel.version.collectAsState()
    // Other screens (budget, schedule, exceptions) change the group through RuleGroups.
    val changes by RuleGroups.changes.collectAsState()
    // Adding the two gives one key, used by the remember calls below; the group and its missing
    // permissions are read again whenever this sum differs.
    val revision = version + changes
    // The group is read only when revision changes, not on every recomposition.
    val group = remember(revision) { viewModel.group }
    // Returning before the remaining remember calls means none of them run for a missing group.
    if (group == null) {
        // Keyed on Unit, so the navigation is launched once while this branch stays in
        // composition.
        LaunchedEffect(Unit) { navViewModel.navigateBack() }
        return
    }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val snackbarHostState = remember { SnackbarHostState() }
    val menuOpen = remember(MenuOpenState)
    val renaming = remember(RenamingState)
    val deleting = remember(DeletingState)
    val picking = remember(PickingState)
    // Keyed on picking so the setter always writes to the same state holder that the value dialog
    // reads.
    val pick = remember(picking) { PickingStateSetter(picking) }
    // Permissions are granted in the system's settings, so they are checked again on return.
    val lifecycleEvent by LocalLifecycleOwner.current.lifecycle.observeAsState()
    // Keyed on the lifecycle event as well, so the check runs again, for example, when the screen
    // resumes.
    val missingPermissions = remember(revision, lifecycleEvent) { Rules.stepsMissingPermission(context, group) }
    // Four items always come before the steps. The permission warning adds one when any step lacks
    // a permission, and the idle steps add one when present: with both it is 6, with neither 4.
    val stepsItemIndex = 4 + (if (missingPermissions.isNotEmpty()) 1 else 0) + (if (group.idleSteps.isNotEmpty()) 1 else 0)

    PasswordLockGate(groupId, showBanner = false) {
        // Read inside the gate's content, and passed to the top bar actions and used to hide the
        // value dialog.
        val locked = LocalSettingsLocked.current
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(GroupTexts.name(context, group), maxLines = 1, overflow = TextOverflow.Ellipsis) },
                    navigationIcon = {
                        IconButton(onClick = { navViewModel.navigateBack() }) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.action_back))
                        }
                    },
                    actions = {
                        with(RuleGroupTopBarActions(context, group, locked, viewModel, menuOpen, renaming, deleting)) { invoke() }
                    },
                )
            },
            snackbarHost = { SnackbarHost(snackbarHostState) },
        ) { padding ->
            RuleGroupListContent(
                padding, listState, group, picking, pick, viewModel, missingPermissions.isNotEmpty(), groupId, revision,
                stepsItemIndex, missingPermissions, snackbarHostState, scope, context, navViewModel,
            )()
        }
        // The dialog's own text state starts from the group's current name each time the dialog
        // enters composition.
        if (renaming.value) RenameDialog(group, viewModel, renaming)
        if (deleting.value) {
            AlertDialog(
                onDismissRequest = { deleting.value = false },
                title = { Text(stringResource(R.string.ruleGroups_delete_title)) },
                text = { Text(stringResource(R.string.ruleGroups_delete_message)) },
                confirmButton = {
                    TextButton(onClick = remember(deleting, viewModel) { DeleteRuleGroupAction(deleting, viewModel) }) {
                        Text(stringResource(R.string.action_delete))
                    }
                },
                dismissButton = {
                    TextButton(onClick = { deleting.value = false }) { Text(stringResource(R.string.action_cancel)) }
                },
            )
        }
        // picking holds the step being edited, or null. While locked, the dialog is hidden but
        // picking keeps its value; dismissing clears it through pick(null).
        picking.value?.takeIf { !locked }?.let { StepValueDialog(it, group, viewModel) { pick(null) } }
    }
}

/** The items of the top bar's menu; both are closed to a locked group. */
@Composable
internal fun ColumnScope.RuleGroupMenuItems(
    locked: Boolean,
    menuOpen: MutableState<Boolean>,
    renaming: MutableState<Boolean>,
    deleting: MutableState<Boolean>,
) {
    // Each item closes the menu before raising its dialog's flag, so the dropdown and the dialog
    // never show together.
    DropdownMenuItem(
        text = { Text(stringResource(R.string.ruleGroups_rename)) },
        onClick = { menuOpen.value = false; renaming.value = true },
        enabled = !locked,
    )
    DropdownMenuItem(
        text = { Text(stringResource(R.string.ruleGroups_delete)) },
        onClick = { menuOpen.value = false; deleting.value = true },
        enabled = !locked,
    )
}

@Composable
private fun RenameDialog(group: RuleGroup, viewModel: RuleGroupViewModel, renaming: MutableState<Boolean>) {
    // Typed text stays local until saved; cancelling or dismissing drops it without calling the
    // view model.
    var name by remember { mutableStateOf(group.name) }
    // Save passes the text as typed to viewModel.rename and then closes the dialog.
    AlertDialog(
        onDismissRequest = { renaming.value = false },
        title = { Text(stringResource(R.string.ruleGroups_rename)) },
        text = {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                label = { Text(stringResource(R.string.ruleGroups_name)) },
                singleLine = true,
            )
        },
        confirmButton = {
            TextButton(onClick = { viewModel.rename(name); renaming.value = false }) { Text(stringResource(R.string.action_save)) }
        },
        dismissButton = {
            TextButton(onClick = { renaming.value = false }) { Text(stringResource(R.string.action_cancel)) }
        },
    )
}

/** Picks the value of [step]: the wait in seconds, gray and the scroll break in minutes. */
@Composable
private fun StepValueDialog(step: Step, group: RuleGroup, viewModel: RuleGroupViewModel, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // The title is resolved for every step, including LOCK, which shows no dialog.
    val title = stringResource(step.titleRes)
    when (step) {
        // Seconds are truncated from milliseconds for the picker and multiplied back on confirm:
        // 10_000 ms shows as 10, and picking 15 stores 15_000.
        Step.WAIT -> NumberPickerDialog(
            title = title,
            value = TimeUnit.MILLISECONDS.toSeconds(group.waitBeforeOpeningMs).toInt(),
            values = WaitSeconds,
            formatter = { GroupTexts.seconds(context, it * 1000L) },
            onConfirm = { SetWaitMsReference(viewModel)(it * 1000L) },
            onDismiss = onDismiss,
        )
        Step.GRAY -> {
            // From the start (0) up to the budget in five-minute steps; gray cannot come later.
            val budgetMinutes = TimeUnit.MILLISECONDS.toMinutes(group.budgetMs).toInt().coerceAtLeast(0)
            // With a 23-minute budget the choices are 0, 5, 10, 15, 20 and 23. A budget of zero or
            // below leaves only 0, and a negative grayAfterMs shows as 0, "from the start".
            // Confirming 10 stores 600_000 ms.
            NumberPickerDialog(
                title = title,
                value = TimeUnit.MILLISECONDS.toMinutes(group.grayAfterMs.coerceAtLeast(0L)).toInt(),
                values = ((0 until budgetMinutes step 5) + budgetMinutes).distinct(),
                formatter = {
                    if (it == 0) context.getString(R.string.ruleGroups_step_gray_fromStart)
                    else context.getString(R.string.ruleGroups_step_gray_fromMinutes, GroupTexts.minutes(context, it * 60_000L))
                },
                onConfirm = { SetGrayAfterMsReference(viewModel)(it * 60_000L) },
                onDismiss = onDismiss,
            )
        }
        // Minutes are truncated from milliseconds and multiplied by 60_000 on confirm: picking 5
        // stores 300_000.
        Step.SCROLL_BREAK -> NumberPickerDialog(
            title = title,
            value = TimeUnit.MILLISECONDS.toMinutes(group.scrollBreakAfterMs).toInt(),
            values = ScrollBreakMinutes,
            formatter = { GroupTexts.minutes(context, it * 60_000L) },
            onConfirm = { SetScrollBreakAfterMsReference(viewModel)(it * 60_000L) },
            onDismiss = onDismiss,
        )
        // The lock has no value of its own: it follows the budget.
        Step.LOCK -> Unit
    }
}
