/*
 * Lays out a card in the secondary container colour. Its row puts a fixed 24dp icon beside a
 * column, and that column shows the title, if there is one, above whatever the caller draws.
 */
package com.dorvorix.digitaldetox.ui.widgets

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * A notice card: [icon] at the start, then an optional [title] and [content] stacked beside it.
 * [modifier] comes first, so a clickable one takes the whole card including its margin.
 */
@Composable
fun IconCard(
    icon: ImageVector,
    modifier: Modifier = Modifier,
    title: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Padding applied after fillMaxWidth sits outside the card's shape, so it leaves 16dp margins
    // at the sides and 8dp between stacked cards.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer),
    ) {
        Row(modifier = Modifier.padding(16.dp)) {
            // The icon has no description, so screen readers read only the title and content.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            // Weight 1f gives the column all the width left after the icon, so long text wraps
            // inside the card instead of overflowing it.
            Column(modifier = Modifier.weight(1f).padding(start = 16.dp)) {
                title?.let { Text(it, style = MaterialTheme.typography.titleSmall) }
                content()
            }
        }
    }
}
