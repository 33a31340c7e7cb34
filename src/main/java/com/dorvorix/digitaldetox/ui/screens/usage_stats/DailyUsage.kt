/*
 * Pairs one calendar date with a total time counted in milliseconds.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import java.time.LocalDate

data class DailyUsage(
    val date: LocalDate,
    val totalTimeMs: Long,
)
