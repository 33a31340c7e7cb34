package com.dorvorix.digitaldetox.rules

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dorvorix.digitaldetox.DetoxDroidApplication
import com.dorvorix.digitaldetox.feature_types.Feature
import com.dorvorix.digitaldetox.feature_types.NeedsPermissionsFeature
import com.dorvorix.digitaldetox.features.DisableAppsFeature
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.features.FeaturesProvider
import com.dorvorix.digitaldetox.features.GrayscaleAppsFeature
import com.dorvorix.digitaldetox.features.PauseButtonFeature
import com.dorvorix.digitaldetox.system_integration.DetoxDroidAccessibilityService
import com.dorvorix.digitaldetox.system_integration.DetoxDroidState
import com.dorvorix.digitaldetox.system_integration.ScreenTimeSurfaces
import com.dorvorix.digitaldetox.util.RulesClock
import com.dorvorix.digitaldetox.websites.WebPage
import com.dorvorix.digitaldetox.websites.Websites
import com.dorvorix.digitaldetox.workers.ServiceReliabilityScheduler
import java.time.LocalDateTime
import timber.log.Timber

/**
 * The live answers about the user's rules: which groups cover what is in front, and what is to
 * be locked, grayed or broken up right now.
 *
 * The foreground is resolved once per window change and cached, so the checks in between act
 * on the same result.
 */
object Rules {

    class Coverage(val group: RuleGroup, val entry: String)

    /**
     * The rules in front of this moment.
     *
     * [subject] is the entry that is currently in front — the app, or the best matching entry
     * when a web page is open. [covering] are the active groups that cover it, [braked] the
     * groups the emergency brake acts for. [brakedAsOther] marks a brake that applies although
     * no braked group covers the subject.
     */
    class Foreground internal constructor(
        val app: String,
        val page: WebPage?,
        val subject: String,
        val covering: List<Coverage>,
        val braked: List<Coverage>,
        val brake: BrakeMode,
    ) {
        fun groups(): List<RuleGroup> = covering.map { it.group }
        /**
         * True for instance when graysOther grays a screen that no group matches.
         */
        val brakedAsOther: Boolean get() = brake != BrakeMode.AS_USUAL && braked.isEmpty()
    }

    /**
     * Read on first use rather than when the object is loaded.
     */
    private val ownPackage by lazy { DetoxDroidApplication.appContext.packageName }

    /**
     * Written and read from different threads without a lock, so each new Foreground is seen at
     * once.
     */
    @Volatile
    private var current: Foreground? = null

    /** What is in front at this moment, or null when nothing is. */
    fun getForeground(): Foreground? = current

    fun resolve(app: String, page: WebPage?, now: LocalDateTime = RulesClock.now()): Foreground {
        // Returns before any group is matched, so this app never counts toward a budget or the
        // brake.
        if (app == ownPackage) {
            // This app itself is never covered.
            return Foreground(app, page, app, emptyList(), emptyList(), BrakeMode.AS_USUAL)
        }

        val matching = RuleGroups.enabled().mapNotNull { group ->
            // A page is matched by its entry in the group; without one the app speaks for itself.
            val entry = page?.let { Websites.foregroundEntry(group, it) } ?: app
            if (group.appliesTo(entry)) Coverage(group, entry) else null
        }
        val covering = matching.filter { it.group.isActiveAt(now) }
        val braking = EmergencyBrakeFeature.isBraking
        // Braked groups come from all matching groups, so the brake acts for groups outside their
        // schedule, while covering keeps only the active ones.
        val braked = if (braking) matching.filter { it.group.brakeMode != BrakeMode.AS_USUAL }
                     else emptyList()
        val brake = when {
            !braking -> BrakeMode.AS_USUAL
            // Once any group matches, the greatest brake mode among them wins, even if that is
            // AS_USUAL, and graysOther is then not asked at all.
            matching.isNotEmpty() -> matching.maxOf { it.group.brakeMode }
            // Nothing covers it: the brake may still gray everything else.
            EmergencyBrakeFeature.graysOther(app, page) -> BrakeMode.GRAY
            else -> BrakeMode.AS_USUAL
        }
        // The subject falls back to the app when there is no page or no covering or braked entry
        // matches it best.
        val subject = page?.let { Websites.bestMatch((covering + braked).map { c -> c.entry }, it) }
            ?: app
        return Foreground(app, page, subject, covering, braked, brake)
    }

