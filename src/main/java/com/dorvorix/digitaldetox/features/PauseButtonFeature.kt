package com.dorvorix.digitaldetox.features

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.compose.runtime.Composable
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.dorvorix.digitaldetox.DetoxDroidApplication
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.data.DataStoreProperty
import com.dorvorix.digitaldetox.feature_types.Feature
import com.dorvorix.digitaldetox.feature_types.FeatureTexts
import com.dorvorix.digitaldetox.feature_types.LockableFeature
import com.dorvorix.digitaldetox.feature_types.PausableFeature
import com.dorvorix.digitaldetox.rules.Rules
import com.dorvorix.digitaldetox.system_integration.DetoxDroidAccessibilityService
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Pauses every running pausable feature, except those the user exempts, for [pauseDurationMs],
 * and no sooner than [minimumTimeBetweenMs] after the last pause. No pause while the emergency
 * brake runs.
 */
object PauseButtonFeature : Feature(), LockableFeature {

    override val texts = FeatureTexts(R.string.feature_pause, R.string.feature_pause_subtitle, R.string.feature_pause_description)
    override val iconRes = R.drawable.ic_pause
    override val settingsContent: @Composable () -> Unit = { PauseButtonSettingsContent() }

    var pauseDurationMs by DataStoreProperty(longPreferencesKey("${id}_pauseDuration"), TimeUnit.MINUTES.toMillis(5))
    var minimumTimeBetweenMs by DataStoreProperty(longPreferencesKey("${id}_minimumTimeBetween"), TimeUnit.MINUTES.toMillis(30))

    /** The features a pause leaves running. */
    var pauseExemptFeatureIds by DataStoreProperty(stringSetPreferencesKey("${id}_exemptFeatures"), emptySet<String>())

    /** Elapsed realtime the running pause ends at, or 0. */
    @Volatile
    private var pausedUntil = 0L

    /** Elapsed realtime the last pause began at, or null before the first. */
    private var lastPausedAt: Long? = null

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val resumeRunnable = Runnable { resume() }

    val isPausing: Boolean
        get() = pausedUntil != 0L && SystemClock.elapsedRealtime() < pausedUntil

    /** Whether the running pause holds [feature]. */
    fun isFeaturePaused(feature: Feature): Boolean = isPausing && holds(feature)

    /** Whether a pause holds [feature] at all. */
    private fun holds(feature: Feature) = feature is PausableFeature && feature.id !in pauseExemptFeatureIds

    /** Whether a pause could start now. */
    fun canPause(): Boolean = isActivated && !isPausing && !EmergencyBrakeFeature.isBraking &&
        lastPausedAt.let { it == null || SystemClock.elapsedRealtime() - it >= minimumTimeBetweenMs }

    /** Starts a pause; returns whether one started. */
    fun pause(context: Context): Boolean {
        if (!canPause()) return false
        val now = SystemClock.elapsedRealtime()
        lastPausedAt = now
        pausedUntil = now + pauseDurationMs
        Timber.i("Paused for ${pauseDurationMs / 1000}s")
        FeaturesProvider.getActiveFeatures().filter(::isFeaturePaused).forEach {
            runCatching { it.onPause(context) }.onFailure { e -> Timber.w(e, "Could not pause ${it.id}") }
        }
        Rules.onPauseChanged()
        DetoxDroidAccessibilityService.instance?.updateForegroundNotification()
        mainHandler.removeCallbacks(resumeRunnable)
        mainHandler.postDelayed(resumeRunnable, pauseDurationMs)
        return true
    }

    /** Ends the running pause early or on time, and starts the paused features again. */
    fun resume() {
        if (pausedUntil == 0L) return
        val paused = FeaturesProvider.getActiveFeatures().filter(::holds)
        pausedUntil = 0L
        mainHandler.removeCallbacks(resumeRunnable)
        Timber.i("Pause ended")
        val context = DetoxDroidApplication.appContext
        paused.forEach { runCatching { it.onStart(context) }.onFailure { e -> Timber.w(e, "Could not resume ${it.id}") } }
        Rules.onPauseChanged()
        DetoxDroidAccessibilityService.instance?.updateForegroundNotification()
    }
}
