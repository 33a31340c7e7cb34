/*
 * Bundles two millisecond durations and two counts, any of which may be null.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

data class DetoxImpactData(
    val colorScreenTimeRemainingMs: Long?,
    val grayscaleTimeMs: Long?,
    val doomScrollBreakCount: Int?,
    val appsBlockedCount: Int?,
)
