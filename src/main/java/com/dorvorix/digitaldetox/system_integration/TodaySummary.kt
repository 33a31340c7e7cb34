package com.dorvorix.digitaldetox.system_integration

import android.content.Context
import android.os.Build
import com.dorvorix.digitaldetox.DetoxDroidApplication
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.features.UsageStatsTracker
import com.dorvorix.digitaldetox.rules.GroupBudgets
import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.ui.screens.rule_groups.GroupTexts
import com.dorvorix.digitaldetox.ui.screens.usage_stats.UsageExclusions
import com.dorvorix.digitaldetox.ui.screens.usage_stats.UsageStatsSettings
import com.dorvorix.digitaldetox.util.DistancePerspective
import com.dorvorix.digitaldetox.util.UsageAccessUtil
import com.dorvorix.digitaldetox.util.formatDurationMsCompact
import com.dorvorix.digitaldetox.util.startOfDayMillis
import com.dorvorix.digitaldetox.util.toHrMinString
import java.time.LocalDate
import kotlin.math.abs
import kotlin.math.max
import kotlin.time.Duration.Companion.minutes
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Today's data: screen time, most used apps, unlocks, scrolled distance and the time budgets.
 */
data class TodaySummary(
    val date: LocalDate,
    /** Every app's foreground time, excluded apps not counted. */
    val screenTimeMs: Long,
    /** Up to [TOP_APP_LIMIT], most used first. */
    val topApps: List<AppScreenTime>,
    /** Screen unlocks, or `null` where the OS can't tell us (API 27 and below). Detailed only. */
    val unlocks: Int?,
    /** Scrolled distance estimated from the scroll distance counter. */
    val scrolledMeters: Double,
    /** One entry per enabled group with a time budget. */
    val budgets: List<Budget>,
    /**
     * Foreground time not counted above because it went to an excluded app — so screen time
     * shown + time left out = time actually spent today.
     */
    val leftOutMs: Long,
    /**
     * How today compares to a usual day up to this time — or `null` when no usual figure is
     * known. Detailed only.
     */
    val vsUsual: VsUsual? = null,
    /**
     * Today's foreground time per package (from usage access, or the foreground-time recorder's
     * estimate where usage access is missing). Excluded apps are not included.
     */
    val screenTimeByPackage: Map<String, Long> = emptyMap(),
) {

    data class AppScreenTime(val packageName: String, val screenTimeMs: Long)

    /**
     * Today's screen time against a usual day up to the same time of day, both in milliseconds.
     */
    data class VsUsual(
        val todayMs: Long,
        val usualMs: Long,
    ) {
        /** More, less or about as usual, with the difference in hours and minutes. */
        fun text(context: Context): String = worded(
            context,
            R.string.widget_today_vsUsual_less,
            R.string.widget_today_vsUsual_more,
            R.string.widget_today_vsUsual_same,
        ) { it.toDuration(DurationUnit.MILLISECONDS).toHrMinString(context) }

        /** The compact version of [text]. */
        fun shortText(context: Context): String = worded(
            context,
            R.string.widget_today_vsUsual_less_short,
            R.string.widget_today_vsUsual_more_short,
            R.string.widget_today_vsUsual_same_short,
        ) { formatDurationMsCompact(context, it) }

        private fun worded(
            context: Context,
            less: Int,
            more: Int,
            same: Int,
            duration: (ms: Long) -> String,
        ): String {
            // Positive means more than usual, negative less.
            val diff = todayMs - usualMs
            // "About as usual" within 5 minutes or a tenth of the usual time, whichever is larger.
            if (abs(diff) < max(CLOSE_TO_USUAL_MS, usualMs / 10)) return context.getString(same)
            return context.getString(
                if (diff >= 0) more else less,
                duration((abs(diff) / MINUTE_MS) * MINUTE_MS),
            )
        }
    }

    data class Budget(
        val groupId: String,
        val name: String,
        val allowedMs: Long,
        val leftMs: Long,
        val locks: Boolean,
        /**
         * Time left until the group grays, for groups that gray after a while rather than from
         * the start. `null` otherwise.
         */
        val colorLeftMs: Long? = null,
    ) {
        fun leftText(context: Context): String {
            // Zero left, including a coerced overspend, reads as used up.
            if (leftMs > 0) {
                // Rounds up to whole minutes so time still left never reads as zero: 1 ms left
                // shows 1 min, 61 000 ms shows 2 min.
                val duration = ((leftMs + MINUTE_MS - 1) / MINUTE_MS).minutes
                return context.getString(R.string.today_budget_left, duration.toHrMinString(context))
            }
            return context.getString(R.string.today_budget_usedUp)
        }
    }

    /**
     * The settings that change which numbers are shown: excluded apps, excluded categories and
     * the budgets.
     */
    data class Settings(
        val excludedApps: Set<String>,
        val excludedCategories: Set<Int>,
        val budgets: List<String>,
    ) {
        companion object {
            /**
             * Reads the settings as they are at the moment of the call.
             */
            fun current(): Settings = Settings(
                excludedApps = UsageStatsSettings.excludedApps,
                excludedCategories = UsageStatsSettings.excludedCategories,
                budgets = RuleGroups.all.map { g ->
                    "${g.id}|${g.name}|${g.isEnabled}|${g.budgetMs}|${g.budgetPeriod}|${g.grayAfterMs}|${g.locks}"
                },
            )
        }
    }

    companion object {
        /** Most apps listed in [topApps]. */
        const val TOP_APP_LIMIT = 5

        private const val MINUTE_MS = 60_000L

        /** "About as usual" inside this difference at least (see [VsUsual]). */
        private const val CLOSE_TO_USUAL_MS = 5 * MINUTE_MS

        /**
         * Reads today up to now. [detailed] adds unlocks and the comparison to a usual day.
         */
        fun read(context: Context, detailed: Boolean): TodaySummary {
            val date = LocalDate.now()
            val day = date.startOfDayMillis()
            val now = System.currentTimeMillis()
            // Excluded apps are not part of screen time.
            val excluded = UsageExclusions(context)
            // Without usage access there are no counts, so unlocks and the usual-day comparison
            // stay null.
            val counts = if (UsageAccessUtil.hasUsageAccess(context)) {
                UsageStatsProvider.queryEventCounts(day, now)
            } else {
                null
            }
            // Packages with zero time are dropped, so they never appear in topApps or
            // screenTimeByPackage.
            val all = (counts?.foregroundTimeByPackage() ?: UsageStatsTracker.foregroundTimeRecorder.snapshot()
                .mapValues { it.value.foregroundMs })  // no-permission fallback: estimate per package
                .filterValues { it > 0 }
            // Everything removed here is what leftOutMs reports: all minus applications.
            val applications = all.filterKeys { !excluded.excludes(it) }
            // Unlock counts come only from usage access and only on API 28 and above.
            val unlocks = if (detailed && counts != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) counts.unlockCount else null
            // The usual day is measured with the same exclusions as today.
            val usualMs = if (detailed && counts != null) {
                // Elapsed time since the start of today, e.g. 37 800 000 ms at 10:30, so the usual
                // day is cut at the same time of day.
                UsualScreenTime.byNow(excluded, date, now - day)
            } else {
                null
            }
            return TodaySummary(
                date = date,
                screenTimeMs = applications.values.sum(),
                topApps = applications.entries
                    .sortedByDescending { it.value }
                    .take(TOP_APP_LIMIT)
                    .map { AppScreenTime(it.key, it.value) },
                unlocks = unlocks,
                scrolledMeters = DistancePerspective.pixelsToMeters(
                    applications.keys.sumOf { UsageStatsTracker.scrollDistanceCounter.pixelsFor(it) },
                    context.resources.displayMetrics,
                ),
                budgets = budgets(),
                leftOutMs = all.values.sum() - applications.values.sum(),
                vsUsual = if (detailed && usualMs != null) {
                    VsUsual(todayMs = applications.values.sum(), usualMs = usualMs)
                } else {
                    null
                },
                screenTimeByPackage = applications,
            )
        }

        /**
         * Disabled groups and groups without a budget get no entry; the order follows
         * RuleGroups.enabled().
         */
        fun budgets(): List<Budget> = RuleGroups.enabled()
            .filter { it.hasBudget }
            .map { it.budgetOf() }

        private fun RuleGroup.budgetOf(): Budget {
            val used = GroupBudgets.usedMs(this)
            val allowedMs = budgetMs
            // An overspent budget gives 0 rather than a negative value, which leftText shows as
            // used up.
            val leftMs = (allowedMs - used).coerceAtLeast(0)
            // Only groups that gray after a while have a time left until graying.
            val colorLeftMs = if (grays && !graysFromStart) {
                (grayAfterMs - used).coerceAtLeast(0)
            } else {
                null
            }
            return Budget(
                groupId = id,
                name = GroupTexts.name(DetoxDroidApplication.appContext, this),
                allowedMs = allowedMs,
                leftMs = leftMs,
                locks = locks,
                colorLeftMs = colorLeftMs,
            )
        }
    }
}
