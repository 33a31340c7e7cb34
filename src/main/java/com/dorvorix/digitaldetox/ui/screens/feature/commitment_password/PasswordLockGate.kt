package com.dorvorix.digitaldetox.ui.screens.feature.commitment_password

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.features.CommitmentPasswordFeature
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.features.emergencyBrakeFeatureId
import com.dorvorix.digitaldetox.ui.screens.feature.LocalSettingsLocked
import com.dorvorix.digitaldetox.ui.widgets.IconCard

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private data class LockGateState(
    val isPasswordActive: Boolean,
    val isPasswordSet: Boolean,
    val isFeatureProtected: Boolean,
    val isFeatureLocked: Boolean
)

/**
 * Summarises the password/lock state relevant to the screen identified by [featureId].
 *
 * When [featureId] is non-null the state is resolved for that specific feature card; when it is
 * null, the whole-app view is returned. The result is recomputed only when the password feature's
 * state token, [featureId] or the context changes.
 */
@Composable
private fun rememberLockGateState(featureId: String?): LockGateState {
    val context = LocalContext.current
    val token = CommitmentPasswordFeature.stateToken.collectAsState().value
    /**
     * The values read below are not observable state, so the collected stateToken is the only
     * trigger for recomputing them; reading them outside this block would not update the UI.
     */
    return remember(token, featureId, context) {
        val isPasswordActive = CommitmentPasswordFeature.isActivated
        val isPasswordSet = CommitmentPasswordFeature.isPasswordSet(context)
        val isFeatureProtected = if (featureId != null) {
            CommitmentPasswordFeature.isFeatureProtected(featureId)
        } else {
            // With no featureId, the whole app counts as protected whenever the password feature
            // is active.
            isPasswordActive
        }
        val isFeatureLocked = if (featureId != null) {
            CommitmentPasswordFeature.isFeatureLocked(featureId)
        } else {
            // With no featureId, the lock follows the session alone: locked while the password is
            // active and the session has not been unlocked.
            isPasswordActive && !CommitmentPasswordFeature.isSessionUnlocked()
        }
        LockGateState(isPasswordActive, isPasswordSet, isFeatureProtected, isFeatureLocked)
    }
}

/**
 * Returns the end-time text of an active brake lock that covers [featureId], or null if no
 * brake lock applies.
 */
@Composable
private fun rememberBrakeLockEnd(featureId: String?): String? {
    val token = EmergencyBrakeFeature.stateToken.collectAsState().value
    // Keyed on the brake stateToken for the same reason: locksSettings, isBraking and endsAtText
    // are plain calls that Compose cannot track.
    return remember(token, featureId) {
        val locked =
            if (featureId != null) EmergencyBrakeFeature.locksSettings(featureId)
            else EmergencyBrakeFeature.isBraking
        // A null result doubles as the "no brake lock" signal, so callers never get an empty
        // end-time text for an active lock.
        if (locked) EmergencyBrakeFeature.endsAtText() else null
    }
}

/**
 * Wraps [content] with a settings-lock banner appropriate for the given state and propagates the
 * locked-flag to descendants through [LocalSettingsLocked].
 *
 * Evaluation order:
 * 1. An active emergency-brake lock that covers [featureId] takes priority and shows the
 *    brake-lock notice.
 * 2. When the commitment password is active, set, and protects [featureId], the
 *    [SettingsLockBanner] is shown together with the locked flag.
 * 3. In all other cases content is rendered transparently with no restriction.
 *
 * @param featureId Feature whose protection and lock state drive the banner and
 *   [LocalSettingsLocked] value. When null, whole-app settings are used instead.
 * @param showBanner When false, the banner is suppressed but [LocalSettingsLocked] is still
 *   applied.
 * @param content Slot to render inside the column with the appropriate banner (if any) and
 *   locked state active.
 */
