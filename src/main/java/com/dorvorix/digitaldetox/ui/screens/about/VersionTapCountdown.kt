package com.dorvorix.digitaldetox.ui.screens.about

import android.app.Activity
import android.widget.Toast
import com.dorvorix.digitaldetox.R

/**
 * Version-tap easter egg: counts taps on the app version, shows the remaining taps as a short toast for the
 * last [COUNTED_DOWN_TAPS] of them, and closes the activity once [TAPS] taps are reached.
 */
internal class VersionTapCountdown(private val activity: Activity?) {
    private var taps = 0
    private var toast: Toast? = null

    fun onTap() {
        val activity = activity ?: return
        // With TAPS 7 and COUNTED_DOWN_TAPS 4, taps 1–2 show nothing, taps 3–6 count down 4 to 1,
        // and tap 7 closes the activity.
        val remaining = TAPS - ++taps
        val message = when {
            remaining <= 0 -> activity.getString(R.string.about_version_putItDown)
            remaining <= COUNTED_DOWN_TAPS -> activity.resources.getQuantityString(
                R.plurals.about_version_tapsLeft, remaining, remaining
            )

            else -> return
        }
        // Replaces the previous toast so fast taps don't queue up.
        toast?.cancel()
        // Uses the application context so the toast is not tied to the activity that finish()
        // closes.
        toast = Toast.makeText(activity.applicationContext, message, Toast.LENGTH_SHORT).also { it.show() }
        if (remaining <= 0) {
            // Restarts the count from zero.
            taps = 0
            activity.finish()
        }
    }

    private companion object {
        const val TAPS = 7
        const val COUNTED_DOWN_TAPS = 4
    }
}
