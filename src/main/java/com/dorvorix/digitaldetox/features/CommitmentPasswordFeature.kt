package com.dorvorix.digitaldetox.features

import android.content.Context
import android.util.Base64
import androidx.compose.runtime.Composable
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.data.DataStoreProperty
import com.dorvorix.digitaldetox.feature_types.Feature
import com.dorvorix.digitaldetox.feature_types.FeatureTexts
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.util.TrustedClock
import com.dorvorix.digitaldetox.workers.PasswordRecoveryWorker
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import timber.log.Timber

val commitmentPasswordFeatureId: String = Feature.createId(CommitmentPasswordFeature::class.java)

/**
 * Locks the settings of the chosen features and rule groups behind a passphrase. Entering it
 * unlocks them until the session is locked again. Without the passphrase, a recovery lifts the
 * lock after [recoveryDurationMs]. Wrong tries make the next ones wait, longer each time.
 *
 * Everything it keeps is local to the device: a backup never carries it.
 */
object CommitmentPasswordFeature : Feature() {

    override val texts = FeatureTexts(
        R.string.feature_commitmentPassword,
        R.string.feature_commitmentPassword_subtitle,
        R.string.feature_commitmentPassword_description
    )
    override val iconRes = R.drawable.ic_lock
    override val settingsContent: @Composable () -> Unit = { CommitmentPasswordSettingsContent() }

    /** How many days a recovery takes. */
    var recoveryDays by DataStoreProperty(intPreferencesKey("${id}_recoveryDays"), 3)

    /** How long a recovery takes. */
    val recoveryDurationMs: Long
        get() = TimeUnit.DAYS.toMillis(recoveryDays.toLong())

    private const val ITERATIONS = 20_000
    private const val FREE_TRIES = 5
    private const val FIRST_WAIT_MS = 30_000L

    private var passwordHash by DataStoreProperty(stringPreferencesKey("${id}_passwordHash"), "")
    private var salt by DataStoreProperty(stringPreferencesKey("${id}_salt"), "")
    private var failedTries by DataStoreProperty(intPreferencesKey("${id}_failedTries"), 0)
    private var triesBlockedUntil by DataStoreProperty(longPreferencesKey("${id}_triesBlockedUntil"), 0L)
    private var recoveryStartedAt by DataStoreProperty(longPreferencesKey("${id}_recoveryStartedAt"), 0L)
    private var lockedIds by DataStoreProperty(stringSetPreferencesKey("${id}_lockedFeatureIds"), emptySet<String>())

    /** Whether the passphrase was entered since the session was last locked. */
    @Volatile
    private var sessionUnlocked = false

    /** Bumped whenever the lock state changes. */
    private val _stateToken = MutableStateFlow(0L)
    val stateToken: StateFlow<Long> = _stateToken.asStateFlow()

    private fun changed() = _stateToken.update { it + 1 }

    override var isActivated: Boolean
        get() = super.isActivated
        set(value) {
            super.isActivated = value
            changed()
        }

    /** The ids of the features and rule groups the password locks; "RuleGroups" locks every group. */
    var lockedFeatureIds: Set<String>
        get() = lockedIds
        set(value) {
            lockedIds = value
            changed()
        }

    /** Drops a deleted feature or rule group from the locked ones. */
    fun forgetLockable(id: String) {
        if (id in lockedIds) lockedFeatureIds = lockedIds - id
    }

    fun isPasswordSet(context: Context): Boolean = passwordHash.isNotEmpty()

    /** Whether the password covers the settings of [featureId]. */
    fun isFeatureProtected(featureId: String): Boolean =
        featureId in lockedIds || (RuleGroups.isGroupId(featureId) && RuleGroups.LOCK_ID in lockedIds)

    /** Whether the settings of [featureId] cannot be changed right now. */
    fun isFeatureLocked(featureId: String): Boolean =
        isActivated && passwordHash.isNotEmpty() && isFeatureProtected(featureId) && !sessionUnlocked

    fun isSessionUnlocked(): Boolean = sessionUnlocked

    fun lockSession() {
        sessionUnlocked = false
        changed()
    }

    fun unlockSession() {
        sessionUnlocked = true
        changed()
    }

    /** Sets a new passphrase and locks the session. */
    fun setPassword(passphrase: String) {
        val newSalt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        salt = Base64.encodeToString(newSalt, Base64.NO_WRAP)
        passwordHash = hash(passphrase, newSalt)
        failedTries = 0
        triesBlockedUntil = 0L
        sessionUnlocked = false
        changed()
    }

    /**
     * Whether [passphrase] is the password. Slow on purpose, so call it off the main thread.
     * After [FREE_TRIES] wrong tries, every try fails for a while, twice as long each time.
     */
    fun verifyPassword(context: Context, passphrase: String): Boolean {
        if (passwordHash.isEmpty() || TrustedClock.now() < triesBlockedUntil) return false
        val right = MessageDigest.isEqual(
            hash(passphrase, Base64.decode(salt, Base64.NO_WRAP)).toByteArray(),
            passwordHash.toByteArray()
        )
        if (right) {
            failedTries = 0
        } else {
            val tries = failedTries + 1
            failedTries = tries
            if (tries >= FREE_TRIES) triesBlockedUntil = TrustedClock.now() + (FIRST_WAIT_MS shl (tries - FREE_TRIES).coerceAtMost(16))
            Timber.i("Wrong passphrase, %d tries", tries)
        }
        return right
    }

    private fun hash(passphrase: String, salt: ByteArray): String {
        val spec = PBEKeySpec(passphrase.toCharArray(), salt, ITERATIONS, 256)
        val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        return Base64.encodeToString(key, Base64.NO_WRAP)
    }

    //region Recovery

    fun initiateRecovery(context: Context) {
        if (recoveryStartedAt != 0L) return
        recoveryStartedAt = TrustedClock.now()
        Timber.i("Password recovery started")
        runCatching { PasswordRecoveryWorker.schedule(context, recoveryDurationMs) }
            .onFailure { Timber.w(it, "Could not schedule the end of the recovery") }
        changed()
    }

    fun cancelRecovery(context: Context) {
        recoveryStartedAt = 0L
        runCatching { PasswordRecoveryWorker.cancel(context) }
        changed()
    }

    /** How long the running recovery still takes, or null when none runs. */
    fun recoveryRemainingMs(): Long? = recoveryStartedAt.takeIf { it != 0L }
        ?.let { (it + recoveryDurationMs - TrustedClock.now()).coerceAtLeast(0L) }

    /** Ends a recovery whose time is up; returns whether it was. The caller then lifts the lock. */
    fun completeRecovery(context: Context): Boolean {
        if (recoveryRemainingMs() != 0L) return false
        recoveryStartedAt = 0L
        failedTries = 0
        triesBlockedUntil = 0L
        changed()
        return true
    }

    //endregion

    /** Switches the password on or off; without [newIsPasswordSet] the passphrase is forgotten. */
    fun updateActivationState(newIsActivated: Boolean, newIsPasswordSet: Boolean) {
        if (!newIsPasswordSet) passwordHash = ""
        if (newIsActivated) sessionUnlocked = false
        isActivated = newIsActivated
    }
}
