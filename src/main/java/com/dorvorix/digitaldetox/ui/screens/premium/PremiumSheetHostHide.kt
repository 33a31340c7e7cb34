package com.dorvorix.digitaldetox.ui.screens.premium

import android.app.Activity
import com.dorvorix.digitaldetox.premium.PremiumSheetController
import com.dorvorix.digitaldetox.review.AppReviewController

/** Hides the premium sheet and, if an activity is available, may ask for an app review. */
internal class PremiumSheetHostHide(private val activity: Activity?) : () -> Unit {
    override fun invoke() {
        PremiumSheetController.hide()
        activity?.let(AppReviewController::maybeAskForReview)
    }
}
