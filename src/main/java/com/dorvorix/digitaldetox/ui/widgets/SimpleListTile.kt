package com.dorvorix.digitaldetox.ui.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.ui.screens.feature.LocalSettingsLocked

/**
 * A settings row: optional leading icon, title and subtitle, then [trailingContent], a switch when
 * [checked] is given and a chevron when [showArrow] is set. A tap on the row calls [onClick]; the
 * switch reports to [onCheckedChange]. While settings are locked, the row is dimmed and neither
 * the row nor the switch reacts.
 */
@Composable
fun SimpleListTile(
    title: String,
    subtitle: String? = null,
    leadingIcon: ImageVector? = null,
    trailingContent: @Composable () -> Unit = SimpleListTileDefaults.emptyTrailingContent,
    showArrow: Boolean = false,
    checked: Boolean? = null,
    onCheckedChange: ((Boolean) -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    val enabled = !LocalSettingsLocked.current
    ListItem(
        headlineContent = { Text(title) },
        modifier = Modifier
            .alpha(if (enabled) 1f else 0.5f)
            .then(if (onClick != null) Modifier.clickable(enabled = enabled, onClick = onClick) else Modifier),
        supportingContent = subtitle?.let { { Text(it) } },
        leadingContent = leadingIcon?.let { { Icon(it, contentDescription = null) } },
        trailingContent = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                trailingContent()
                if (checked != null) {
                    Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
                }
                if (showArrow) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
                }
            }
        },
    )
}
