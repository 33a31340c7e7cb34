package com.dorvorix.digitaldetox.rules

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.dorvorix.digitaldetox.data.DataStoreProperty
import com.dorvorix.digitaldetox.data.DataStorePropertyTransformer
import com.dorvorix.digitaldetox.feature_types.AppExceptionListType
import com.dorvorix.digitaldetox.feature_types.Feature
import com.dorvorix.digitaldetox.feature_types.SupportsAppExceptionsFeature
import com.dorvorix.digitaldetox.feature_types.SupportsScheduleFeature
import com.dorvorix.digitaldetox.util.RulesClock
import com.dorvorix.digitaldetox.websites.Websites
import java.time.LocalDateTime
import kotlin.time.Duration.Companion.minutes

/**
 * An ordered plan of enforcement [Step]s that applies to an app exception list while the rule
 * group is active.
 *
 * Properties are backed by DataStore values keyed by the group [id] ([DataStoreProperty]).
 *
 * The *order* of the steps is fixed; a step that isn't set is simply skipped:
 * - gray after `-1` ([STEP_OFF]) means there is no gray step, `0` means gray from the start;
 * - a wait of `0` means the app opens immediately.
 */
class RuleGroup(val id: String) : SupportsAppExceptionsFeature by SupportsAppExceptionsFeature.Impl(
    id, AppExceptionListType.ONLY_LIST
), SupportsScheduleFeature by SupportsScheduleFeature.Impl(
    id
) {
    /**
     * A worked example for [defaultGrayAfterMs]: a 10-minute budget (600,000 ms) gives 400,000 ms,
     * which is floored to 300,000 ms (5 minutes). A 4-minute budget floors to `0`, so graying
     * starts from the start. Doubling before dividing keeps the two thirds from losing precision.
     */
    companion object {
        /** The value of a step offset ([grayAfterMs], [scrollBreakAfterMs]) that means the step is off. */
        const val STEP_OFF = -1L

        /** The [budgetMs] value that means there's no budget. */
        const val NO_BUDGET = -1L

        /**
         * The default offset for the gray step: two thirds of the budget, floored to five
         * minutes and kept within the budget. Without a budget, graying starts right away.
         */
        fun defaultGrayAfterMs(budgetMs: Long): Long =
            if (budgetMs <= 0L) 0L
            else (2 * budgetMs / 3 / 5.minutes.inWholeMilliseconds * 5.minutes.inWholeMilliseconds)
                .coerceIn(0L, budgetMs)
    }

    /** The user-chosen name. Blank means unnamed. */
    var name by DataStoreProperty(stringPreferencesKey("${id}_name"), "")

    /** Whether this group's enforcement runs. */
    var isEnabled by DataStoreProperty(booleanPreferencesKey("${id}_isActivated"), true)

    /** The budget in milliseconds, or [NO_BUDGET] when the group has none. */
    var budgetMs by DataStoreProperty(longPreferencesKey("${id}_budgetMs"), NO_BUDGET)

    /** The period [budgetMs] is spent over ([BudgetPeriod.DAY] by default). */
    var budgetPeriod by DataStoreProperty(
        stringPreferencesKey("${id}_budgetPeriod"),
        BudgetPeriod.DAY,
        DataStorePropertyTransformer.EnumStorePropertyTransformer(BudgetPeriod::class.java)
    )

    /** How long the app is held before it opens; `0` opens immediately. */
    var waitBeforeOpeningMs by DataStoreProperty(longPreferencesKey("${id}_waitMs"), 0L)

    /**
     * The time of use before the gray warning kicks in, or [STEP_OFF] when there's no gray step.
     * `0` grays from the very start.
     */
    var grayAfterMs by DataStoreProperty(longPreferencesKey("${id}_grayAfterMs"), STEP_OFF)

    /** The time of use before scrolling is broken, or [STEP_OFF] when the step isn't set. */
    var scrollBreakAfterMs by DataStoreProperty(longPreferencesKey("${id}_scrollBreakAfterMs"), STEP_OFF)

    /** Whether the pipeline blocks the app — the [Step.LOCK] step. */
    var locks by DataStoreProperty(booleanPreferencesKey("${id}_locks"), false)

    /**
     * The [BrakeMode] picked for this group, stored by name. Empty means "derive from [locks]".
     * Go through [brakeMode] rather than reading this raw.
     */
    private var brakeModePicked by DataStoreProperty(stringPreferencesKey("${id}_brakeMode"), "")

    /**
     * This group's brake mode. Reads [brakeModePicked] first; an empty or unknown value derives
     * from [locks] instead. A lock-mode group that cannot hold back apps (see [canHoldBackApps])
     * behaves as [BrakeMode.GRAY].
     */
    var brakeMode: BrakeMode
        get() {
            // A stored name that matches no entry falls back to [locks], the same as when nothing
            // was picked.
            val mode = BrakeMode.entries.find { it.name == brakeModePicked }
                ?: if (locks) BrakeMode.LOCK else BrakeMode.GRAY
            return when {
                // This downgrade applies only on read. The stored pick stays [BrakeMode.LOCK], so
                // it comes back once the group can hold back apps again.
                mode == BrakeMode.LOCK && !canHoldBackApps -> BrakeMode.GRAY
                else -> mode
            }
        }
        set(value) {
            // Only the pick is stored. [locks] is left as it is, and it still decides the
            // [Step.LOCK] step and [idleSteps].
            brakeModePicked = value.name
        }

    /** Does this group have a budget at all? See [NO_BUDGET]. */
    val hasBudget: Boolean
        get() = budgetMs > 0L

    /** Is the wait step set? */
    val waits: Boolean
        get() = waitBeforeOpeningMs > 0L

    /** Is the gray step set? */
    val grays: Boolean
        get() = grayAfterMs >= 0L

    /** Is the gray step set at `0`, i.e. gray from the start? */
    val graysFromStart: Boolean
        get() = grayAfterMs == 0L

    /** Is the scroll-break step set? */
    val breaksScrolling: Boolean
        get() = scrollBreakAfterMs > 0L

    /** Can the brake hold back apps? Only groups using [AppExceptionListType.ONLY_LIST] can. */
    val canHoldBackApps: Boolean
        get() = appExceptionListType == AppExceptionListType.ONLY_LIST

    /**
     * Does this group reach into web content? True when websites aren't restricted to the
     * [AppExceptionListType.NOT_LIST] type, otherwise when any of its app exceptions is a website.
     */
    val reachesWebsites: Boolean
        get() = websiteListType == AppExceptionListType.NOT_LIST ||
                appExceptions.any { Websites.isWebsite(it) }

    /** Is this [step] set on the group? */
    fun hasStep(step: Step): Boolean = when (step) {
        Step.WAIT -> waits
        // Unlike the wait and scroll-break steps, `0` counts as set here, because it means gray
        // from the start.
        Step.GRAY -> grays
        Step.SCROLL_BREAK -> breaksScrolling
        Step.LOCK -> locks
    }

    /** The set steps in pipeline order. */
    val steps: List<Step>
        get() = Step.entries.filter(::hasStep)

    /**
     * The steps that act outside an active session. Only locking groups that can hold back apps
     * have any: without a budget, every set step but the lock; with a budget, the gray step when
     * it is set at or beyond the budget (but not from the start).
     */
    val idleSteps: List<Step>
        get() = when {
            // Without the lock, or without a way to hold apps back, nothing acts between sessions.
            !locks || !canHoldBackApps -> emptyList()
            // Without a budget, every set step except the lock also applies outside a session.
            !hasBudget -> steps.filterNot { it == Step.LOCK }
            // With a 60-minute budget, gray at 60 or 75 minutes gives [GRAY]. Gray at 40 minutes
            // or at `0` gives nothing.
            graysFromStart || grayAfterMs < budgetMs -> emptyList()
            else -> listOf(Step.GRAY)
        }

    /** Does this group touch the given [feature] in any of its steps? */
    fun usesFeature(feature: Feature) = steps.any { it.feature == feature }

    /** Is this group currently enforcing — enabled, and scheduled at [atDateTime]? */
    fun isActiveAt(atDateTime: LocalDateTime = RulesClock.now()): Boolean {
        // A disabled group is never active, whatever its schedule says.
        return isEnabled && isScheduled(atDateTime)
    }

    /**
     * Brings the settings into a valid shape in place: a gray value beyond the budget is clamped
     * to the budget, and without a budget a positive gray value becomes gray from the start.
     */
    fun normalize() {
        // Any other non-positive budget means "no budget".
        if (budgetMs <= 0L && budgetMs != NO_BUDGET) budgetMs = NO_BUDGET
        // Only positive gray values are touched, so [STEP_OFF] and `0` stay as they are.
        if (grayAfterMs > 0L) {
            // With a 30-minute budget, gray at 45 minutes becomes 30 minutes. Without a budget,
            // gray at 10 minutes becomes `0`.
            val clamped = if (hasBudget) grayAfterMs.coerceAtMost(budgetMs) else 0L
            // The value is written back only when it changes.
            if (clamped != grayAfterMs) grayAfterMs = clamped
        }
        // [waits] already treats non-positive values as off. This only stores the negative value
        // as `0`.
        if (waitBeforeOpeningMs < 0L) waitBeforeOpeningMs = 0L
    }
}
