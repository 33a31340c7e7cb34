package com.dorvorix.digitaldetox.ui.screens.about

import com.dorvorix.digitaldetox.premium.PremiumSheetController

/** Opens the premium sheet over the screen. */
internal object PremiumInfoAction : () -> Unit {
    override fun invoke() = PremiumSheetController.show()
}
