package com.dorvorix.digitaldetox.ui.screens.home

import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class SleepyDroidState {
	private val tracker = DroidTapTracker()

	var mood: DroidMood by mutableStateOf(DroidMood.Asleep)
		private set
	var taps by mutableIntStateOf(0)
		private set
	var caught: DroidCaught? by mutableStateOf(null)
		private set

	fun tap() {
		if (caught != null) return // taps are ignored while caught
		caught = tracker.onTap(SystemClock.uptimeMillis())
		mood = tracker.mood
		// Only accepted taps are counted, because taps while caught return early above.
		taps++
	}

	/** Puts the droid back to sleep. */
	fun fallAsleep() {
		tracker.fallAsleep()
		mood = tracker.mood
	}

	/** Clears the caught state and puts the droid back to sleep. */
	fun leave() {
		caught = null
		fallAsleep()
	}

	/** Clears the caught state and allows one more tap. */
	fun finishFirst() {
		// The mood is not reset here, unlike leave().
		caught = null
		tracker.allowOneMoreTap()
	}
}
