/*
 * Draws a 16 dp edit icon whose tint shows whether the app has a custom label.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R

@Composable
fun SelectedAppListItemEditIcon(hasCustomLabel: Boolean) {
    Icon(
        imageVector = Icons.Default.Edit,
        contentDescription = stringResource(R.string.widget_minimalLauncher_label_edit),
        modifier = Modifier.size(16.dp),
        tint = if (hasCustomLabel) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }
    )
}
