/*
 * Renders a close-icon button whose click runs the onCancel callback supplied at construction; the
 * class holds no state, so Content can be recomposed freely.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class CancelButtonContent(
    private val onCancel: () -> Unit
) {

    @Composable
    fun Content() {
        IconButton(
            onClick = onCancel,
            content = { Icon(imageVector = Icons.Default.Close, contentDescription = null) }
        )
    }

}
