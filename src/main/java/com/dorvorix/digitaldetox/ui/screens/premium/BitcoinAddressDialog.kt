/*
 * Shows a dialog with a Bitcoin address that the user can copy, plus a button that asks another
 * app to open a bitcoin: URI for that address. The dialog keeps no visibility state. A back press,
 * a tap outside and the Close button all call the caller's onDismiss. Opening the wallet leaves
 * the dialog shown.
 */
package com.dorvorix.digitaldetox.ui.screens.premium

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.ui.widgets.CopyableText

@Composable
internal fun BitcoinAddressDialog(address: String, onDismiss: () -> Unit) {
    // Read during composition because the click lambda runs outside it and cannot read
    // LocalContext. The lambda uses it for both startActivity and the Toast.
    val context = LocalContext.current

    // The confirm click handler is remembered with context and address as keys, so a new lambda is
    // built only when one of them changes.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(Icons.Default.AccountBalanceWallet, contentDescription = null) },
        title = { Text(stringResource(R.string.about_bitcoin)) },
        text = {
            Column(horizontalAlignment = Alignment.Start) {
                Text(stringResource(R.string.about_bitcoin_message))
                CopyableText(
                    text = address,
                    messageTitle = stringResource(R.string.about_bitcoin_copy),
                    messageText = stringResource(R.string.about_bitcoin_copied),
                    modifier = Modifier.padding(top = 16.dp),
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = remember(context, address) {
                    {
                        // Hand the address to a wallet app; tell the user if none is installed
                        runCatching {
                            // The address is appended unescaped, so "abc" becomes the URI
                            // "bitcoin:abc".
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bitcoin:$address"))
                            // Any exception thrown by this call reaches onFailure and shows the
                            // same long Toast.
                            context.startActivity(intent)
                        }.onFailure {
                            Toast.makeText(
                                context,
                                R.string.about_bitcoin_noWallet,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                },
            ) {
                Text(stringResource(R.string.about_bitcoin_openWallet))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.action_close))
            }
        },
    )
}
