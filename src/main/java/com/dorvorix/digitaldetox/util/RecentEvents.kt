package com.dorvorix.digitaldetox.util

/**
 * Tracks the timestamps of recent events within a sliding time window.
 */
class RecentEvents {
    private val times = ArrayDeque<Long>()

    /**
     * Records an event at [nowMs], drops anything that has aged out of [windowMs], and returns
     * the count of events still inside the window (including this one).
     */
    @Synchronized
    fun record(nowMs: Long, windowMs: Long): Int {
        // Drops timestamps later than nowMs and those exactly windowMs old: with a 1000 ms window
        // at 5000, 4000 is dropped and 4001 kept.
        times.removeAll { it > nowMs || nowMs - it >= windowMs }
        times.addLast(nowMs)
        return times.size
    }

    @Synchronized
    fun clear() {
        times.clear()
    }
}
