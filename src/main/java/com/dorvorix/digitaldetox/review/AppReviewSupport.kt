package com.dorvorix.digitaldetox.review

import android.app.Activity

/**
 * Review launcher without any review or store integration: [isAvailable] is false and both
 * entry points do nothing.
 */
object AppReviewSupport {

    /**
     * Compile-time constant; both entry points below do nothing regardless.
     */
    const val isAvailable: Boolean = false

    fun launchReviewFlow(activity: Activity) {
    }

    fun openStoreListing(activity: Activity) {
    }
}
