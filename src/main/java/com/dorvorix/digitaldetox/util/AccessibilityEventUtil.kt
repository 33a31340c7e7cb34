package com.dorvorix.digitaldetox.util

import android.view.accessibility.AccessibilityEvent

object AccessibilityEventUtil {
    /** An empty event, standing in for a real one where code re-evaluates the app in front. */
    @Suppress("DEPRECATION")
    fun createEvent(): AccessibilityEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
}