@Composable
fun PasswordLockGate(
    featureId: String? = null,
    showBanner: Boolean = true,
    content: @Composable () -> Unit
) {
    val state = rememberLockGateState(featureId)
    val brakeLockEnd = rememberBrakeLockEnd(featureId)

    // A brake lock wins over the password gate: content is always locked while it lasts, even if
    // the password is inactive, unset or the session is unlocked.
    if (brakeLockEnd != null) {
        Column {
            // With showBanner false only the notice is skipped; the content below still receives
            // the locked flag.
            if (showBanner) BrakeLockBanner(featureId, brakeLockEnd)
            CompositionLocalProvider(LocalSettingsLocked provides true) {
                content()
            }
        }
    } else if (state.isPasswordActive && state.isPasswordSet && state.isFeatureProtected) {
        // All three conditions must hold. An active feature without a stored password, or an
        // unprotected feature, falls through to the unrestricted branch.
        Column {
            if (showBanner) SettingsLockBanner(state.isFeatureLocked)
            CompositionLocalProvider(LocalSettingsLocked provides state.isFeatureLocked) {
                content()
            }
        }
    } else {
        // False is provided explicitly so a locked value from an enclosing provider does not reach
        // this content.
        CompositionLocalProvider(LocalSettingsLocked provides false) {
            content()
        }
    }
}

/**
 * Renders the settings-lock banner or the brake-lock notice when the corresponding condition is
 * met for [featureId], and nothing otherwise.
 *
 * Unlike [PasswordLockGate], this does not provide [LocalSettingsLocked]; it only renders the
 * banner widget inline.
 *
 * @param featureId Feature card whose lock state should be reflected. When null, the whole-app
 *   settings lock is used instead.
 */
@Composable
fun SettingsLockBannerIfNeeded(featureId: String? = null) {
    // Same decision order as PasswordLockGate, but LocalSettingsLocked is left untouched, so this
    // only shows the banner.
    val state = rememberLockGateState(featureId)
    val brakeLockEnd = rememberBrakeLockEnd(featureId)

    if (brakeLockEnd != null) {
        BrakeLockBanner(featureId, brakeLockEnd)
    } else if (state.isPasswordActive && state.isPasswordSet && state.isFeatureProtected) {
        SettingsLockBanner(state.isFeatureLocked)
    }
}

/**
 * Informational notice displayed while the Emergency Brake lock is active for the relevant scope.
 *
 * Shows a lock icon and the brake status text including [endsAt]. The Emergency Brake card itself
 * is exempt from this notice.
 *
 * @param featureId Feature showing this notice. The notice is suppressed when this equals
 *   [emergencyBrakeFeatureId].
 * @param endsAt Text of when the brake lock expires, as returned by
 *   [EmergencyBrakeFeature.endsAtText].
 */
