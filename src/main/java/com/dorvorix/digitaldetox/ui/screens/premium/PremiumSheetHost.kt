/*
 * Shows the premium sheet as a modal bottom sheet whenever PremiumSheetController holds a trigger,
 * and nothing otherwise.
 */
package com.dorvorix.digitaldetox.ui.screens.premium

import androidx.activity.compose.LocalActivity
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.dorvorix.digitaldetox.premium.PremiumManager
import com.dorvorix.digitaldetox.premium.PremiumSheetController
import dev.olshevski.navigation.reimagined.hilt.hiltViewModel

/** The premium sheet over whatever screen shows, while [PremiumSheetController] asks for it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PremiumSheetHost() {
    // Returning here when there is no trigger also keeps the view model below from being made
    // until a sheet is asked for.
    val trigger = PremiumSheetController.trigger.collectAsState().value ?: return
    val activity = LocalActivity.current
    val impactStats = hiltViewModel<PremiumSheetViewModel>().impactStats.collectAsState()
    val unlocked by PremiumManager.isUnlocked.collectAsState(initial = false)
    ModalBottomSheet(onDismissRequest = PremiumSheetHostDismiss) {
        // The content is remembered per activity, trigger and stats state and only called again
        // with unlocked, so a change in unlock state does not rebuild it.
        remember(activity, trigger, impactStats) { PremiumSheetHostContent(activity, trigger, impactStats) }(unlocked)
    }
}
