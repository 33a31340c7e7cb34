/*
 * Renders a vertical single-choice list of tiles for any value type. Each tile compares its
 * option's value with the caller's current selection and reports taps back through onSelect. The
 * caller owns the selection, so the highlight moves only once the new value is passed back in. The
 * lock state comes from a composition local rather than a parameter, so an ancestor providing
 * LocalSettingsLocked dims and disables every tile at once. The given BrandTone colors the
 * selected tile, and the Material color scheme colors the rest.
 */
package com.dorvorix.digitaldetox.ui.widgets

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.ui.screens.feature.LocalSettingsLocked
import com.dorvorix.digitaldetox.ui.theme.BrandTone

/**
 * A single-select group of icon tiles stacked vertically. Selected tile: tone container fill + 1.5dp
 * tone-colored border; unselected: flat surfaceContainer. The icon sits inside a 40dp rounded square whose
 * tint follows the tone. The trailing RadioButton uses the tone's content color as its accent. While settings
 * are locked, the tiles are dimmed and cannot be selected.
 */
@Composable
fun <T> OptionCards(
    options: List<CardOption<T>>,
    selected: T,
    tone: BrandTone,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The lock is read once per composition of the group, and every tile below follows the same
    // value.
    val locked = LocalSettingsLocked.current
    val enabled = !locked
    val cs = MaterialTheme.colorScheme
    Column(
        modifier = modifier.padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Selection is decided by equality alone. If no option equals selected, no tile is
        // highlighted. If two options hold equal values, both render as selected.
        options.forEach { option ->
            val isSelected = option.value == selected
            // One shape is shared by the clip and the Surface, so the touch ripple, the fill and
            // the border all follow the same rounded corners.
            val shape = RoundedCornerShape(16.dp)
            // Clipping comes before selectable so the ripple stays inside the rounded corners. The
            // alpha dims the whole tile, content included, to half opacity while locked. The click
            // lambda is remembered per onSelect and option pair, so it is only recreated when one
            // of those changes.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .alpha(if (locked) 0.5f else 1f)
                    .clip(shape)
                    .selectable(
                        selected = isSelected,
                        enabled = enabled,
                        role = Role.RadioButton,
                        onClick = remember(onSelect, option) { { onSelect(option.value) } },
                    ),
                shape = shape,
                color = if (isSelected) tone.container else cs.surfaceContainer,
                border = if (isSelected) BorderStroke(1.5.dp, tone.content) else null,
            ) {
                Row(
                    modifier = Modifier.padding(start = 14.dp, end = 6.dp, top = 12.dp, bottom = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Icon tile.
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(
                                if (isSelected) tone.content.copy(alpha = 0.16f)
                                else cs.surfaceContainerHighest,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The icon is decorative and the title text names the option, so it has no
                        // content description.
                        Icon(
                            imageVector = option.icon,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = if (isSelected) tone.content else cs.onSurfaceVariant,
                        )
                    }
                    // The weight gives the text column all the width left over after the 40dp icon
                    // tile, which pushes the radio button to the trailing edge.
                    Column(modifier = Modifier.weight(1f).padding(horizontal = 14.dp)) {
                        // A null font weight keeps the bodyLarge style's own weight, so only the
                        // selected title is emphasised.
                        Text(
                            text = option.title,
                            style = MaterialTheme.typography.bodyLarge,
                            fontWeight = if (isSelected) FontWeight.Medium else null,
                        )
                        Text(
                            text = option.description,
                            style = MaterialTheme.typography.bodySmall,
                            color = cs.onSurfaceVariant,
                        )
                        // The note line is drawn only when the option has one. It takes the tone
                        // color when its tile is selected.
                        option.note?.let { note ->
                            Text(
                                text = note,
                                style = MaterialTheme.typography.labelMedium,
                                color = if (isSelected) tone.content else cs.onSurfaceVariant,
                                modifier = Modifier.padding(top = 4.dp),
                            )
                        }
                    }
                    // The enabled state mirrors the lock, so the dot greys out together with the
                    // tile.
                    RadioButton(
                        selected = isSelected,
                        onClick = null, // the row is selectable; the dot is presentational
                        enabled = enabled,
                        colors = RadioButtonDefaults.colors(selectedColor = tone.content),
                    )
                }
            }
        }
    }
}
