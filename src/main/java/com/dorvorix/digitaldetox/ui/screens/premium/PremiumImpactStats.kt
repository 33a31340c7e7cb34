package com.dorvorix.digitaldetox.ui.screens.premium

/**
 * Counts of interventions, time spent in grayscale and days tracked.
 */
internal data class PremiumImpactStats(
    val interventionCount: Int,
    val grayscaleTimeMs: Long,
    val daysTracked: Int,
) {
    /**
     * True only when all three values are zero.
     */
    val isEmpty: Boolean
        get() = interventionCount == 0 && grayscaleTimeMs == 0L && daysTracked == 0
}
