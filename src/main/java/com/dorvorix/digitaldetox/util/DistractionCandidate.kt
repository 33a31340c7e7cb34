package com.dorvorix.digitaldetox.util

/** An app with its known and OS categories and its average daily usage. */
data class DistractionCandidate(
    val packageName: String,
    val knownCategory: KnownAppCategory?,
    val osCategory: Int,
    val avgDailyUsageMs: Long,
)