    /** Set it on the one place the accessibility service reports a change of window. */
    fun onForeground(app: String, page: WebPage?): Foreground {
        val foreground = resolve(app, page)
        current = foreground
        // Only groups whose budget still matters under the pause count on.
        GroupBudgets.onForeground(foreground.groups().filter { countsThroughPause(it) })
        return foreground
    }

    /** Whether a group's budget keeps counting while the pause button is pressed. */
    private fun countsThroughPause(group: RuleGroup): Boolean {
        if (!PauseButtonFeature.isPausing) return true
        val locks = group.locks && !PauseButtonFeature.isFeaturePaused(DisableAppsFeature)
        // A group that grays from the start grays regardless of its budget, so it does not keep
        // counting while paused.
        val grays = group.grays && !group.graysFromStart &&
                !PauseButtonFeature.isFeaturePaused(GrayscaleAppsFeature)
        return locks || grays
    }

    fun onPauseChanged() {
        // Does nothing when nothing is in front.
        val current = current ?: return
        GroupBudgets.onForeground(current.groups().filter { countsThroughPause(it) })
    }

    /** Recomputes what is in front from the cached app and page. */
    fun refreshForeground() {
        // Uses the time now, so a schedule or brake change shows up; budgets are left untouched.
        current = current?.let { resolve(it.app, it.page) }
    }

    fun onNothingInFront() {
        current = null
        GroupBudgets.stopAll()
    }

    fun coverage(subject: String): List<Coverage> = foregroundOf(subject).covering

    fun brakeMode(subject: String): BrakeMode = foregroundOf(subject).brake

    fun brakesAsOther(subject: String): Boolean = foregroundOf(subject).brakedAsOther

    /** The coverage of this subject, computed fresh unless the cache is just that one. */
    private fun foregroundOf(subject: String): Foreground {
        val cached = current
        // The cache is matched by subject, not by app, so asking by the app name while a page is
        // open resolves fresh, and a miss is always resolved as an app with no page.
        return if (cached != null && cached.subject == subject) cached else resolve(subject, null)
    }

    sealed interface LockDecision {
        /** Blocked — the first group responsible. */
        data class Locked(val group: RuleGroup) : LockDecision

        /** Opens only after waiting [waitMs]. */
        data class Wait(val waitMs: Long) : LockDecision

        /** Open; [exhaustedInMs] is when the closest budget runs out, if any. */
        data class Open(val exhaustedInMs: Long?) : LockDecision

        /** It is not what any group keeps an eye on. */
        data object NotCovered : LockDecision
    }

    /** What is to happen if [subject] is now to be opened in front. */
    fun lockDecision(subject: String): LockDecision {
        // The brake lock is checked before budgets and waits, so a braked group locks even with
        // budget left.
        val foreground = foregroundOf(subject)
        // The emergency brake is outside of any budget.
        foreground.braked.firstOrNull { it.group.brakeMode == BrakeMode.LOCK }
            ?.let { return LockDecision.Locked(it.group) }

        val coverings = foreground.covering
            .filter { Websites.isWebsite(it.entry) || it.group.canHoldBackApps }
            .map { it.group }
        val locking = coverings.filter { it.locks }

        // The first locking group without a budget, or with an exhausted one, locks.
        locking.firstOrNull { !it.hasBudget || GroupBudgets.isExhausted(it) }
            ?.let { return LockDecision.Locked(it) }
        // Otherwise the longest wait of the waiting groups applies.
        val waitMs = coverings.filter { it.waits }.maxOfOrNull { it.waitBeforeOpeningMs } ?: 0L
        if (waitMs > 0) return LockDecision.Wait(waitMs)

        // Groups that only wait, with no wait left, give NotCovered rather than Open.
        if (locking.isEmpty()) return LockDecision.NotCovered
        // Open until the budget closest to empty runs out.
        val next = locking.mapNotNull { GroupBudgets.leftMs(it) }.minOrNull()
        return LockDecision.Open(next)
    }

