/*
 * Singleton callback that unlocks premium through PremiumManager; the locked content receives it
 * as onUnlock.
 */
package com.dorvorix.digitaldetox.ui.screens.premium

import com.dorvorix.digitaldetox.premium.PremiumManager

internal object PremiumSheetHostUnlock : () -> Unit {
    override fun invoke() = PremiumManager.unlock()
}
