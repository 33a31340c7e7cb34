package com.dorvorix.digitaldetox.ui.screens.feature.commitment_password

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.feature_types.LockableFeature
import com.dorvorix.digitaldetox.features.CommitmentPasswordFeature
import com.dorvorix.digitaldetox.features.FeaturesProvider
import com.dorvorix.digitaldetox.rules.RuleGroups
import dagger.hilt.android.lifecycle.HiltViewModel
import java.security.SecureRandom
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Whether a password is set, and whether it currently locks the settings it covers. */
enum class CommitmentPasswordState { NOT_SET, SET_AND_UNLOCKED, SET_AND_LOCKED }

/** The dialog the commitment password section shows. */
enum class CommitmentPasswordDialog { NONE, WALKTHROUGH, GENERATED_PASSWORD, RECOVERY, RECOVERY_DAYS, UNLOCK_TO_DISABLE }

/** A feature, or all rule groups, that the password can lock. */
data class LockableItem(val id: String, val name: String, val subtitle: String?)

/** The settings of [CommitmentPasswordFeature]: what it locks, setting the password, recovery. */
@HiltViewModel
class CommitmentPasswordViewModel @Inject constructor(
    application: Application,
) : AndroidViewModel(application) {
    private val context get() = getApplication<Application>()
    private val feature = CommitmentPasswordFeature

    private val _currentState = MutableStateFlow(readState())
    val currentState: StateFlow<CommitmentPasswordState> = _currentState.asStateFlow()

    private val _showDialog = MutableStateFlow(CommitmentPasswordDialog.NONE)
    val showDialog: StateFlow<CommitmentPasswordDialog> = _showDialog.asStateFlow()

    private val _recoveryDays = MutableStateFlow(feature.recoveryDays)
    val recoveryDays: StateFlow<Int> = _recoveryDays.asStateFlow()

    /** The lockable features, then the rule groups as one entry. */
    val lockableFeatures: StateFlow<List<LockableItem>> = MutableStateFlow(
        FeaturesProvider.featureList.filter { it is LockableFeature }.map {
            LockableItem(it.id, context.getString(it.texts.title), context.getString(it.texts.subtitle))
        } + LockableItem(RuleGroups.LOCK_ID, context.getString(R.string.ruleGroups_title), null)
    ).asStateFlow()

    private val _selectedFeatureIds = MutableStateFlow(feature.lockedFeatureIds)
    val selectedFeatureIds: StateFlow<Set<String>> = _selectedFeatureIds.asStateFlow()

    private val _generatedPassword = MutableStateFlow("")
    val generatedPassword: StateFlow<String> = _generatedPassword.asStateFlow()

    private val _passwordInput = MutableStateFlow("")
    val passwordInput: StateFlow<String> = _passwordInput.asStateFlow()

    private val _wrongPassphrase = MutableStateFlow(false)
    val wrongPassphrase: StateFlow<Boolean> = _wrongPassphrase.asStateFlow()

    /** How long the running recovery still takes, re-read every second while shown. */
    private val recoveryRemaining: StateFlow<Long?> = flow {
        while (true) {
            emit(feature.recoveryRemainingMs())
            delay(1_000)
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), feature.recoveryRemainingMs())

    private val recoveryInProgress = recoveryRemaining.map { it != null && it > 0L }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), false)
    private val recoveryReady = recoveryRemaining.map { it == 0L }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), false)
    private val remainingRecoveryTime = recoveryRemaining.map { it ?: 0L }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), 0L)

    fun isRecoveryInProgress(): StateFlow<Boolean> = recoveryInProgress

    fun isRecoveryReady(): StateFlow<Boolean> = recoveryReady

    fun getRemainingRecoveryTime(): StateFlow<Long> = remainingRecoveryTime

    private fun readState() = when {
        !feature.isActivated || !feature.isPasswordSet(context) -> CommitmentPasswordState.NOT_SET
        feature.isSessionUnlocked() -> CommitmentPasswordState.SET_AND_UNLOCKED
        else -> CommitmentPasswordState.SET_AND_LOCKED
    }

    /** Re-reads what the feature holds, which other screens may have changed. */
    fun updateState() {
        _currentState.value = readState()
        _recoveryDays.value = feature.recoveryDays
        _selectedFeatureIds.value = feature.lockedFeatureIds
    }

    fun dismissDialog() {
        _showDialog.value = CommitmentPasswordDialog.NONE
        _passwordInput.value = ""
        _wrongPassphrase.value = false
    }

    /** The feature's switch: on walks through setting a password, off asks for it first. */
    fun onActivationToggled(activate: Boolean) {
        _showDialog.value = if (activate) CommitmentPasswordDialog.WALKTHROUGH else CommitmentPasswordDialog.UNLOCK_TO_DISABLE
    }

    fun showRecoveryDialog() {
        _showDialog.value = CommitmentPasswordDialog.RECOVERY
    }

    fun showRecoveryDaysDialog() {
        _showDialog.value = CommitmentPasswordDialog.RECOVERY_DAYS
    }

    //region Locked features

    private fun setSelected(ids: Set<String>) {
        feature.lockedFeatureIds = ids
        _selectedFeatureIds.value = ids
    }

    fun toggleFeatureSelection(id: String) {
        val selected = _selectedFeatureIds.value
        setSelected(if (id in selected) selected - id else selected + id)
    }

    fun selectAllFeatures() = setSelected(lockableFeatures.value.mapTo(mutableSetOf()) { it.id })

    fun deselectAllFeatures() = setSelected(emptySet())

    //endregion

    //region Setting the password

    /** Makes a random password and shows it; locking starts once it is saved. */
    fun confirmWalkthrough(onStartLocking: () -> Unit) {
        val random = SecureRandom()
        _generatedPassword.value = (1..PASSWORD_GROUPS).joinToString("-") {
            (1..PASSWORD_GROUP_LENGTH).map { PASSWORD_CHARS[random.nextInt(PASSWORD_CHARS.length)] }.joinToString("")
        }
        _showDialog.value = CommitmentPasswordDialog.GENERATED_PASSWORD
        onStartLocking()
    }

    /** Sets the shown password and switches the lock on. */
    fun finishSetting(onDone: () -> Unit) {
        feature.setPassword(_generatedPassword.value)
        feature.updateActivationState(newIsActivated = true, newIsPasswordSet = true)
        _generatedPassword.value = ""
        dismissDialog()
        updateState()
        onDone()
    }

    //endregion

    //region Switching off with the password

    fun onPasswordInputChanged(text: String) {
        _passwordInput.value = text
        _wrongPassphrase.value = false
    }

    /** Switches the lock off and forgets the password, if the entered one is right. */
    fun verifyAndDisable(onDone: () -> Unit) {
        val input = _passwordInput.value
        viewModelScope.launch {
            // Checking is slow on purpose.
            val right = withContext(Dispatchers.Default) { feature.verifyPassword(context, input) }
            if (!right) {
                _wrongPassphrase.value = true
                return@launch
            }
            feature.updateActivationState(newIsActivated = false, newIsPasswordSet = false)
            dismissDialog()
            updateState()
            onDone()
        }
    }

    //endregion

    //region Recovery

    fun initiateRecovery() = feature.initiateRecovery(context)

    fun cancelRecovery() = feature.cancelRecovery(context)

    /** Once the recovery time is up, switches the lock off and forgets the password. */
    fun completeRecovery() {
        if (!feature.completeRecovery(context)) return
        feature.updateActivationState(newIsActivated = false, newIsPasswordSet = false)
        dismissDialog()
        updateState()
    }

    fun selectableRecoveryDays(): List<Int> = RECOVERY_DAY_CHOICES

    /** While the password locks, the recovery can only get longer. */
    fun changeRecoveryDays(days: Int) {
        if (_currentState.value != CommitmentPasswordState.SET_AND_LOCKED || days >= feature.recoveryDays) {
            feature.recoveryDays = days
            _recoveryDays.value = days
        }
        dismissDialog()
    }

    //endregion

    private companion object {
        val RECOVERY_DAY_CHOICES = listOf(1, 2, 3, 5, 7, 14, 30)
        const val PASSWORD_GROUPS = 4
        const val PASSWORD_GROUP_LENGTH = 4
        /** Letters and digits that cannot be mistaken for one another. */
        const val PASSWORD_CHARS = "abcdefghjkmnpqrstuvwxyz23456789"
    }
}
