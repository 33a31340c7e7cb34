package com.dorvorix.digitaldetox.util

/** A chooser row: ranked app joined with installed-app metadata. */
data class RankedAppRow(
    val packageName: String,
    val appName: String,
    val appCategory: String,
    val isSystemApp: Boolean,
    val knownCategory: KnownAppCategory?,
    /** Raw Android OS category (ApplicationInfo.CATEGORY_* int). */
    val osCategory: Int,
    val avgDailyUsageMs: Long,
    val preChecked: Boolean,
)
