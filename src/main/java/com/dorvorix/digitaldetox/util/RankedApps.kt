package com.dorvorix.digitaldetox.util

import android.content.Context
import com.dorvorix.digitaldetox.data.repository.ApplicationInfoRepository
import com.dorvorix.digitaldetox.system_integration.UsageStatsProvider
import java.util.concurrent.TimeUnit

/**
 * Builds the ranked distraction-app candidate list.
 */
object RankedApps {

    /** How many days of usage feed the ranking for the avg-daily-minutes subtitle. */
    const val USAGE_DAYS = 7

    // Untagged system apps are only worth showing if they actually saw meaningful use over the
    // ranking window.
    val MIN_SYSTEM_APP_USAGE_MS = TimeUnit.MINUTES.toMillis(5)

    /**
     * Returns ranked distraction-app rows plus whether ranking was usage-based (`true`) or fell back
     * to static categories (`false`). When [hasUsageAccess] is false, no usage is attributed.
     */
    fun load(
        context: Context,
        hasUsageAccess: Boolean,
        limit: Int = 30,
    ): Pair<List<RankedAppRow>, Boolean> {
        val usageMs = if (hasUsageAccess) {
            // Sum usage across the whole window, then normalize to a daily average.
            val totals = HashMap<String, Long>()
            UsageStatsProvider.queryDailyUsage(USAGE_DAYS).forEach { (_, usage) ->
                usage.forEach { (pkg, ms) -> totals.merge(pkg, ms, Long::plus) }
            }
            // Integer division over all seven days, including days without use: 3,500,000 ms in
            // total becomes 500,000 ms per day, with fractions truncated.
            totals.mapValues { (_, totalMs) -> totalMs / USAGE_DAYS }
        } else {
            emptyMap()
        }
        val installedApps = ApplicationInfoRepository.getInstalledApps()
        val candidates = installedApps
            .filter { it.packageName != context.packageName && it.hasLaunchIntent }
            .filter {
                // Non-system apps always pass. Without usage access, system apps need a known
                // category because their usage reads as zero. The threshold is compared against
                // the daily average.
                !it.isSystemApp ||
                    knownCategoryOf(it.packageName) != null ||
                    (usageMs[it.packageName] ?: 0L) >= MIN_SYSTEM_APP_USAGE_MS
            }
            .map { app ->
                DistractionCandidate(
                    packageName = app.packageName,
                    knownCategory = knownCategoryOf(app.packageName),
                    osCategory = app.osCategory,
                    avgDailyUsageMs = usageMs[app.packageName] ?: 0L,
                )
            }
        val byPackage = installedApps.associateBy { it.packageName }
        val rows = DistractingAppsHeuristic.rankApps(candidates, limit).map { ranked ->
            val info = byPackage.getValue(ranked.packageName)
            RankedAppRow(
                packageName = ranked.packageName,
                appName = info.appName,
                appCategory = info.appCategory,
                isSystemApp = info.isSystemApp,
                knownCategory = knownCategoryOf(ranked.packageName),
                osCategory = info.osCategory,
                avgDailyUsageMs = ranked.avgDailyUsageMs,
                preChecked = ranked.preChecked,
            )
        }
        // When access is granted but no usage was recorded, this still reports the static
        // fallback.
        return rows to (hasUsageAccess && usageMs.isNotEmpty())
    }
}
