package com.dorvorix.digitaldetox.features

import android.content.ComponentName
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.service.quicksettings.TileService
import androidx.compose.runtime.Composable
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import com.dorvorix.digitaldetox.DetoxDroidApplication
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.data.DataStoreProperty
import com.dorvorix.digitaldetox.feature_types.BrakeAwareFeature
import com.dorvorix.digitaldetox.feature_types.Feature
import com.dorvorix.digitaldetox.feature_types.FeatureTexts
import com.dorvorix.digitaldetox.feature_types.LockableFeature
import com.dorvorix.digitaldetox.feature_types.OnAppOpenedSubscriptionFeature
import com.dorvorix.digitaldetox.feature_types.PausableFeature
import com.dorvorix.digitaldetox.feature_types.SupportsAppExceptionsFeature
import com.dorvorix.digitaldetox.rules.BrakeMode
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.rules.Rules
import com.dorvorix.digitaldetox.system_integration.DetoxDroidAccessibilityService
import com.dorvorix.digitaldetox.system_integration.DetoxDroidState
import com.dorvorix.digitaldetox.system_integration.EmergencyBrakeTileService
import com.dorvorix.digitaldetox.system_integration.ScreenTimeSurfaces
import com.dorvorix.digitaldetox.util.AccessibilityEventUtil
import com.dorvorix.digitaldetox.util.RecentEvents
import com.dorvorix.digitaldetox.util.TrustedClock
import com.dorvorix.digitaldetox.websites.WebPage
import com.dorvorix.digitaldetox.websites.Websites
import com.dorvorix.digitaldetox.workers.ServiceReliabilityScheduler
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import timber.log.Timber

val emergencyBrakeFeatureId: String = Feature.createId(EmergencyBrakeFeature::class.java)

/**
 * The emergency brake: a shared pause for every pausable feature, running for a duration
 * chosen when pulling it and counted on the [TrustedClock]. Once the time runs out it
 * releases itself.
 *
 * The optional "[autoPull]" pulls it automatically after repeated doom-scrolling breaks.
 */
