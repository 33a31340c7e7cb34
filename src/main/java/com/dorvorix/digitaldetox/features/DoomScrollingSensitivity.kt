package com.dorvorix.digitaldetox.features

import com.dorvorix.digitaldetox.util.ScrollSessionSnapshot
import com.dorvorix.digitaldetox.util.ShortVideoRuns

/**
 * The shared doomscrolling detection core.
 */
enum class DoomScrollingSensitivity(
    val minScreenHeightsPerMinute: Float,
    val minDownScrollRatio: Float,
    val minShortVideosPerMinute: Float
) {
    /**
     * Lower thresholds trigger sooner, so each step from RELAXED to STRICT flags slower, less
     * one-directional sessions.
     */
    RELAXED(minScreenHeightsPerMinute = 14f, minDownScrollRatio = 0.85f, minShortVideosPerMinute = 4f),
    BALANCED(minScreenHeightsPerMinute = 9f, minDownScrollRatio = 0.80f, minShortVideosPerMinute = 3f),
    STRICT(minScreenHeightsPerMinute = 6f, minDownScrollRatio = 0.75f, minShortVideosPerMinute = 2f);

    /** True for near-uninterrupted content feeds (scroll mileage and pace). */
    fun isDoomScrolling(snapshot: ScrollSessionSnapshot, minSessionDurationMs: Long): Boolean {
        // Too-short sessions never count, however fast the scrolling.
        if (snapshot.sessionDurationMs < minSessionDurationMs) return false
        return snapshot.screenHeightsPerMinute >= minScreenHeightsPerMinute &&
            snapshot.downScrollRatio >= minDownScrollRatio
    }

    /** True for runs of short-video swipes (short-video apps). */
    fun isDoomSwiping(run: ShortVideoRuns.Snapshot, minSessionDurationMs: Long): Boolean {
        if (run.durationMs < minSessionDurationMs || run.videos < MIN_SHORT_VIDEOS) return false
        // Float arithmetic avoids integer truncation: 6 videos over 90,000 ms gives 6 × 60,000 /
        // 90,000 = 4 per minute.
        val videosPerMinute = run.videos * 60_000f / run.durationMs
        return videosPerMinute >= minShortVideosPerMinute
    }

    /**
     * STRICT maps to itself, so repeated calls stop there.
     */
    fun stricter(): DoomScrollingSensitivity = when (this) {
        RELAXED -> BALANCED
        else -> STRICT
    }

    companion object {
        /** A short-video "session" is a run of at least this many swipes. */
        const val MIN_SHORT_VIDEOS = 5
    }
}
