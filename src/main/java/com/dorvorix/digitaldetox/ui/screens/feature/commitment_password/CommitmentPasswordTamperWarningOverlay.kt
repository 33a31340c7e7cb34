/*
 * Draws a full-screen warning with an icon, a title, the message chosen by messageRes and a
 * smaller reassurance line, all centred in one column. A single button below them calls
 * onBackHome. The overlay holds no state: the caller picks the message and what going home does,
 * and both default to the device admin message and a no-op.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.commitment_password

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R

/**
 * Covers the screen when something the commitment password protects is about to be undone, e.g.
 * device admin turned off: says what is protected, that nothing changed, and leads back home.
 */
@Composable
fun CommitmentPasswordTamperWarningOverlay(
    @StringRes messageRes: Int = R.string.feature_commitmentPassword_tamper_overlay_message_deviceAdmin,
    onBackHome: () -> Unit = {},
) {
    // Because it fills the whole screen, the surface hides whatever lies beneath it.
    Surface(modifier = Modifier.fillMaxSize()) {
        // spacedBy with CenterVertically keeps 16 dp gaps between items and centres the whole
        // group vertically.
        Column(
            modifier = Modifier.padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Unlike the icons in CommitmentPasswordSlots, this one carries a content description,
            // so screen readers announce it.
            Icon(
                Icons.Default.Warning,
                contentDescription = stringResource(R.string.feature_commitmentPassword_tamper_iconDescription),
                modifier = Modifier.size(64.dp),
                tint = MaterialTheme.colorScheme.error,
            )
            Text(
                stringResource(R.string.feature_commitmentPassword_tamper_overlay_title),
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
            )
            // This is the one line that changes with the case being warned about.
            Text(stringResource(messageRes), textAlign = TextAlign.Center)
            Text(
                stringResource(R.string.feature_commitmentPassword_tamper_overlay_reassurance),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            // Button content must be a RowScope composable, and the shared
            // tamperWarningButtonLabel lambda provides one.
            Button(onClick = onBackHome, content = tamperWarningButtonLabel)
        }
    }
}
