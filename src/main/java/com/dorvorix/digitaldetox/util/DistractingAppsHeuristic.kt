package com.dorvorix.digitaldetox.util

import java.util.concurrent.TimeUnit

/**
 * Ranks apps by how likely they distract: the time spent in them, and a category known to pull
 * people in. The likeliest are checked in advance.
 */
object DistractingAppsHeuristic {
    private val HOUR_MS = TimeUnit.HOURS.toMillis(1).toDouble()

    /** The highest ranked [limit] candidates, most distracting first. */
    fun rankApps(candidates: List<DistractionCandidate>, limit: Int): List<RankedApp> =
        candidates.map {
            val weight = categoryWeight(it)
            RankedApp(it.packageName, weight + it.avgDailyUsageMs / HOUR_MS, it.avgDailyUsageMs, weight >= FEED_WEIGHT || it.avgDailyUsageMs >= HOUR_MS)
        }.sortedByDescending { it.score }.take(limit)

    private fun categoryWeight(candidate: DistractionCandidate): Double = when {
        candidate.knownCategory == KnownAppCategory.SOCIAL || candidate.knownCategory == KnownAppCategory.VIDEO -> FEED_WEIGHT
        candidate.knownCategory == KnownAppCategory.DATING || candidate.knownCategory == KnownAppCategory.SHOPPING -> 1.0
        KnownApps.isGame(candidate.packageName, candidate.osCategory) -> 1.0
        else -> 0.0
    }

    private const val FEED_WEIGHT = 2.0
}
