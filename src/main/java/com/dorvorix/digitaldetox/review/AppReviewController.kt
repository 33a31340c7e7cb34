package com.dorvorix.digitaldetox.review

import android.app.Activity

/** Asks for a review where a store can take one, see [AppReviewSupport]. */
object AppReviewController {
    fun maybeAskForReview(activity: Activity) {
        if (AppReviewSupport.isAvailable) AppReviewSupport.launchReviewFlow(activity)
    }
}
