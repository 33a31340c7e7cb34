package com.dorvorix.digitaldetox.ui.screens.about

import android.app.Activity
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RateReview
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.review.AppReviewSupport

/** Opens the app's store listing for a review; shown only where a store can take one. */
@Composable
internal fun StoreReviewAboutTile(activity: Activity?) {
    if (!AppReviewSupport.isAvailable || activity == null) return
    LinkTile(icon = Icons.Default.RateReview, title = stringResource(R.string.about_review)) {
        AppReviewSupport.openStoreListing(activity)
    }
}
