/*
 * Bundles four scroll-session measurements into one immutable value with generated equality and
 * copy.
 */
package com.dorvorix.digitaldetox.util

data class ScrollSessionSnapshot(
    val sessionDurationMs: Long,
    val screenHeightsPerMinute: Float,
    val downScrollRatio: Float,
    val sessionScreenHeights: Float
)
