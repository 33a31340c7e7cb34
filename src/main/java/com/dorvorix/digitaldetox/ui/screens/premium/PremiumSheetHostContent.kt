/*
 * Holds the activity, trigger and stats state, so the host only passes the unlocked flag. Most
 * callbacks are singletons, but hide depends on the activity.
 */
package com.dorvorix.digitaldetox.ui.screens.premium

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.dorvorix.digitaldetox.premium.PremiumSheetTrigger

/** Shows the unlocked or the locked sheet content, depending on the premium state. */
internal class PremiumSheetHostContent(
    private val activity: Activity?,
    private val currentTrigger: PremiumSheetTrigger,
    private val impactStats: State<PremiumImpactStats>,
) {
    @Composable
    operator fun invoke(unlocked: Boolean) {
        if (unlocked) {
            // remember(activity) keeps one PremiumSheetHostHide across recompositions and makes a
            // new one only when the activity changes.
            PremiumUnlockedContent(
                onRevokePremium = PremiumSheetHostRelock,
                onContinue = remember(activity) { PremiumSheetHostHide(activity) },
            )
        } else {
            // Reading impactStats.value here subscribes this call to the state, so new stats
            // recompose the locked content.
            PremiumLockedContent(
                trigger = currentTrigger,
                stats = impactStats.value,
                onUnlock = PremiumSheetHostUnlock,
            )
        }
    }
}
