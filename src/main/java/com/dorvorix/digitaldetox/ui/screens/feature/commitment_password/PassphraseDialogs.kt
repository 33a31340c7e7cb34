/*
 * Holds the dialogs of the commitment password flows: one that asks for the passphrase, a button
 * that leads to recovery, and the recovery dialog itself. PassphraseDialog is fully controlled.
 * The text, the error flag and the verifying flag all come from the caller, and only whether the
 * text is shown is kept locally. RecoveryDialog reads CommitmentPasswordFeature directly. It polls
 * the remaining time every second, restarts when the feature's stateToken changes, and picks its
 * single action from that value: start when null, complete when zero, cancel otherwise.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.commitment_password

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.features.CommitmentPasswordFeature
import com.dorvorix.digitaldetox.util.formatCountdown
import kotlinx.coroutines.delay

/**
 * Asks for the passphrase: a hidden field that can be shown, an error once [wrongPassphrase] is
 * set, and [confirmLabel], disabled while [verifying]. [thirdButton] sits before Cancel.
 */
@Composable
fun PassphraseDialog(
    title: String,
    description: String,
    confirmLabel: String,
    passphrase: String,
    onPassphraseChange: (String) -> Unit,
    wrongPassphrase: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    verifying: Boolean = false,
    thirdButton: @Composable () -> Unit = {},
) {
    // rememberSaveable keeps the shown or hidden choice across recreation, and each newly opened
    // dialog starts hidden.
    var visible by rememberSaveable { mutableStateOf(false) }
    // Tapping outside or pressing back calls onDismiss, the same as Cancel. Confirm is disabled
    // while verifying or while the field is empty, so an empty passphrase is never submitted.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = CommitmentPasswordSlots.keyIcon,
        title = { Text(title) },
        text = {
            Column {
                Text(description)
                // The field does not update itself. Each edit goes to onPassphraseChange and shows
                // only once the caller passes the new passphrase back. The error text appears only
                // while wrongPassphrase is true.
                OutlinedTextField(
                    value = passphrase,
                    onValueChange = onPassphraseChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp),
                    label = { Text(stringResource(R.string.feature_commitmentPassword_enter)) },
                    singleLine = true,
                    isError = wrongPassphrase,
                    supportingText = if (wrongPassphrase) {
                        { Text(stringResource(R.string.feature_commitmentPassword_incorrect)) }
                    } else null,
                    visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    trailingIcon = {
                        IconButton(onClick = { visible = !visible }) {
                            // The icon shows the action, not the state: while the text is visible
                            // it shows VisibilityOff, meaning tap to hide.
                            Icon(
                                if (visible) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                                contentDescription = stringResource(
                                    if (visible) R.string.feature_commitmentPassword_hide
                                    else R.string.feature_commitmentPassword_show
                                ),
                            )
                        }
                    },
                )
            }
        },
        confirmButton = {
            TextButton(onClick = onConfirm, enabled = !verifying && passphrase.isNotEmpty()) { Text(confirmLabel) }
        },
        dismissButton = {
            Row {
                // This slot defaults to nothing, leaving Cancel alone, and a caller can pass
                // ForgotPassphraseButton here.
                thirdButton()
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) }
            }
        },
    )
}

/** Leads from the passphrase to the recovery. */
@Composable
fun ForgotPassphraseButton(onRecovery: () -> Unit) = TextButton(onClick = onRecovery) {
    // The button only calls onRecovery, and the caller decides what opens.
    Text(stringResource(R.string.feature_commitmentPassword_forgot))
}

/**
 * Removing the password without it: the recovery is started, runs for
 * [CommitmentPasswordFeature.recoveryDurationMs] with its progress shown, can be cancelled, and
 * once over lets the password be removed through [onComplete].
 */
@Composable
fun RecoveryDialog(
    onInitiate: () -> Unit,
    onCancelRecovery: () -> Unit,
    onComplete: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The context is needed because formatCountdown takes a Context.
    val context = LocalContext.current
    // The token only serves as the produceState key below, and its value is not read anywhere
    // else.
    val token by CommitmentPasswordFeature.stateToken.collectAsState()
    // Read again every second while shown, and at once when the recovery starts or stops.
    val remaining by produceState(CommitmentPasswordFeature.recoveryRemainingMs(), token) {
        // The loop runs until the dialog leaves composition or the token changes, and both of
        // these cancel the producer.
        while (true) {
            value = CommitmentPasswordFeature.recoveryRemainingMs()
            delay(1_000)
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(Icons.Default.History, contentDescription = null) },
        title = { Text(stringResource(R.string.feature_commitmentPassword_recovery_title)) },
        text = {
            Column {
                Text(stringResource(R.string.feature_commitmentPassword_recovery_message))
                // Progress and remaining time appear only while a recovery exists. With none
                // running, only the message shows.
                remaining?.let {
                    LinearProgressIndicator(
                        progress = RecoveryProgress(it),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 16.dp),
                    )
                    Text(
                        stringResource(R.string.feature_commitmentPassword_recovery_timeRemaining, formatCountdown(context, it)),
                        modifier = Modifier.padding(top = 8.dp),
                    )
                }
            }
        },
        confirmButton = {
            when (remaining) {
                // null means no recovery has been started, so the action starts one.
                null -> TextButton(onClick = onInitiate) {
                    Text(stringResource(R.string.feature_commitmentPassword_recovery_initiate))
                }
                // Exactly zero means the waiting is over and the password can be removed.
                0L -> TextButton(onClick = onComplete) {
                    Text(stringResource(R.string.feature_commitmentPassword_recovery_complete))
                }
                else -> TextButton(onClick = onCancelRecovery) {
                    // Any other value, whether a positive time still to wait or a negative one,
                    // offers cancelling.
                    Text(stringResource(R.string.feature_commitmentPassword_recovery_cancel))
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_close)) }
        },
    )
}