    sealed interface GrayDecision {
        /** Still in color — and, if a budget decides it, gray in how much. */
        data class Color(val grayInMs: Long?) : GrayDecision
        data object Gray : GrayDecision

        /** This screen is not what any group keeps an eye on. */
        data object NotCovered : GrayDecision
    }

    /** Whether [subject] is to be shown in gray now, or when it will be. */
    fun grayDecision(subject: String): GrayDecision {
        val grays = coverage(subject).map { it.group }.filter { it.grays }
        if (grays.isEmpty()) return GrayDecision.NotCovered

        if (grays.any { GroupBudgets.isGrayReached(it) }) return GrayDecision.Gray

        // Among several budgets the one closest to gray decides.
        val next = grays.filter { it.hasBudget && !it.graysFromStart }
            .minOfOrNull { (it.grayAfterMs - GroupBudgets.usedMs(it)).coerceAtLeast(0) }
        return GrayDecision.Color(next)
    }

    /** After how much scrolling a break is due. */
    data class ScrollBreak(val afterMs: Long)

    /** The shortest scroll break of the groups covering or braking [subject], if any. */
    fun scrollBreak(subject: String): ScrollBreak? {
        val foreground = foregroundOf(subject)
        /**
         * Braked groups take part even outside their schedule; null when none breaks scrolling.
         */
        return (foreground.covering + foreground.braked).mapNotNull { it.group.takeIf { g -> g.breaksScrolling } }
            .minOfOrNull { it.scrollBreakAfterMs }
            ?.let { ScrollBreak(it) }
    }

    /**
     * Every app behind a lock right now: the apps of active locking groups without a budget or
     * with an exhausted one, plus those of groups the emergency brake locks.
     */
    fun lockedApps(now: LocalDateTime = RulesClock.now()): Set<String> {
        // Works from all enabled groups, not from what is in front.
        val braking = EmergencyBrakeFeature.isBraking
        return RuleGroups.enabled()
            .filter { it.canHoldBackApps }
            .filter {
                (it.locks && it.isActiveAt(now) && (!it.hasBudget || GroupBudgets.isExhausted(it))) ||
                    (braking && it.brakeMode == BrakeMode.LOCK)
            }
            .flatMapTo(mutableSetOf()) { Websites.appsOf(it.appExceptions) }
            .apply { remove(ownPackage) } // This app itself is never locked.
    }

    /** Whether an enabled group or the emergency brake uses this feature. */
    fun usesFeature(feature: Feature): Boolean {
        if (RuleGroups.enabled().any { it.usesFeature(feature) }) return true
        // The emergency brake runs features of its own, outside of any group.
        return brakeUses(feature)
    }

    private fun brakeUses(feature: Feature): Boolean =
        EmergencyBrakeFeature.isBraking && brakeSteps().any { it.feature == feature }

    /** The steps of the brake, according to the groups it may act for. */
    private fun brakeSteps(): Set<Step> {
        val groups = RuleGroups.enabled()
        return buildSet {
            // Each step is added for any enabled group with that brake mode, whether active or
            // not.
            if (EmergencyBrakeFeature.graysOthers || groups.any { it.brakeMode == BrakeMode.GRAY })
                add(Step.GRAY)
            if (groups.any { it.brakeMode == BrakeMode.LOCK }) add(Step.LOCK)
        }
    }

    /** Brake steps whose feature still misses a permission. */
    fun brakeStepsMissingPermission(context: Context): Set<Step> =
        missingPermission(context, brakeSteps())

    /** Steps of all enabled groups — or of [group] only — whose feature still misses a permission. */
    fun stepsMissingPermission(context: Context, group: RuleGroup? = null): Set<Step> =
        missingPermission(context, (group?.let { listOf(it) } ?: RuleGroups.enabled()).flatMapTo(mutableSetOf(), RuleGroup::steps))

