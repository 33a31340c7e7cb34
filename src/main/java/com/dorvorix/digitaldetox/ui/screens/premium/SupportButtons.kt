package com.dorvorix.digitaldetox.ui.screens.premium

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CurrencyBitcoin
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.premium.PremiumSupport

/** One button per support link, and one that shows the bitcoin address when there is one. */
@Composable
internal fun SupportButtons(uriHandler: UriHandler) {
    val showAddress = remember(calculation = PremiumSheetSupportShowAddress)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally)) {
        PremiumSupport.supportLinks.forEach { link ->
            val url = stringResource(link.urlRes)
            SupportButton(link.icon, stringResource(link.labelRes)) { uriHandler.openUri(url) }
        }
        PremiumSupport.bitcoinAddress?.let { address ->
            SupportButton(Icons.Default.CurrencyBitcoin, stringResource(R.string.about_bitcoin)) { showAddress.value = true }
            if (showAddress.value) BitcoinAddressDialog(address = address, onDismiss = { showAddress.value = false })
        }
    }
}

@Composable
private fun SupportButton(icon: ImageVector, label: String, onClick: () -> Unit) {
    FilledTonalButton(onClick = onClick) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(label)
    }
}
