/*
 * Exposes PremiumSheetController.onDismiss as a singleton object that fits any () -> Unit
 * callback.
 */
package com.dorvorix.digitaldetox.ui.screens.premium

import com.dorvorix.digitaldetox.premium.PremiumSheetController

internal object PremiumSheetHostDismiss : () -> Unit {
    override fun invoke() = PremiumSheetController.onDismiss()
}
