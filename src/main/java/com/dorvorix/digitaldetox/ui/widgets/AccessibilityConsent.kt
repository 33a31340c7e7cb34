package com.dorvorix.digitaldetox.ui.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Accessibility
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R

/**
 * The prominent disclosure shown before the accessibility service is turned on: [ask] opens it,
 * and only the user's OK runs the given step. Get one from [rememberAccessibilityConsent].
 */
class AccessibilityConsent internal constructor() {
    internal var pending by mutableStateOf<(() -> Unit)?>(null)

    /** Shows the disclosure; [onConsent] runs once the user agrees, never on cancel. */
    fun ask(onConsent: () -> Unit) {
        pending = onConsent
    }
}

/**
 * Remembers an [AccessibilityConsent] and draws its dialog here while a request is open.
 */
@Composable
fun rememberAccessibilityConsent(): AccessibilityConsent {
    val consent = remember { AccessibilityConsent() }
    consent.pending?.let { onConsent ->
        AlertDialog(
            onDismissRequest = { consent.pending = null },
            icon = { Icon(Icons.Default.Accessibility, contentDescription = null) },
            title = { Text(stringResource(R.string.onboarding_permissions_accessibility)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.onboarding_permissions_accessibility_description))
                    Text(stringResource(R.string.app_accessibilityService_description))
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    consent.pending = null
                    onConsent()
                }) { Text(stringResource(R.string.action_ok)) }
            },
            dismissButton = {
                TextButton(onClick = { consent.pending = null }) { Text(stringResource(R.string.action_cancel)) }
            },
        )
    }
    return consent
}