@Composable
private fun BrakeLockBanner(featureId: String?, endsAt: String) {
    // Don't show the brake-lock notice on the Emergency Brake card itself.
    if (featureId == emergencyBrakeFeatureId) return

    IconCard(icon = Icons.Filled.Lock) {
        Text(
            text = stringResource(R.string.feature_brake_status_on, endsAt),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Banner that reflects the commitment-password session state for a protected feature card.
 *
 * When the settings are locked the banner shows a lock icon and an unlock button; tapping it
 * opens [UnlockPasswordDialog] to authenticate. When unlocked it shows an open-lock icon and a
 * re-lock button that locks the session again via [CommitmentPasswordFeature.lockSession].
 *
 * @param isLocked When true the banner shows the locked state with an unlock action; when false
 *   it shows the unlocked state with a re-lock action.
 */
@Composable
private fun SettingsLockBanner(isLocked: Boolean) {
    // Dialog visibility lives in this banner, so it is lost if the banner leaves composition, for
    // example when the lock state changes.
    var showUnlockDialog by remember { mutableStateOf(false) }

    IconCard(
        icon = if (isLocked) Icons.Filled.Lock else Icons.Filled.LockOpen
    ) {
        Text(
            text = stringResource(
                if (isLocked) R.string.feature_commitmentPassword_banner_locked
                else R.string.feature_commitmentPassword_banner_unlocked
            ),
            style = MaterialTheme.typography.bodyMedium
        )
        if (isLocked) {
            Button(
                onClick = { showUnlockDialog = true },
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(top = 8.dp)
            ) {
                PasswordLockGateUnlockLabel()
            }
        } else {
            OutlinedButton(
                onClick = { CommitmentPasswordFeature.lockSession() },
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(top = 8.dp)
            ) {
                PasswordLockGateLockAgainLabel()
            }
        }
    }

    if (showUnlockDialog) {
        UnlockPasswordDialog(onDismiss = { showUnlockDialog = false })
    }
}

/**
 * Modal dialog that lets the user authenticate their commitment password to temporarily unlock
 * all protected settings.
 *
 * The dialog verifies the entered passphrase off the main thread via
 * [CommitmentPasswordFeature.verifyPassword]; a successful match calls
 * [CommitmentPasswordFeature.unlockSession] and dismisses the dialog, while a mismatch shows an
 * inline error. A forgot-passphrase button switches to [RecoveryDialog], which offers a
 * recovery path. On successful recovery the password feature is deactivated and the dialog
 * dismissed.
 *
 * @param onDismiss Called when the user cancels or when the session has been granted after a
 *   successful verification or recovery. The caller is responsible for hiding the dialog.
 */
@Composable
private fun UnlockPasswordDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    var passphrase by remember { mutableStateOf("") }
    var wrongPassphrase by remember { mutableStateOf(false) }
    var verifying by remember { mutableStateOf(false) }
    var recovering by remember { mutableStateOf(false) }

    if (recovering) {
        RecoveryDialog(
            onInitiate = { CommitmentPasswordFeature.initiateRecovery(context) },
            onCancelRecovery = {
                CommitmentPasswordFeature.cancelRecovery(context)
                recovering = false
            },
            onComplete = {
                if (CommitmentPasswordFeature.completeRecovery(context)) {
                    // After recovery the feature is deactivated but still marked as having a
                    // password, so the gate falls back to the unrestricted branch.
                    CommitmentPasswordFeature.updateActivationState(newIsActivated = false, newIsPasswordSet = true)
                    onDismiss()
                }
            },
            onDismiss = { recovering = false }
        )
        // Returning here keeps the passphrase dialog and the recovery dialog from showing
        // together. The entered passphrase stays remembered if recovery is cancelled.
        return
    }

    PassphraseDialog(
        title = stringResource(R.string.feature_commitmentPassword_unlock),
        description = stringResource(R.string.feature_commitmentPassword_unlock_description),
        confirmLabel = stringResource(R.string.feature_commitmentPassword_verify),
        passphrase = passphrase,
        onPassphraseChange = {
            passphrase = it
            wrongPassphrase = false
        },
        wrongPassphrase = wrongPassphrase,
        onConfirm = {
            verifying = true
            coroutineScope.launch {
                // Verification runs on Dispatchers.Default so the main thread is not blocked while
                // the passphrase is checked.
                val valid = withContext(Dispatchers.Default) {
                    CommitmentPasswordFeature.verifyPassword(context, passphrase)
                }
                // Reset before branching so the confirm button is usable again on both success and
                // failure.
                verifying = false
                if (valid) {
                    // The session is unlocked before the dialog is dismissed, so the lock state is
                    // already updated when the dialog goes away.
                    CommitmentPasswordFeature.unlockSession()
                    onDismiss()
                } else {
                    // Stays set until the next edit of the passphrase, which clears it again.
                    wrongPassphrase = true
                }
            }
        },
        onDismiss = onDismiss,
        verifying = verifying,
        thirdButton = { ForgotPassphraseButton(onRecovery = { recovering = true }) }
    )
}
