/*
 * Singleton callback that relocks premium through PremiumManager; the unlocked content uses it to
 * revoke premium.
 */
package com.dorvorix.digitaldetox.ui.screens.premium

import com.dorvorix.digitaldetox.premium.PremiumManager

internal object PremiumSheetHostRelock : () -> Unit {
    override fun invoke() = PremiumManager.relock()
}
