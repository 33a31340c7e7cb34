/*
 * Renders CommitmentPasswordTamperWarningOverlay with no arguments, and @JvmField exposes this
 * lambda to Java as a static field.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.commitment_password

import androidx.compose.runtime.Composable

@JvmField
internal val tamperWarningOverlayPreview: @Composable () -> Unit = {
    CommitmentPasswordTamperWarningOverlay()
}
