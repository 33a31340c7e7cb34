/*
 * Renders the commitment password settings screen from the flows of CommitmentPasswordViewModel.
 * Each flow is collected as Compose state, so every change the view model makes recomposes the
 * dialogs, the feature checklist and the recovery tiles. User actions go back to the view model as
 * plain calls such as toggling a feature, opening a dialog or confirming one, and the view model
 * updates the flows in turn. The caller's onFeatureStateChanged callback is not run here but
 * handed to finishSetting and verifyAndDisable. While the state is SET_AND_LOCKED, features that
 * are already selected cannot be removed.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.commitment_password

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.StopCircle
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.features.CommitmentPasswordFeature
import com.dorvorix.digitaldetox.features.FeaturesProvider
import com.dorvorix.digitaldetox.system_integration.DetoxDroidDeviceAdminReceiver
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes
import com.dorvorix.digitaldetox.ui.screens.permissions_required.GrantPermissionsCommand
import com.dorvorix.digitaldetox.ui.widgets.CopyableText
import com.dorvorix.digitaldetox.ui.widgets.IconCard
import com.dorvorix.digitaldetox.ui.widgets.NumberPickerDialog
import com.dorvorix.digitaldetox.ui.widgets.SettingsGroup
import com.dorvorix.digitaldetox.ui.widgets.SimpleListTile
import com.dorvorix.digitaldetox.util.formatCountdown

/**
 * Settings section for the commitment password feature.
 * Supports multi-feature selection and shows recovery status.
 */
@Composable
fun CommitmentPasswordFeatureSettingsSection(
    viewModel: CommitmentPasswordViewModel = viewModel(),
    onFeatureStateChanged: () -> Unit = {}
) {
    // Each collectAsState subscribes for as long as this section is composed, so a new emission
    // from the view model triggers recomposition with the new value.
    val currentState by viewModel.currentState.collectAsState()
    val currentDialog by viewModel.showDialog.collectAsState()
    val recoveryDays by viewModel.recoveryDays.collectAsState()
    val context = LocalContext.current
    val navViewModel = NavViewModel.navViewModel()

    // The Unit key makes this run once when the section enters composition, not on every
    // recomposition, so the view model's state is refreshed each time the screen is opened.
    LaunchedEffect(Unit) {
        viewModel.updateState()
    }

    // Show appropriate dialog
    when (currentDialog) {
        // showDialog holds a single enum value, so at most one dialog is shown at a time, and NONE
        // shows nothing.
        CommitmentPasswordDialog.WALKTHROUGH -> {
            WalkthroughDialog(viewModel)
        }
        CommitmentPasswordDialog.GENERATED_PASSWORD -> {
            GeneratedPasswordDialog(viewModel, onFeatureStateChanged)
        }
        CommitmentPasswordDialog.RECOVERY -> {
            // Each recovery action is forwarded unchanged to the matching view model method; the
            // dialog itself keeps no recovery state.
            RecoveryDialog(
                onInitiate = { viewModel.initiateRecovery() },
                onCancelRecovery = { viewModel.cancelRecovery() },
                onComplete = { viewModel.completeRecovery() },
                onDismiss = { viewModel.dismissDialog() }
            )
        }
        CommitmentPasswordDialog.RECOVERY_DAYS -> {
            // The picker offers only the values from selectableRecoveryDays and starts at the
            // current recoveryDays. The formatter turns each count into a plural label, for
            // example 3 into the days quantity string for 3. The chosen number goes straight to
            // changeRecoveryDays.
            NumberPickerDialog(
                title = stringResource(R.string.feature_commitmentPassword_recoveryDays),
                value = recoveryDays,
                values = viewModel.selectableRecoveryDays(),
                formatter = { days ->
                    context.resources.getQuantityString(R.plurals.duration_days, days, days)
                },
                onConfirm = viewModel::changeRecoveryDays,
                onDismiss = viewModel::dismissDialog
            )
        }
        CommitmentPasswordDialog.UNLOCK_TO_DISABLE -> {
            UnlockToDisableDialog(viewModel, onFeatureStateChanged)
        }
        CommitmentPasswordDialog.NONE -> {}
    }

    // Hint card if no admin device permission
    if (!DetoxDroidDeviceAdminReceiver.isGranted(context)) {
        IconCard(
            icon = Icons.Default.Security,
            modifier = Modifier.clickable {
                navViewModel.openRoute(
                    NavigationRoutes.PermissionsRequired(
                        GrantPermissionsCommand(
                            context.getString(R.string.rootCommand_grantDeviceAdminPermission),
                            false
                        )
                    )
                )
            },
            content = CommitmentPasswordSlots.deviceOwnerHint
        )
    }

    // Feature selection section
    FeatureSelectionSection(
        model = viewModel,
        lockedState = currentState == CommitmentPasswordState.SET_AND_LOCKED
    )

    // Recovery days setting
    SettingsGroup {
        RecoveryDaysTile(
            recoveryDays = recoveryDays,
            onClick = {
                viewModel.showRecoveryDaysDialog()
            }
        )

        // Show recovery status if recovery is in progress or ready
        RecoveryStatusTile(viewModel)
    }
}