    private fun missingPermission(context: Context, steps: Set<Step>): Set<Step> =
        steps.filterTo(mutableSetOf()) { (it.feature as? NeedsPermissionsFeature)?.hasPermissions(context) == false }

    /** Lets the accessibility service re-evaluate what is in front, on the main thread. */
    fun reevaluateForeground() {
        onMain { DetoxDroidAccessibilityService.instance?.reevaluateForeground() }
    }

    /** The ids of the groups that were active at the last evaluation. */
    @Volatile
    private var lastActiveGroupIds: Set<String> = emptySet()

    /** The budget window of each budget group at the last evaluation. */
    @Volatile
    private var lastBudgetWindows: Map<String, LocalDateTime?> = emptyMap()

    /**
     * A null window start is kept as a value, so a change to or from null counts as a transition.
     */
    private fun budgetWindows(now: LocalDateTime = RulesClock.now()): Map<String, LocalDateTime?> =
        RuleGroups.enabled().filter { it.hasBudget }.associate { it.id to BudgetWindow.startOf(it.scheduleRules, it.budgetPeriod, now) }

    /**
     * Checks whether a schedule boundary, or a change between budget windows, has occurred
     * since the last call, and applies it. Returns whether anything changed.
     */
    fun applyScheduleTransitions(): Boolean {
        // One timestamp for both, so the active set and the windows describe the same moment.
        val start = RulesClock.now()
        val activeIds = RuleGroups.active(start).mapTo(mutableSetOf()) { it.id }
        val windows = budgetWindows(start)
        // The first call finds empty baselines, so it reports a change whenever any group is
        // active.
        if (activeIds == lastActiveGroupIds && windows == lastBudgetWindows) return false
        lastActiveGroupIds = activeIds
        lastBudgetWindows = windows

        // Features and the notification are only touched while the service is active.
        if (DetoxDroidAccessibilityService.updateState() == DetoxDroidState.Active) {
            reevaluateForeground()
            onMain { DetoxDroidAccessibilityService.instance?.updateForegroundNotification() }
        }

        return true
    }

    private fun onMain(block: () -> Unit) {
        // Posting runs the block later, not in order with the caller.
        if (Looper.myLooper() == Looper.getMainLooper()) block()
        else Handler(Looper.getMainLooper()).post { block() }
    }

    /**
     * Call this after every change to the groups. Runs on the main thread, posting itself there
     * if needed, as it starts and stops features.
     */
    fun onGroupsChanged() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post(Rules::onGroupsChanged)
            return
        }
        val context = DetoxDroidApplication.appContext
        runCatching {
            // Features in both snapshots keep running; only the difference is paused or started,
            // pausing first.
            val stopped = FeaturesProvider.getActiveFeatures()
            FeaturesProvider.reloadActiveFeatures()
            val started = FeaturesProvider.getActiveFeatures()

            if (DetoxDroidAccessibilityService.updateState() == DetoxDroidState.Active) {
                stopped.filter { it !in started }
                    .forEach { it.onPause(context) }
                started.filter { it !in stopped }
                    .forEach { it.onStart(context) }
            }

            // The old schedule may not raise a transition for groups changed a moment ago.
            lastActiveGroupIds = RuleGroups.active().mapTo(mutableSetOf()) { it.id }
            lastBudgetWindows = budgetWindows()
            // Apply the changed groups to what is in front and to the locks right away.
            reevaluateForeground()
            DisableAppsFeature.onLocksChanged(context)
            DetoxDroidAccessibilityService.instance?.updateForegroundNotification()
        }.onFailure { Timber.w(it, "Could not apply the changed groups to the running features") }
        // Run apart, so a failure above does not keep these from running.
        runCatching { ScreenTimeSurfaces.invalidate(context) }
        // A new schedule only counts if something watches the next boundary.
        runCatching { ServiceReliabilityScheduler.scheduleNextScheduleBoundary(context) }
            .onFailure { Timber.w(it, "Could not arm the next schedule boundary") }
    }
}
