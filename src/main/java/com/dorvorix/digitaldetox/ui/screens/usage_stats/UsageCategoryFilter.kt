package com.dorvorix.digitaldetox.ui.screens.usage_stats

/** An app category with its total usage time and its current exclusion state. */
data class UsageCategoryFilter(
    val categoryId: Int,
    val label: String,
    val totalTimeMs: Long,
    val isExcluded: Boolean
)
