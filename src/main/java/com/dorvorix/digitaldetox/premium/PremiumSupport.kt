package com.dorvorix.digitaldetox.premium

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.LocalCafe
import com.dorvorix.digitaldetox.DetoxDroidApplication
import com.dorvorix.digitaldetox.R

/**
 * This build's support: links to donate, and a bitcoin address when the resources name one. It
 * has no in-app purchase and no free unlock.
 */
object PremiumSupport : PremiumSupportProvider {
    override val supportsInAppPurchase = false

    override val allowsFreeUnlock = false

    /** From the resources; blank means there is none. */
    override val bitcoinAddress: String?
        get() = DetoxDroidApplication.appContext.getString(R.string.about_bitcoin_address).ifBlank { null }

    override val supportLinks = listOf(
        SupportLink("coffee", R.string.about_coffee, R.string.about_coffee_subtitle, R.string.about_coffee_link, Icons.Default.LocalCafe),
        SupportLink("patron", R.string.about_patron, R.string.about_patron_subtitle, R.string.about_patron_link, Icons.Default.Favorite),
    )
}
