package com.dorvorix.digitaldetox.ui.screens.home

/**
 * Pure tap-tracking state machine for the home-screen Droid. Taps since
 * waking up decide the [mood]; once [CATCH_TAPS] taps fall within a rolling
 * [CATCH_WINDOW_MS] window, the streak is reported as a [DroidCaught] and
 * the count starts over.
 */
class DroidTapTracker {
    private val recentTaps = ArrayDeque<Long>()
    private var tapsSinceWakeUp = 0
    private var oneMoreTapAllowed = false

    var mood: DroidMood = DroidMood.Asleep
        private set

    /**
     * Registers a tap of the Droid at [nowMs], a timestamp in milliseconds.
     * Returns a [DroidCaught] once enough taps (15) inside a rolling 10-
     * second window have accumulated. Otherwise null.
     */
    fun onTap(nowMs: Long): DroidCaught? {
        if (oneMoreTapAllowed) {
            // The granted extra tap puts the Droid back to sleep instead of
            // counting as a wake-up tap.
            fallAsleep()
            return null
        }
        recentTaps.addLast(nowMs)
        // Evicts taps older than the window. first() cannot fail because nowMs was just added, and
        // a tap exactly 10,000 ms old stays.
        while (nowMs - recentTaps.first() > CATCH_WINDOW_MS) {
            recentTaps.removeFirst()
        }
        tapsSinceWakeUp++
        mood = when {
            tapsSinceWakeUp >= WIDE_AWAKE_TAPS -> DroidMood.WideAwake
            tapsSinceWakeUp >= AWAKE_TAPS -> DroidMood.Awake
            else -> DroidMood.OneEyeOpen
        }
        if (recentTaps.size < CATCH_TAPS) return null
        // A first tap at 0 ms and a fifteenth at 9,200 ms give ceil(9.2) = 10 seconds. Identical
        // timestamps give 0, which is raised to 1.
        val seconds = kotlin.math.ceil((nowMs - recentTaps.first()) / 1000.0).toInt()
        val streak = DroidCaught(taps = recentTaps.size, seconds = seconds.coerceAtLeast(1))
        // A catch restarts the count but leaves mood unchanged until the next tap or fallAsleep.
        recentTaps.clear()
        tapsSinceWakeUp = 0
        return streak
    }

    /**
     * Grants one more tap: the next call to [onTap] makes the Droid fall
     * asleep instead of counting the tap.
     */
    fun allowOneMoreTap() {
        oneMoreTapAllowed = true
    }

    /** Clears all tap state and puts the Droid back to sleep. */
    fun fallAsleep() {
        recentTaps.clear()
        tapsSinceWakeUp = 0
        oneMoreTapAllowed = false
        mood = DroidMood.Asleep
    }

    companion object {
        const val AWAKE_TAPS = 3
        const val CATCH_TAPS = 15
        const val CATCH_WINDOW_MS = 10_000L
        const val WIDE_AWAKE_TAPS = 10
    }
}
