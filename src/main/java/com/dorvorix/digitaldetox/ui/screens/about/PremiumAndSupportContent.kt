/*
 * Builds the premium and support section of the About screen as a composable object. It shows a
 * premium tile, then one tile for each supplied support link, each opening its URI. A Bitcoin tile
 * that toggles an address dialog appears only when PremiumSupport provides an address, and a store
 * review tile closes the section.
 */
package com.dorvorix.digitaldetox.ui.screens.about

import android.app.Activity
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CurrencyBitcoin
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.premium.PremiumSupport
import com.dorvorix.digitaldetox.ui.screens.premium.BitcoinAddressDialog
import kotlin.Pair
import kotlin.Triple

internal class PremiumAndSupportContent(
    private val premiumTitle: String,
    private val premiumSubtitle: String,
    private val supportLinkItems: List<Triple<ImageVector, Pair<String, String>, String>>,
    private val activity: Activity?,
    private val uriHandler: UriHandler
): @Composable () -> Unit {
    @Composable
    override fun invoke() {
        LinkTile(
            icon = Icons.Default.WorkspacePremium,
            title = premiumTitle,
            subtitle = premiumSubtitle,
            onClick = PremiumInfoAction,
        )

        supportLinkItems.forEach { (icon, text, uri) ->
            val (title, subtitle) = text
            LinkTile(
                icon = icon,
                title = title,
                subtitle = subtitle,
                onClick = remember(uriHandler, uri) {
                    { uriHandler.openUri(uri) }
                },
            )
        }

        // When bitcoinAddress is null, neither the tile nor its dialog state is composed.
        PremiumSupport.bitcoinAddress?.let { address ->
            var showAddress by rememberSaveable { mutableStateOf(false) }

            LinkTile(
                icon = Icons.Default.CurrencyBitcoin,
                title = stringResource(R.string.about_bitcoin),
                subtitle = stringResource(R.string.about_bitcoin_subtitle),
                onClick = { showAddress = !showAddress },
            )

            if (showAddress) {
                // Dismissing only clears the flag, and the dialog disappears on the next
                // recomposition.
                BitcoinAddressDialog(
                    address = address,
                    onDismiss = { showAddress = false },
                )
            }
        }

        // The activity may be null and is passed on unchanged.
        StoreReviewAboutTile(activity)
    }
}
