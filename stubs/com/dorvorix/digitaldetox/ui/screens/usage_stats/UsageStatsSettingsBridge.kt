package com.dorvorix.digitaldetox.ui.screens.usage_stats

// Temporary, until issue 10: what TodaySummary and UsageExclusions read of the usage stats settings.
object UsageStatsSettings {
    val excludedApps: Set<String> = emptySet()
    val excludedCategories: Set<Int> = emptySet()
}