/**
 * Shows the configured recovery period as a plural days label and leaves the reaction to a tap to
 * the caller.
 */
@Composable
private fun RecoveryDaysTile(
    recoveryDays: Int,
    onClick: () -> Unit,
) {
    SimpleListTile(
        title = stringResource(R.string.feature_commitmentPassword_recoveryDays),
        subtitle = stringResource(R.string.feature_commitmentPassword_recoveryDays_description),
        leadingIcon = Icons.Default.History,
        trailingContent = {
            Text(
                text = pluralStringResource(R.plurals.duration_days, recoveryDays, recoveryDays)
            )
        },
        showArrow = true,
        onClick = onClick
    )
}

/**
 * Draws the checklist of lockable features with select all and select none buttons and a selected
 * count. The caller passes the screen's view model, so the default viewModel() is used only when
 * the section is called without one.
 */
@Composable
private fun FeatureSelectionSection(
    model: CommitmentPasswordViewModel = viewModel(),
    lockedState: Boolean,
) {
    val lockableFeatures by model.lockableFeatures.collectAsState()
    val selectedFeatures by model.selectedFeatureIds.collectAsState()

    // With no lockable features the whole section is omitted, header and count included.
    if (lockableFeatures.isEmpty()) return

    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 32.dp,
                    top = 8.dp,
                    end = 16.dp,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                text = stringResource(R.string.feature_commitmentPassword_selectFeatures),
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.weight(1f)
            )

            // Select all stays enabled while locked, but select none is disabled then, because
            // clearing the selection would remove features that are locked.
            TextButton(
                onClick = { model.selectAllFeatures() },
            ) {
                Text(text = stringResource(R.string.feature_commitmentPassword_selectAll))
            }

            TextButton(
                onClick = { model.deselectAllFeatures() },
                enabled = !lockedState
            ) {
                Text(text = stringResource(R.string.feature_commitmentPassword_selectNone))
            }

        }

        SettingsGroup {
            lockableFeatures.forEach { feature ->
                val isSelected = selectedFeatures.contains(feature.id)
                // A row is blocked only when it is both locked and selected. Locked and unselected
                // rows can still be added, and every row can be toggled when not locked. For
                // example, locked with A selected and B not: A is disabled and B is enabled.
                val canToggle = !(lockedState && isSelected)
                // Falls back to the generic exceptions icon when the id is not found in
                // FeaturesProvider or that feature has no iconRes.
                val icon = FeaturesProvider.getFeatureById(feature.id)?.iconRes
                ?: R.drawable.ic_app_exceptions

                ListItem(
                    headlineContent = {
                        Text(text = feature.name)
                    },
                    supportingContent = feature.subtitle?.let {
                        {
                            Text(text = it, maxLines = 3)
                        }
                    },
                    leadingContent = {
                        Icon(
                            painter = painterResource(id = icon),
                            contentDescription = null,
                        )
                    },
                    trailingContent = {
                        Checkbox(
                            checked = isSelected,
                            onCheckedChange = null,
                            enabled = canToggle
                        )
                    },
                    modifier = Modifier
                        .alpha(if (canToggle) 1f else 0.5f)
                        .toggleable(
                            value = isSelected,
                            onValueChange = { model.toggleFeatureSelection(feature.id) },
                            enabled = canToggle,
                            role = Role.Checkbox
                        )
                )
            }
        }

        // The arguments are the selected count first and the total second, for example 2 and 5 for
        // two of five features.
        Text(
            text = stringResource(
                R.string.feature_commitmentPassword_featuresSelected,
                selectedFeatures.size, lockableFeatures.size
            ),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(horizontal = 32.dp)
        )
    }
}

/**
 * Shows a ready tile or an in-progress tile, depending on the view model's recovery flows, and
 * both open the recovery dialog when tapped.
 */
@Composable
private fun RecoveryStatusTile(model: CommitmentPasswordViewModel) {
    val isInProgress by model.isRecoveryInProgress().collectAsState()
    val isReady by model.isRecoveryReady().collectAsState()

    if (!isInProgress && !isReady) return

    // Ready takes precedence, so if both flags are true only the ready tile is shown.
    if (isReady) {
        SimpleListTile(
            title = stringResource(R.string.feature_commitmentPassword_recovery_ready),
            subtitle = stringResource(R.string.feature_commitmentPassword_recovery_ready_message),
            leadingIcon = Icons.Default.CheckCircle,
            onClick = { model.showRecoveryDialog() }
        )
    } else {
        // The remaining time is collected only in this branch, so it is observed only while a
        // recovery is running and not yet ready. formatCountdown turns it into the countdown text.
        val remainingTime by model.getRemainingRecoveryTime().collectAsState()
        SimpleListTile(
            title = stringResource(R.string.feature_commitmentPassword_recovery_inProgress),
            subtitle = stringResource(
                R.string.feature_commitmentPassword_recovery_timeRemaining,
                formatCountdown(LocalContext.current, remainingTime)
            ),
            leadingIcon = Icons.Default.Timer,
            onClick = { model.showRecoveryDialog() }
        )
    }
}

