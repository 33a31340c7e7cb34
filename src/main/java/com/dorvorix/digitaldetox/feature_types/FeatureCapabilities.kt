package com.dorvorix.digitaldetox.feature_types

import android.content.Context
import android.view.accessibility.AccessibilityEvent

/** A feature the pause button and the emergency brake can hold. */
interface PausableFeature

/** A feature whose settings the commitment password and the emergency brake can lock. */
interface LockableFeature

/** A feature that reacts when the emergency brake is pulled or released. */
interface BrakeAwareFeature {
    fun onBrakeChanged(context: Context)
}

/** A feature told about every app that comes to the front while it runs. */
interface OnAppOpenedSubscriptionFeature {
    fun onAppOpened(context: Context, packageName: String, event: AccessibilityEvent)
}
