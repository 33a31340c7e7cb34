package com.dorvorix.digitaldetox.util

/** A scored candidate ready for the chooser (no display metadata yet). */
data class RankedApp(
    val packageName: String,
    val score: Double,
    val avgDailyUsageMs: Long,
    val preChecked: Boolean,
)