/**
 * This builds the walkthrough bullet points, each an icon paired with text. It is marked
 * composable because stringResource needs a composition. The last point embeds the plural days
 * label, so the text follows the configured recovery period.
 */
@Composable
private fun walkthroughPoints(recoveryDays: Int): List<Pair<ImageVector, String>> = listOf(
    Icons.Default.Lock to stringResource(R.string.feature_commitmentPassword_walkthrough_lock),
    Icons.Default.Key to stringResource(R.string.feature_commitmentPassword_walkthrough_passphrase),
    Icons.Default.StopCircle to stringResource(R.string.feature_commitmentPassword_walkthrough_stop),
    Icons.Default.Timer to stringResource(R.string.feature_commitmentPassword_walkthrough_attempts),
    Icons.Default.History to stringResource(
        R.string.feature_commitmentPassword_walkthrough_recovery,
        pluralStringResource(R.plurals.duration_days, recoveryDays, recoveryDays)
    )
)

/**
 * Explains the feature before locking. Confirming calls confirmWalkthrough with an empty
 * onStartLocking callback, and dismissing or cancelling calls dismissDialog.
 */
@Composable
private fun WalkthroughDialog(model: CommitmentPasswordViewModel) {
    // Collected here so the recovery point shows the current period if it changes while the dialog
    // is open.
    val recoveryDays by model.recoveryDays.collectAsState()

    AlertDialog(
        onDismissRequest = { model.dismissDialog() },
        icon = CommitmentPasswordSlots.keyIcon,
        title = {
            Text(text = stringResource(R.string.feature_commitmentPassword_walkthrough_title))
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // The points are drawn in list order, each as a primary-tinted icon followed by
                // its text.
                for ((icon, text) in walkthroughPoints(recoveryDays)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(imageVector = icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                        Text(
                            text = text,
                            modifier = Modifier.padding(start = 16.dp),
                            color = MaterialTheme.colorScheme.onSurface
                        )
                    }
                }

                Text(text = stringResource(R.string.feature_commitmentPassword_walkthrough_next))
            }
        },
        confirmButton = {
            TextButton(
                onClick = { model.confirmWalkthrough(onStartLocking = {}) },
                content = CommitmentPasswordSlots.walkthroughProceedLabel
            )
        },
        dismissButton = {
            TextButton(
                onClick = { model.dismissDialog() },
                content = CommitmentPasswordSlots.cancelLabel
            )
        }
    )
}

/**
 * Shows the passphrase produced by the view model once setting starts. Its only exit is the OK
 * button, which passes onFeatureStateChanged to finishSetting.
 */
@Composable
private fun GeneratedPasswordDialog(
    model: CommitmentPasswordViewModel,
    onFeatureStateChanged: () -> Unit,
) {
    val generatedPassword by model.generatedPassword.collectAsState()


    AlertDialog(
        // the dialog can only be left via the confirm button
        onDismissRequest = {},
        icon = CommitmentPasswordSlots.keyIcon,
        title = {
            Text(text = stringResource(R.string.feature_commitmentPassword_generated_title))
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(text = stringResource(R.string.feature_commitmentPassword_generated_message))

                // The text comes from the generatedPassword flow, so the dialog shows whatever
                // value the view model currently holds.
                CopyableText(
                    text = generatedPassword,
                    messageTitle = stringResource(R.string.feature_commitmentPassword_copy),
                    messageText = stringResource(R.string.feature_commitmentPassword_generated_copied),
                    modifier = Modifier.padding(vertical = 16.dp),
                    true
                )

                Text(text = stringResource(R.string.feature_commitmentPassword_generated_hint))
            }
        },
        confirmButton = {
            TextButton(onClick = { model.finishSetting(onFeatureStateChanged) }) {
                Text(text = stringResource(android.R.string.ok))
            }
        }
    )
}

/**
 * Asks for the passphrase before disabling the feature. All resource strings are resolved first
 * and passed to the shared PassphraseDialog.
 */
@Composable
private fun UnlockToDisableDialog(
    model: CommitmentPasswordViewModel,
    onFeatureStateChanged: () -> Unit,
) {
    val title = stringResource(R.string.feature_commitmentPassword_disable_title)
    val message = stringResource(R.string.feature_commitmentPassword_disable_enterPassword)
    val actionText = stringResource(R.string.feature_commitmentPassword_disable)
    val passwordInput by model.passwordInput.collectAsState()
    val wrongPassphrase by model.wrongPassphrase.collectAsState()

    // The input field is controlled by the view model. Each keystroke goes through
    // onPasswordInputChanged and comes back as passwordInput, and the wrongPassphrase flag shows a
    // failed attempt. Confirming hands onFeatureStateChanged to verifyAndDisable.
    PassphraseDialog(
        title = title,
        description = message,
        confirmLabel = actionText,
        passphrase = passwordInput,
        onPassphraseChange = model::onPasswordInputChanged,
        wrongPassphrase = wrongPassphrase,
        onConfirm = { model.verifyAndDisable(onFeatureStateChanged) },
        onDismiss = { model.dismissDialog() }
    )
}
