package com.dorvorix.digitaldetox.ui.widgets.apps

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Badge
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.ui.widgets.AppIcon

/**
 * One app in a selection list: its icon, [title] (with the system badge when [isSensitive]), the
 * [category] and an optional [subtitle], and a checkbox showing [isChecked]. With
 * [onCheckedChange] the whole row toggles the check.
 */
@Composable
fun AppSelectionListItem(
    packageName: String,
    title: String,
    category: String,
    isSensitive: Boolean,
    isChecked: Boolean,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    onCheckedChange: ((Boolean) -> Unit)? = null,
) {
    val supporting = listOfNotNull(category.ifBlank { null }, subtitle).joinToString(" · ")
    ListItem(
        headlineContent = {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false))
                if (isSensitive) Badge { Text(stringResource(R.string.appList_badge_system)) }
            }
        },
        modifier = modifier.then(
            if (onCheckedChange != null) {
                Modifier.toggleable(value = isChecked, role = Role.Checkbox, onValueChange = onCheckedChange)
            } else {
                Modifier
            }
        ),
        supportingContent = supporting.ifEmpty { null }?.let { { Text(it) } },
        leadingContent = { AppIcon(packageName, 40.dp) },
        // The row takes the taps, so the checkbox only shows the state.
        trailingContent = { Checkbox(checked = isChecked, onCheckedChange = null) },
    )
}
