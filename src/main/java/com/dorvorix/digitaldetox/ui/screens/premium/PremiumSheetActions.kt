/*
 * Builds the action area of the locked premium sheet as a centered, full-width column: support
 * buttons, then a row of unlock buttons, then a small footer note. The caller supplies onUnlock,
 * and both unlock buttons call it, so this composable does not decide what unlocking does.
 */
package com.dorvorix.digitaldetox.ui.screens.premium

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R

@Composable
fun PremiumLockedSheetActions(onUnlock: () -> Unit) {
    // The URI handler is read from the composition once and passed to SupportButtons.
    val uriHandler = LocalUriHandler.current

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        SupportButtons(uriHandler)

        // FlowRow moves a button to a new centered line when both labels don't fit the width.
        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            horizontalArrangement = Arrangement.Center,
        ) {
            TextButton(onClick = onUnlock) { Text(stringResource(R.string.premium_action_donatedUnlock)) }
            // This button shares onUnlock with the one above, so only its label differs.
            TextButton(onClick = onUnlock) { Text(stringResource(R.string.premium_action_freeUnlock)) }
        }

        // The footer uses the muted onSurfaceVariant color and small body text, so it reads as
        // secondary to the buttons.
        Text(
            text = stringResource(R.string.premium_locked_footer),
            modifier = Modifier.padding(top = 4.dp),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}
