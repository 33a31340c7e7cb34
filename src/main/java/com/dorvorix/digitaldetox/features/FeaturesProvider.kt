package com.dorvorix.digitaldetox.features

import com.dorvorix.digitaldetox.DetoxDroidApplication
import com.dorvorix.digitaldetox.feature_types.Feature
import com.dorvorix.digitaldetox.feature_types.SupportsScheduleFeature
import com.dorvorix.digitaldetox.rules.Rules
import com.dorvorix.digitaldetox.rules.Step
import com.dorvorix.digitaldetox.system_integration.DetoxDroidAccessibilityService
import com.dorvorix.digitaldetox.system_integration.DetoxDroidState
import com.dorvorix.digitaldetox.util.RulesClock
import timber.log.Timber

/** What the rules resolved [packageName] to while it is in front: a website entry or the app. */
internal fun foregroundSubject(packageName: String): String =
    Rules.getForeground()?.takeIf { it.app == packageName }?.subject ?: packageName

/**
 * All features, and which of them run: the features of the steps while an enabled group uses
 * them (or the emergency brake does), every other feature while it is switched on and inside its
 * schedule. Features start and stop only while the accessibility service is active.
 */
object FeaturesProvider {
    /** Every feature, in the order they are shown. */
    val featureList: List<Feature> by lazy {
        listOf(
            DisableAppsFeature,
            GrayscaleAppsFeature,
            BreakDoomScrollingFeature,
            DoNotDisturbFeature,
            PauseButtonFeature,
            EmergencyBrakeFeature,
            CommitmentPasswordFeature,
        )
    }

    /** Replaced as a whole, never changed in place. */
    @Volatile
    private var active: Set<Feature>? = null

    fun getFeatureById(id: String): Feature? = featureList.find { it.id == id }

    /** The running features: a set of its own, which later changes do not touch. */
    fun getActiveFeatures(): Set<Feature> = active ?: reload()

    fun reloadActiveFeatures() {
        reload()
    }

    @Synchronized
    private fun reload(): Set<Feature> {
        val now = RulesClock.now()
        val steps = Step.entries.map { it.feature }
        return featureList.filterTo(linkedSetOf()) { feature ->
            when {
                feature in steps -> Rules.usesFeature(feature)
                feature is SupportsScheduleFeature -> feature.isActivated && feature.isScheduled(now)
                else -> feature.isActivated
            }
        }.also { active = it }
    }

    /** [feature] was switched on or off, or its schedule changed: it starts or stops. */
    fun startOrStopFeature(feature: Feature) {
        val wasActive = feature in getActiveFeatures()
        val isActive = feature in reload()
        if (wasActive != isActive) startOrPause(listOf(feature), isActive)
    }

    /**
     * Starts and stops the features whose schedule began or ended, and lets the rules apply
     * theirs. Returns whether anything changed.
     */
    fun applyScheduleTransitions(): Boolean {
        val before = getActiveFeatures()
        val after = reload()
        startOrPause(before - after, false)
        startOrPause(after - before, true)
        return Rules.applyScheduleTransitions() || before != after
    }

    private fun startOrPause(features: Collection<Feature>, start: Boolean) {
        if (features.isEmpty() || DetoxDroidAccessibilityService.updateState() != DetoxDroidState.Active) return
        val context = DetoxDroidApplication.appContext
        features.filterNot { start && PauseButtonFeature.isFeaturePaused(it) }.forEach { feature ->
            runCatching { if (start) feature.onStart(context) else feature.onPause(context) }
                .onFailure { Timber.w(it, "Could not %s %s", if (start) "start" else "stop", feature.id) }
        }
    }

    /** Whether the settings of [id], a feature or rule group, are locked by the brake or the password. */
    fun areSettingsLocked(id: String): Boolean =
        EmergencyBrakeFeature.locksSettings(id) || CommitmentPasswordFeature.isFeatureLocked(id)
}