object EmergencyBrakeFeature : Feature(), LockableFeature,
    SupportsAppExceptionsFeature by SupportsAppExceptionsFeature.Impl(emergencyBrakeFeatureId) {

    override val texts =
        FeatureTexts(R.string.feature_brake, R.string.feature_brake_subtitle, R.string.feature_brake_description)
    override val iconRes = R.drawable.ic_brake
    override val settingsContent: @Composable () -> Unit = { EmergencyBrakeSettingsContent() }

    /** How long after a "Done" it takes for the brake to actually be released. */
    val endWaitMs = TimeUnit.MINUTES.toMillis(10)

    /** The window in which a manually pulled brake can be undone. */
    val UndoWindowMs = TimeUnit.SECONDS.toMillis(30)

    /** The pause durations offered when pulling the brake. */
    val durationsInMinutes = listOf(30, 60, 120, 240, 480)

    /** The configured options. */
    var lastDuration by DataStoreProperty(
        longPreferencesKey("${id}_lastDuration"),
        TimeUnit.MINUTES.toMillis(30)
    )
    var autoPull by DataStoreProperty(booleanPreferencesKey("${id}_autoPull"), false)
    var autoPullBreaks by DataStoreProperty(intPreferencesKey("${id}_autoPullBreaks"), 3)
    var autoPullWindow by DataStoreProperty(longPreferencesKey("${id}_autoPullWindow"), TimeUnit.MINUTES.toMillis(30))
    var autoPullDuration by DataStoreProperty(
        longPreferencesKey("${id}_autoPullDuration"),
        TimeUnit.MINUTES.toMillis(30)
    )
    /** Whether opening another app while the brake runs grays it out (see [graysOther]). */
    var graysOthers by DataStoreProperty(booleanPreferencesKey("${id}_graysOthers"), true)

    /** [TrustedClock] time the brake runs until. 0 = not pulled. */
    private var brakeUntil by DataStoreProperty(longPreferencesKey("${id}_until"), 0L)

    /** When the brake was pulled ([TrustedClock]). The undo window is measured from here. */
    private var pulledAt by DataStoreProperty(longPreferencesKey("${id}_pulledAt"), 0L)

    /** When the end of the running brake was requested ([TrustedClock]), or 0. */
    private var endRequestedAt by DataStoreProperty(longPreferencesKey("${id}_endRequestedAt"), 0L)

    /** Whether the current brake was pulled by the automation, which can't be undone. */
    private var pulledAutomatically by DataStoreProperty(
        booleanPreferencesKey("${id}_pulledAutomatically"),
        false
    )

    //region Run state

    /** The preference keys holding the run state. */
    val runningStateKeys = setOf("${id}_until", "${id}_pulledAt", "${id}_endRequestedAt", "${id}_pulledAutomatically")

    /** Bumped whenever the run state changes. */
    private val _stateToken = MutableStateFlow(0L)
    val stateToken: StateFlow<Long> = _stateToken.asStateFlow()

    private val recentBreaks = RecentEvents()

    /** Runs the settle and undo-expiry callbacks. */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** The effective end, taking a pending end request into account. */
    private fun endsAt(): Long = when {
        brakeUntil == 0L -> 0L
        // A pending "Done" ends the brake endWaitMs after the request, unless its own time runs
        // out first. With 60 min left and "Done" pressed now, it ends in 10 min. With 4 min left,
        // it ends in 4 min.
        endRequestedAt > 0L -> min(brakeUntil, endRequestedAt + endWaitMs)
        else -> brakeUntil
    }

    //endregion

    //region State

    /** Whether the brake is currently running. */
    val isBraking: Boolean
        get() = brakeUntil != 0L && TrustedClock.now() < endsAt()

    /** Whether the running brake covers [feature]. */
    fun covers(feature: Feature): Boolean {
        // Only pausable features can be covered. Other features run on regardless of the brake.
        if (feature !is PausableFeature) return false
        return isBraking
    }

    /**
     * Like [covers], but an explicit "as usual" brake mode for [subject] keeps it out of
     * the brake.
     */
    fun covers(feature: Feature, subject: String): Boolean =
        covers(feature) && Rules.brakeMode(subject) != BrakeMode.AS_USUAL

    /**
     * Whether [app] (or, for a browser, the website [page] shown in it) should be grayed
     * out while the brake runs.
     */
    fun graysOther(app: String, page: WebPage? = null): Boolean {
        if (!isBraking || !graysOthers) return false
        // For a browser with a known page, the website entry decides. Otherwise the app itself
        // decides.
        return appliesTo(page?.let { Websites.foregroundEntry(this, it) } ?: app)
    }

    /**
     * Whether [featureId]'s settings are locked by the running brake: rule groups and
     * lockable features are, the commitment password feature is not.
     */
    fun locksSettings(featureId: String): Boolean {
        if (!isBraking) return false
        // The commitment password feature stays editable even while the brake locks the other
        // settings.
        if (featureId == commitmentPasswordFeatureId) return false
        return featureId == RuleGroups.LOCK_ID ||
            RuleGroups.isGroupId(featureId) ||
            FeaturesProvider.getFeatureById(featureId) is LockableFeature
    }

    /** Whether the running brake is already winding down. */
    val isEndRequested: Boolean
        get() = isBraking && endRequestedAt > 0L

    /** Whether a manually pulled brake is still inside the undo window. */
    fun canUndo(): Boolean =
        isBraking && !pulledAutomatically && TrustedClock.now() - pulledAt < UndoWindowMs

    /** How long is left on the brake, in ms. */
    fun remainingMs(): Long = if (isBraking) (endsAt() - TrustedClock.now()).coerceAtLeast(0L) else 0L

    /** When the brake ends, on the wall clock. */
    fun endsAtWallClock(): Long = if (isBraking) System.currentTimeMillis() + remainingMs() else 0L

    /** [endsAtWallClock] as the local time it falls due at — "until 14:35". */
    fun endsAtText(): String = Instant.ofEpochMilli(endsAtWallClock())
        .atZone(ZoneId.systemDefault())
        .toLocalTime()
        .format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT))

    //endregion

    //region Transitions

    /**
     * Pulls the brake for [durationMs]. While it's running, a manual pull instead moves the
     * end out to [durationMs] from now (if that's later) and withdraws a pending end
     * request; an automatic pull leaves a running brake alone. Returns whether the brake
     * actually changed.
     */
    fun pull(context: Context, durationMs: Long = lastDuration, automatic: Boolean = false): Boolean {
        // Zero or negative durations are rejected, so a pulled brake always ends after the moment
        // it was pulled.
        if (!isActivated || durationMs <= 0L) return false
        val now = TrustedClock.now()
        val until = now + durationMs
        if (isBraking) {
            // The automation never changes a brake that's already running.
            if (automatic || (until <= brakeUntil && endRequestedAt == 0L)) return false
            // A manual pull never shortens a running brake. With 90 min left, pulling for 30 min
            // only withdraws a pending end request and keeps the 90 min.
            brakeUntil = maxOf(brakeUntil, until)
            endRequestedAt = 0L
            lastDuration = durationMs
            refresh(context)
            return true
        }
        // Captured before the run state changes, so that apply can tell which features became
        // active only because of the brake.
        val activeBefore = FeaturesProvider.getActiveFeatures()
        brakeUntil = until
        pulledAt = now
        endRequestedAt = 0L
        pulledAutomatically = automatic
        // Only manual pulls remember their duration as the default for the next pull.
        if (!automatic) lastDuration = durationMs
        Timber.i("Brake pulled for ${durationMs / 1000}s (automatic=$automatic)")
        apply(context, activeBefore)
        return true
    }

    /**
     * Adds [byMs] to a running brake. Like a manual pull, it withdraws a pending end
     * request.
     */
    fun extend(context: Context, byMs: Long): Boolean {
        if (!isBraking || byMs <= 0L) return false
        // Built on the effective end, not brakeUntil. With 50 min left and "Done" pressed 2 min
        // ago, the end is now+8 min, so extending by 30 min ends it in 38 min, with the request
        // cleared.
        brakeUntil = endsAt() + byMs
        endRequestedAt = 0L
        Timber.i("Brake extended by ${byMs / 1000}s")
        refresh(context)
        return true
    }

    /** Takes a manual pull back within the undo window, as if it never happened. */
    fun undo(context: Context): Boolean {
        if (!canUndo()) return false
        release(context)
        return true
    }

    /**
     * Asks the running brake to end. It keeps counting down and ends once [endWaitMs] have
     * gone by, or earlier if its own time runs out first.
     */
    fun requestEnd(context: Context) {
        if (!isBraking || endRequestedAt > 0L) return
        endRequestedAt = TrustedClock.now()
        refresh(context)
    }

    /** Takes a "Done" back before the brake ends, returning it to its full duration. */
    fun withdrawEndRequest(context: Context) {
        if (!isEndRequested) return
        endRequestedAt = 0L
        refresh(context)
    }

    /**
     * A doom-scroll just ended a break. Pulls the brake when the automation is on and the breaks
     * within [autoPullWindow] reach [autoPullBreaks], for [autoPullDuration].
     */
    fun onDoomScrollingBreak(context: Context): Boolean {
        // Breaks during a running brake are not recorded, and clearRunningState empties the
        // record, so counting starts fresh after each brake.
        if (!isActivated || !autoPull || isBraking) return false
        // Counted on elapsed realtime, independent of the TrustedClock that times the brake.
        val breaks = recentBreaks.record(SystemClock.elapsedRealtime(), autoPullWindow)
        if (breaks < autoPullBreaks) return false
        return pull(context, autoPullDuration, automatic = true)
    }

    //endregion

    //region Lifecycle

    /**
     * Reconciles the stored brake. A running brake carries on and is scheduled to end
     * itself; one that already ran out just has its run state cleared.
     */
    fun restore(context: Context) {
        if (brakeUntil == 0L) return
        // An expired brake found on restore only has its state cleared. Features are not
        // re-applied here.
        if (isBraking) scheduleEnd(context) else clearRunningState()
    }

    /**
     * Releases a brake whose time ran out. With no brake there, or one still running, it
     * does nothing. Returns whether the brake was released.
     */
    fun settle(context: Context): Boolean {
        // The settle callback and other callers may both try to release the same expired brake.
        // The check inside the lock lets only one of them release it.
        synchronized(this) {
            if (brakeUntil == 0L || isBraking) return false
            release(context)
            return true
        }
    }

    /** Carries a running brake to the features again. */
    fun reapply(context: Context) {
        if (!isBraking) return
        val service = DetoxDroidAccessibilityService.instance ?: return
        carryToFeatures(context, service)
    }

    /** Ends the brake and re-applies the features. */
    private fun release(context: Context) {
        Timber.i("Brake released")
        val activeBefore = FeaturesProvider.getActiveFeatures()
        clearRunningState()
        apply(context, activeBefore)
    }

    /** Drops the running state. */
    private fun clearRunningState() {
        brakeUntil = 0L
        pulledAt = 0L
        endRequestedAt = 0L
        pulledAutomatically = false
        // Resets the auto-pull count, so a released brake is not pulled again by the breaks that
        // caused it.
        recentBreaks.clear()
    }

    /**
     * Announces the change and, while the accessibility service runs, resumes a pause in
     * progress (starting the pause-exempt features that became active) or applies due
     * schedule transitions, then carries the brake to the features.
     */
    private fun apply(context: Context, activeBefore: Set<Feature>) {
        refresh(context)
        val service = DetoxDroidAccessibilityService.instance ?: return
        if (PauseButtonFeature.isPausing) {
            // The active set is reloaded before resuming, so the resume works with features that
            // match the new brake state.
            FeaturesProvider.reloadActiveFeatures()
            PauseButtonFeature.resume()
            FeaturesProvider.getActiveFeatures()
                .filter { !activeBefore.contains(it) && PauseButtonFeature.pauseExemptFeatureIds.contains(it.id) }
                .forEach { it.onStart(context) }
        } else {
            FeaturesProvider.applyScheduleTransitions()
        }
        carryToFeatures(context, service)
    }

    /**
     * Carries the brake to every active pausable feature: a [BrakeAwareFeature] is told
     * via [onBrakeChanged][BrakeAwareFeature.onBrakeChanged], and the app currently in the
     * foreground is replayed as opened, so the change shows without waiting for the next
     * accessibility event.
     */
    private fun carryToFeatures(context: Context, service: DetoxDroidAccessibilityService) {
        // Nothing is carried to the features unless the service reports itself active.
        if (DetoxDroidAccessibilityService.updateState() != DetoxDroidState.Active) return
        Rules.refreshForeground()
        FeaturesProvider.getActiveFeatures()
            .filter { it is PausableFeature }
            .forEach { feature ->
                runCatching {
                    if (feature is BrakeAwareFeature) feature.onBrakeChanged(context)
                    val app = service.foregroundFor(feature)
                    // Skipped when the service knows no foreground app for this feature.
                    if (app.isNotEmpty() && feature is OnAppOpenedSubscriptionFeature) {
                        // A synthetic event stands in for a real accessibility event, so the
                        // current app is re-evaluated right away.
                        feature.onAppOpened(context, app, AccessibilityEventUtil.createEvent())
                    }
                }.onFailure { Timber.w(it, "Could not carry the brake to ${feature.id}") }
            }
    }

    /**
     * Announces a change of the run state: bumps [stateToken], rearms the settle and
     * undo-expiry callbacks, updates the foreground notification, the screen-time surfaces
     * and the quick-settings tile.
     */
    private fun refresh(context: Context) {
        _stateToken.update { it + 1 }
        scheduleEnd(context)
        DetoxDroidAccessibilityService.instance?.updateForegroundNotification()
        ScreenTimeSurfaces.invalidate(context)
        // Asks the quick-settings tile to refresh itself.
        runCatching {
            TileService.requestListeningState(
                context,
                ComponentName(context, EmergencyBrakeTileService::class.java)
            )
        }
    }

    /**
     * Arms the settle callback and, for a manual pull, the undo-expiry callback, and
     * schedules the next boundary wake-up.
     */
    private fun scheduleEnd(context: Context) {
        // Earlier callbacks are removed first, so repeated refreshes never stack up several settle
        // or undo callbacks.
        mainHandler.removeCallbacks(settleRunnable)
        mainHandler.removeCallbacks(undoExpiredRunnable)
        if (isBraking) {
            // The 250 ms margin makes sure the end has passed when the callback runs. Otherwise
            // settle would still see the brake running, return false, and nothing would arm the
            // callback again.
            mainHandler.postDelayed(settleRunnable, remainingMs() + 250)
            if (canUndo()) {
                // Fires just after the undo window closes. For a pull made 10 s ago, that is in 30
                // − 10 s + 250 ms = 20.25 s.
                mainHandler.postDelayed(undoExpiredRunnable, UndoWindowMs - (TrustedClock.now() - pulledAt) + 250)
            }
        }
        // A failure to schedule the boundary wake-up is only logged. The in-process callbacks
        // above stay armed.
        runCatching { ServiceReliabilityScheduler.scheduleNextScheduleBoundary(context) }
            .onFailure { Timber.w(it, "Could not schedule the end of the brake") }
    }

    private val settleRunnable = Runnable {
        runCatching { settle(DetoxDroidApplication.appContext) }
            .onFailure { Timber.w(it, "Could not release the brake") }
    }

    private val undoExpiredRunnable = Runnable {
        // The bump lets observers see that the undo window has passed.
        _stateToken.update { it + 1 }
        DetoxDroidAccessibilityService.instance?.updateForegroundNotification()
    }

    //endregion
}
