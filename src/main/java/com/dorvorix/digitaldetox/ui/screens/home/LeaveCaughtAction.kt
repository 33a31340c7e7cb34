package com.dorvorix.digitaldetox.ui.screens.home

import android.content.Context
import com.dorvorix.digitaldetox.util.NavigationUtil

/**
 * Puts the droid back to sleep and returns the user to the home screen.
 */
internal class LeaveCaughtAction(
	private val state: SleepyDroidState,
	private val context: Context,
) : () -> Unit {
	override fun invoke() {
		// Reset state first, so the catch is already cleared when the home screen opens.
		state.leave()
		context.startActivity(NavigationUtil.homeScreenIntent())
	}
}
